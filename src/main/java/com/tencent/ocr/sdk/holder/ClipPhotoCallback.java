package com.tencent.ocr.sdk.holder;

/**
 * The receiver of the album pick and crop.
 */
public interface ClipPhotoCallback {
}
