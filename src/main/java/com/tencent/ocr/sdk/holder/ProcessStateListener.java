package com.tencent.ocr.sdk.holder;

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

}
