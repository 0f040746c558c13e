package com.tencent.ocr.sdk.utils;

/**
 * The last preview frame in use. Writers lock on this class.
 */
public class PreviewFrameCache {
    /**
     * null until the first frame is kept.
     */
    public byte[] frameData;
}
