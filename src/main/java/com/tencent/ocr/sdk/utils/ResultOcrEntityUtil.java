package com.tencent.ocr.sdk.utils;

import com.google.gson.Gson;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkConfig;
import com.tencent.ocr.sdk.common.SdkConfig.SdkSingletonHolder;

public class ResultOcrEntityUtil {

    /**
     * Decodes the service's Response JSON into the caller's entity class and hands it to the
     * entity listener once, with the image.
     */
    @SuppressWarnings("unchecked")
    public static void doDecodeResultString(OcrType ocrType, String result, String image) {
        SdkConfig config = SdkSingletonHolder.instance;
        ISdkOcrEntityResultListener listener = config.ocrEntityResultListener;
        // Without a listener or an entity class, nothing is decoded. Once the listener is cleared,
        // later calls do nothing.
        if (listener == null || config.ocrEntityClass == null) {
            return;
        }
        Logger.LoggerHolder.instance.d("ResultOcrEntityUtil", "decode result of " + ocrType);
        listener.onProcessSucceed(new Gson().fromJson(result, config.ocrEntityClass), image);
        // Cleared after delivery, so the listener gets only one result. It stays set if Gson
        // throws on bad JSON.
        config.ocrEntityResultListener = null;
    }
}
