package com.tencent.ocr.sdk.common;

import android.content.Context;

import com.tencent.youtu.sdkkitframework.framework.WorkMode;

/**
 * The capture screen's settings. The library's caller fills the shared instance before it shows
 * the screen; release() drops what the caller set.
 */
public class SdkConfig {
    public Context context;
    /**
     * Final holder: release() clears the modeConfig inside it but keeps the holder.
     */
    public final ModeConfigHolder modeConfigHolder = new ModeConfigHolder();
    public CustomConfigUi customConfigUi;
    public ISDKKitResultListener resultListener;
    public ISdkOcrEntityResultListener ocrEntityResultListener;
    /**
     * The class that the entity listener's result is decoded into.
     */
    public Class<?> ocrEntityClass;
    public OcrType ocrType;
    /**
     * Neither sdkType nor workModeHolder is touched by release(), so they carry over to the next
     * screen.
     */
    public SdkType sdkType = SdkType.OCR;
    /**
     * Extra state machine settings as JSON text, or null.
     */
    public String frameworkConfig;
    public final WorkModeHolder workModeHolder = new WorkModeHolder();
    /**
     * The recognition service that captured images are posted to.
     */
    public String serviceUrl;

    public Context getContext() {
        return context;
    }

    /**
     * Safe to call more than once.
     */
    public void release() {
        // Whatever release() leaves set stays set until the caller overwrites it.
        context = null;
        modeConfigHolder.modeConfig = null;
        customConfigUi = null;
        resultListener = null;
        ocrEntityResultListener = null;
        ocrEntityClass = null;
        ocrType = null;
        frameworkConfig = null;
        serviceUrl = null;
    }

    public static class SdkSingletonHolder {
        /**
         * One instance for the whole process. Settings from one screen remain for the next unless
         * overwritten or released.
         */
        public static final SdkConfig instance = new SdkConfig();
    }

    public static class ModeConfigHolder {
        public ModeConfig modeConfig;
    }

    public static class WorkModeHolder {
        public int code = WorkMode.YT_FW_OCR_TYPE.code;
    }

    /**
     * How the screen captures: mode 0 is manual (take-picture button), 1 is auto detection and 2
     * is auto detection that offers the manual mode after autoTimeoutMs.
     */
    public static class ModeConfig {
        private final int modeType;
        private final String ocrType;
        private final int cardType;
        private final int autoTimeoutMs;

        public ModeConfig(int modeType, String ocrType, int cardType, int autoTimeoutMs) {
            this.modeType = modeType;
            this.ocrType = ocrType;
            this.cardType = cardType;
            // Used only by mode 2, e.g. 5000 offers manual capture after 5 s.
            this.autoTimeoutMs = autoTimeoutMs;
        }

        public int getModeType() {
            return modeType;
        }

        public String getOcrType() {
            return ocrType;
        }

        public int getCardType() {
            return cardType;
        }

        public int getAutoTimeoutMs() {
            return autoTimeoutMs;
        }
    }
}
