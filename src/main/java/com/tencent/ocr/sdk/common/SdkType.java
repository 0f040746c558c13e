package com.tencent.ocr.sdk.common;

/**
 * Only OCR selects the state machine's OCR work mode.
 */
public enum SdkType {
    /**
     * SdkConfig starts at OCR. UNKNOWN selects no work mode.
     */
    UNKNOWN,
    OCR
}
