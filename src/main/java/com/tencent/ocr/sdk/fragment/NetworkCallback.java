package com.tencent.ocr.sdk.fragment;

import com.tencent.ocr.sdk.net.NetworkClient;

/**
 * Routes the upload's answer to this fragment.
 */
public class NetworkCallback implements NetworkClient {
    /**
     * The fragment that gets the upload's answer. It is fixed when built.
     */
    public final OcrBaseFragment fragment;

    public NetworkCallback(OcrBaseFragment fragment) {
        this.fragment = fragment;
    }
}
