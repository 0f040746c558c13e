/*
 * Dismiss listener that finishes the fragment's activity whenever its dialog is dismissed.
 */
package com.tencent.ocr.sdk.fragment;

import android.content.DialogInterface;

/**
 * Closes the screen when the alert is dismissed.
 */
public class AlertDismissListener implements DialogInterface.OnDismissListener {
    public final OcrBaseFragment fragment;
    public final ResultCallback callback;

    public AlertDismissListener(OcrBaseFragment fragment, ResultCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on any dismissal, whether from the button, back or cancel, so each one closes the
        // screen.
        fragment.finishActivity();
    }
}
