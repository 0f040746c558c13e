package com.tencent.ocr.sdk.net;

/**
 * The capture screen's side of an upload.
 */
public interface NetworkClient {
}
