/*
 * Applies one event map from the state machine to the OCR screen. The map is checked in turn for
 * three independent keys, ui_tips, ui_action and process_action, so one map can trigger several
 * reactions. Each reaction reaches the fragment through holder.callback cast to ProcessCallback
 * and does nothing when that callback is null. Tips change the mask text, actions change mask
 * colours, focus or manual mode or send the best frame on, and a failed process closes the screen
 * and reports an inner error.
 */
package com.tencent.ocr.sdk.holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.YuvImage;
import android.text.TextUtils;

import support.common.util.CommonUtils;

import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.common.SdkConfig.SdkSingletonHolder;
import com.tencent.ocr.sdk.fragment.OcrBaseFragment;
import com.tencent.ocr.sdk.fragment.ProcessCallback;
import com.tencent.ocr.sdk.utils.Logger;
import com.tencent.ocr.sdk.utils.Logger.LoggerHolder;
import com.tencent.youtu.sdkkitframework.framework.FsmManager;

import java.util.HashMap;
import java.util.Objects;

/**
 * 状态机内部抛出的事件回调实现
 */
public class UiActionHandler implements Runnable {

    public final ProcessHolder holder;
    /**
     * Raw event map whose values are cast on read, so a ui_tips or message value must be a String
     * and error_code an Integer.
     */
    public final HashMap params;

    public UiActionHandler(ProcessHolder holder, HashMap params) {
        this.holder = holder;
        this.params = params;
    }

