package com.tencent.ocr.sdk.holder;

/**
 * The receiver of the state machine's events.
 */
public interface ProcessListener {
}
