package com.tencent.ocr.sdk.holder;

/**
 * Ties the state machine's events to the capture screen that gets them.
 */
public class ProcessHolder {
    /**
     * null until set. This is the receiver of the state machine's events.
     */
    public ProcessListener callback;
}