    @Override
    public void run() {
        // Every tip except ocr_switch_to_manual is looked up as a string resource named after the
        // tip.
        if (params.containsKey("ui_tips") && !Objects.equals(params.get("ui_tips"), "ocr_switch_to_manual")) {
            ProcessListener callback = holder.callback;
            if (callback != null) {
                String tipsName = (String) params.get("ui_tips");
                OcrBaseFragment fragment = ((ProcessCallback) callback).fragment;
                Activity activity = fragment.getActivity();
                // The resource lookup uses the activity's package while attached, and the SDK
                // context's package otherwise.
                String packageName = activity != null ? activity.getPackageName()
                        : SdkSingletonHolder.instance.getContext().getPackageName();
                // The tip key must match a string resource name; for example, tip ocr_no_card
                // resolves to R.string.ocr_no_card and so gets the card name appended below.
                int identifier = fragment.getResources().getIdentifier(tipsName, "string", packageName);
                // Once manual mode has set skipResumeReset, incoming tips are no longer shown on
                // the mask.
                if (!fragment.skipResumeReset) {
                    String tips = fragment.getResources().getString(identifier);
                    // The no-card tip gets the display name for fragment.ocrType appended, or a
                    // default name when none is found.
                    if (identifier == R.string.ocr_no_card) {
                        String cardType = fragment.ocrType;
                        Context context = SdkSingletonHolder.instance.getContext();
                        String cardName;
                        // 取不到证件名称时使用默认名称
                        if (context == null || TextUtils.isEmpty(cardName = CommonUtils.getCardName(context, cardType))) {
                            cardName = "\u8bc1\u4ef6";
                        }
                        tips = tips + cardName;
                    }
                    fragment.maskView.setMaskTips(tips);
                }
            }
        }

        if (params.containsKey("ui_action")) {
            // Asks the camera to refocus, and is skipped when the fragment has no cameraHolder.
            if (Objects.equals(params.get("ui_action"), "need_focus")) {
                LoggerHolder.instance.i("YouTuSdkHolder", "action:" + params.get("ui_action"));
                ProcessListener callback = holder.callback;
                if (callback != null) {
                    OcrBaseFragment fragment = ((ProcessCallback) callback).fragment;
                    if (fragment.cameraHolder != null) {
                        fragment.cameraHolder.autoFocus();
                    }
                }
            } else if (Objects.equals(params.get("ui_action"), "not_pass")) {
                // A failed check recolours the tips with a fixed colour and the frame lines with
                // txy_red.
                ProcessListener callback = holder.callback;
                if (callback != null) {
                    OcrBaseFragment fragment = ((ProcessCallback) callback).fragment;
                    fragment.maskView.setMaskTipsColor(Color.parseColor("#e94b2c"));
                    fragment.maskView.setLinePaintColor(fragment.getResources().getColor(R.color.txy_red));
                }
            } else if (Objects.equals(params.get("ui_action"), "pass")) {
                ProcessListener callback = holder.callback;
                if (callback != null) {
                    OcrBaseFragment fragment = ((ProcessCallback) callback).fragment;
                    // Restores the fragment's own success colours, but not while manual mode holds
                    // skipResumeReset.
                    if (!fragment.skipResumeReset) {
                        fragment.maskView.setMaskTipsColor(fragment.successTextColor);
                        fragment.maskView.setLinePaintColor(fragment.maskColor);
                    }
                }
            } else if (Objects.equals(params.get("ui_action"), "card_not_found")) {
                ProcessListener callback = holder.callback;
                if (callback != null) {
                    OcrBaseFragment fragment = ((ProcessCallback) callback).fragment;
                    // Returns the mask to its neutral look when no card is found.
                    fragment.maskView.setMaskTipsColor(fragment.getResources().getColor(R.color.txy_white));
                    // Opaque white, matching the tips colour.
                    fragment.maskView.setLinePaintColor(Color.WHITE);
                }
            } else if (Objects.equals(params.get("ui_action"), "ocr_start_manual_mode")) {
                LoggerHolder.instance.d("YouTuSdkHolder", "OCR_MANUAL_ON");
                ProcessListener callback = holder.callback;
                if (callback != null) {
                    OcrBaseFragment fragment = ((ProcessCallback) callback).fragment;
                    // Manual mode is set even when no dialog is shown. The dialog only appears for
                    // modeType 2 while the fragment is attached to an activity.
                    fragment.skipResumeReset = true;
                    if (fragment.modeType == 2 && fragment.getActivity() != null) {
                        Dialog dialog = fragment.switchModeDialog;
                        if (dialog != null) {
                            fragment.showDialog(dialog);
                        }
                    }
                }
            } else if (Objects.equals(params.get("ui_action"), "timeout_count_begin")) {
                LoggerHolder.instance.i("YouTuSdkHolder", "timeout_count_begin");
                ProcessListener callback = holder.callback;
                if (callback != null) {
                    OcrBaseFragment fragment = ((ProcessCallback) callback).fragment;
                    // When the timeout count begins, manual mode is cleared and capture is blocked
                    // together.
                    OcrBaseFragment.setSkipResumeReset(fragment, false);
                    OcrBaseFragment.setCaptureAllowed(fragment, false);
                }
            } else if (Objects.equals(params.get("ui_action"), "network_request")) {
                Logger logger = LoggerHolder.instance;
                logger.d("YouTuSdkHolder", "NET_REQ");
                // 优先取自动检测的最佳帧，取不到再取手动检测的最佳帧
                YuvImage bestFrame = (YuvImage) FsmManager.getInstance()
                        .a(com.tencent.youtu.sdkkitframework.framework.c.a(
                                com.tencent.youtu.sdkkitframework.framework.c.b.OCR_AUTO_DETECT_STATE))
                        .getStateDataBy("best_frame");
                if (bestFrame == null) {
                    bestFrame = (YuvImage) FsmManager.getInstance()
                            .a(com.tencent.youtu.sdkkitframework.framework.c.a(
                                    com.tencent.youtu.sdkkitframework.framework.c.b.OCR_MANUAL_DETECT_STATE))
                            .getStateDataBy("best_frame");
                }
                // When neither detection state holds a frame, a MissingFrameHandler is handed to
                // the FSM manager instead of uploading anything.
                if (bestFrame == null) {
                    FsmManager.getInstance().a(new MissingFrameHandler(holder));
                } else {
                    // The frame goes to fragment.uploadCapturedImage; without a listener it is
                    // only logged and dropped.
                    ProcessListener callback = holder.callback;
                    if (callback != null) {
                        ((ProcessCallback) callback).fragment.uploadCapturedImage(bestFrame);
                    } else {
                        logger.d("YouTuSdkHolder", "can not send image as listener is null!");
                    }
                }
            }
        }

        if (params.containsKey("process_action")) {
            if (Objects.equals(params.get("process_action"), "failed")) {
                // Unboxing requires error_code to be present. The code and message are logged and
                // reported as event do_ocr_youtu_error before the UI is touched.
                int errorCode = ((Integer) params.get("error_code"));
                String message = ((String) params.get("message"));
                LoggerHolder.instance.d("YouTuSdkHolder", "youtu inner error code: " + errorCode + " message:" + message);
                CommonUtils.reportEvent("do_ocr_youtu_error",
                        "code : " + errorCode + " message: " + message, "");
                ProcessListener callback = holder.callback;
                if (callback != null) {
                    OcrBaseFragment fragment = ((ProcessCallback) callback).fragment;
                    // The screen finishes before the failure is reported with the fixed code
                    // OcrSdk.InnerOcrError and the localised txt_inner_sdk_ocr text, so the inner
                    // error code is not passed on.
                    fragment.finishActivity();
                    String errorMessage = fragment.getString(R.string.txt_inner_sdk_ocr);
                    fragment.notifyProcessFailed("OcrSdk.InnerOcrError", errorMessage, "");
                }
            }
        }
    }
}
