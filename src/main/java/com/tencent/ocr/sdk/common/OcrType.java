package com.tencent.ocr.sdk.common;

/**
 * The recognition the service is asked for.
 */
public enum OcrType {
    /**
     * Set in SdkConfig.ocrType before the screen is shown. release() sets it back to null.
     */
    IDCardOCR_FRONT,
    IDCardOCR_BACK,
    DriverLicenseOCR_FRONT,
    DriverLicenseOCR_BACK,
    VehicleLicenseOCR,
    VinOCR,
    CarLicensePlateOCR
}
