package com.tencent.ocr.sdk.common;

/**
 * The caller's listener for the service's answer.
 */
public interface ISDKKitResultListener {
    /**
     * srcBase64Image is the captured image as base64 text.
     */
    void onProcessSucceed(String response, String srcBase64Image, String requestId);

    void onProcessFailed(String errorCode, String message, String requestId);
}
