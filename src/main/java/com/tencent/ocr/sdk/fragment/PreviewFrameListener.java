/*
 * Frame listener for the state machine: each frame it is given replaces the byte array in the
 * shared PreviewFrameCache, and width and height are ignored.
 */
package com.tencent.ocr.sdk.fragment;

import com.tencent.ocr.sdk.utils.PreviewFrameCache;
import com.tencent.ocr.sdk.utils.PreviewFrameHolder;
import com.tencent.youtu.sdkkitframework.framework.FsmManager;

/**
 * Keeps the frame that the state machine takes in the shared frame cache.
 */
public class PreviewFrameListener implements FsmManager.FrameListener {
    public final OcrBaseFragment fragment;

    public PreviewFrameListener(OcrBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFrame(byte[] nv21, int width, int height) {
        PreviewFrameCache frameCache = PreviewFrameHolder.instance;
        // Takes the lock the cache's writers share; the array reference is stored as it is, so the
        // cache holds the caller's buffer.
        synchronized (PreviewFrameCache.class) {
            frameCache.frameData = nv21;
        }
    }
}
