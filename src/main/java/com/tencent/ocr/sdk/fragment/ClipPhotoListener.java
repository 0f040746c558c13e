package com.tencent.ocr.sdk.fragment;

import com.tencent.ocr.sdk.holder.ClipPhotoCallback;

/**
 * Routes the album pick and crop to this fragment.
 */
public class ClipPhotoListener implements ClipPhotoCallback {
    /**
     * The fragment that gets the pick and crop. It is fixed when built.
     */
    public final OcrBaseFragment fragment;

    public ClipPhotoListener(OcrBaseFragment fragment) {
        this.fragment = fragment;
    }
}
