/*
 * Holds an alert's fragment, title, message and callback so it can be posted as a Runnable; run
 * passes all four unchanged to OcrBaseFragment.showMessageDialog.
 */
package com.tencent.ocr.sdk.fragment;

/**
 * Shows an alert on the main thread.
 */
public class ErrorRunnable implements Runnable {
    public final OcrBaseFragment fragment;
    public final String title;
    public final String message;
    public final ResultCallback callback;

    public ErrorRunnable(OcrBaseFragment fragment, String title, String message, ResultCallback callback) {
        this.fragment = fragment;
        this.title = title;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void run() {
        OcrBaseFragment.showMessageDialog(fragment, title, message, callback);
    }
}
