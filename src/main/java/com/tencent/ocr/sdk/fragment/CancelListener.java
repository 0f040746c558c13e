/*
 * Restarts automatic detection from the alert's cancel button: it clears the fragment's
 * skipResumeReset flag, resets the framework singleton, then closes the dialog.
 */
package com.tencent.ocr.sdk.fragment;

import android.content.DialogInterface;

import com.tencent.youtu.sdkkitframework.framework.FrameworkManager;

/**
 * "取消": automatic detection starts again.
 */
public class CancelListener implements DialogInterface.OnClickListener {
    public final OcrBaseFragment fragment;

    public CancelListener(OcrBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.skipResumeReset = false;
        FrameworkManager.getInstance().reset();
        dialog.dismiss();
    }
}
