package com.tencent.ocr.sdk.fragment;

/**
 * The caller's side of an alert that ends the capture.
 */
public interface ResultCallback {
}
