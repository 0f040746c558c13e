package com.tencent.ocr.sdk.holder;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Youtu 状态机监听
 */
public class ProcessStateListener implements com.tencent.youtu.sdkkitframework.framework.f.a {
    /**
     * The process holder this listener was created for.
     */
    public final ProcessHolder owner;

    public ProcessStateListener(ProcessHolder owner) {
        this.owner = owner;
    }

    /**
     * Each event map is acted on by a UiActionHandler on the main thread.
     */
    @Override
    public void a(HashMap<String, Object> event) {
        new Handler(Looper.getMainLooper()).post(new UiActionHandler(owner, event));
    }

}
