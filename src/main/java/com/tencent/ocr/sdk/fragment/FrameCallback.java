/*
 * Camera preview callback that passes each raw frame to the state-machine singleton, together with
 * the preview size read from the fragment's camera holder.
 */
package com.tencent.ocr.sdk.fragment;

import android.hardware.Camera;

import com.tencent.youtu.sdkkitframework.framework.FsmManager;

/**
 * Hands each preview frame to the state machine once it has started.
 */
public class FrameCallback implements Camera.PreviewCallback {
    public final OcrBaseFragment fragment;

    public FrameCallback(OcrBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        FsmManager manager = FsmManager.getInstance();
        // A frame is dropped while the state machine has not started or the camera holder is null,
        // so handleFrame never sees a frame without a known size.
        if (manager.started && fragment.cameraHolder != null) {
            Camera.Size size = fragment.cameraHolder.getPreviewSize();
            manager.handleFrame(data, size.width, size.height);
        }
    }
}
