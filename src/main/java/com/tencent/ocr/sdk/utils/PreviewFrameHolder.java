/*
 * Holds the one PreviewFrameCache that frame writers and readers share.
 */
package com.tencent.ocr.sdk.utils;

public class PreviewFrameHolder {
    public static final PreviewFrameCache instance = new PreviewFrameCache();
}
