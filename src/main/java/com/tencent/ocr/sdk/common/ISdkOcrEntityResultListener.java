package com.tencent.ocr.sdk.common;

/**
 * The caller's listener for the answer decoded into SdkConfig.ocrEntityClass.
 */
public interface ISdkOcrEntityResultListener<T> {
    /**
     * response is decoded into SdkConfig.ocrEntityClass. Failures are reported as in
     * ISDKKitResultListener.
     */
    void onProcessSucceed(T response, String srcBase64Image);

    void onProcessFailed(String errorCode, String message, String requestId);
}
