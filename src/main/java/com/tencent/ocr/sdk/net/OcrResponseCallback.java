/*
 * Turns the recognition HTTP response into a success or failure result for the fragment behind the
 * NetworkClient, which must be a NetworkCallback. Both paths dismiss the loading dialog first and
 * finish the activity before reporting. A body is parsed as a JSON object whose Response member
 * carries RequestId. An Error member inside Response becomes a failure with its Code and Message.
 * Otherwise the Response JSON text goes, with the captured image, to the registered result
 * listener and to ResultOcrEntityUtil.
 */
package com.tencent.ocr.sdk.net;

import lib.ocr.base.net.http.callback.ResponseCallback;

import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.SdkConfig;
import com.tencent.ocr.sdk.common.SdkConfig.SdkSingletonHolder;
import com.tencent.ocr.sdk.fragment.NetworkCallback;
import com.tencent.ocr.sdk.utils.ResultOcrEntityUtil;
import com.tencent.ocr.sdk.utils.Logger.LoggerHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求回调实现
 */
public class OcrResponseCallback implements ResponseCallback {

    public final NetworkClient networkClient;

    public OcrResponseCallback(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    @Override
    public void onSuccess(Object o) {
        // The loading dialog closes before the empty check. A null or empty response is reported
        // like unreadable JSON, as failure code "400".
        String response = (String) o;
        ((NetworkCallback) networkClient).fragment.dismissDialog(((NetworkCallback) networkClient).fragment.loadingDialog);
        if (response == null || response.isEmpty()) {
            ((NetworkCallback) networkClient).fragment.finishActivity();
            ((NetworkCallback) networkClient).fragment.notifyProcessFailed("400", "empty response", "");
            return;
        }

        try {
            // A missing Response or RequestId throws JSONException, which the catch below reports
            // as code "400".
            JSONObject root = new JSONObject(response);
            JSONObject responseJson = root.getJSONObject("Response");
            String requestId = responseJson.getString("RequestId");
            if (responseJson.has("Error")) {
                // 返回的是云API错误
                JSONObject errorJson = responseJson.getJSONObject("Error");
                // For example, {"Response":{"RequestId":"r1","Error":{"Code":"C","Message":"m"}}}
                // reports failure ("C", "m", "r1").
                String code = errorJson.getString("Code");
                String message = errorJson.getString("Message");
                ((NetworkCallback) networkClient).fragment.finishActivity();
                ((NetworkCallback) networkClient).fragment.notifyProcessFailed(code, message, requestId);
            } else {
                // 请求直接成功返回数据
                ((NetworkCallback) networkClient).fragment.finishActivity();
                // The whole Response object, RequestId included, is passed on as the result
                // string.
                String result = responseJson.toString();
                String image = ((NetworkCallback) networkClient).fragment.imageBase64;
                SdkConfig sdkConfig = SdkSingletonHolder.instance;
                ISDKKitResultListener resultListener = sdkConfig.resultListener;
                if (resultListener != null) {
                    resultListener.onProcessSucceed(result, image, requestId);
                }
                // The listener is called once and then cleared, so a later response finds no
                // listener to notify.
                if (sdkConfig.resultListener != null) {
                    sdkConfig.resultListener = null;
                }
                // Decoding uses the SDK config's ocrType together with the same result and image
                // given to the listener.
                ResultOcrEntityUtil.doDecodeResultString(sdkConfig.ocrType, result, image);
            }
        } catch (JSONException e) {
            // 返回json数据解析失败
            ((NetworkCallback) networkClient).fragment.finishActivity();
            ((NetworkCallback) networkClient).fragment.notifyProcessFailed("400", e.getMessage(), "");
        }
    }

    @Override
    public void onFailure(String e) {
        // Network failures close the activity and are reported as failure code "OcrSdk.NetworkError".
        LoggerHolder.instance.d("NetWorkManager", "netWork error:" + e);
        ((NetworkCallback) networkClient).fragment.dismissDialog(((NetworkCallback) networkClient).fragment.loadingDialog);
        LoggerHolder.instance.d("BaseFragment", "ocr get result fail！");
        ((NetworkCallback) networkClient).fragment.finishActivity();
        ((NetworkCallback) networkClient).fragment.notifyProcessFailed("OcrSdk.NetworkError", e, "");
    }
}
