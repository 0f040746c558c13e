package com.tencent.ocr.sdk.fragment;

/**
 * Told by the camera holder when the camera has opened and when its preview runs.
 */
public class CameraStateListener {
    public final OcrBaseFragment fragment;

    public CameraStateListener(OcrBaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called on the thread running the camera work, so the next step goes to the UI thread.
     */
    public void onCameraOpened() {
        fragment.startPreviewOnUiThread();
    }

    public void onPreviewStarted() {
        fragment.initFrameworkOnUiThread();
    }
}
