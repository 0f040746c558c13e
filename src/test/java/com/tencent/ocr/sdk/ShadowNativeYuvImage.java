package com.tencent.ocr.sdk;

import android.graphics.YuvImage;

import org.robolectric.annotation.Implements;

/**
 * Host set-up for Robolectric, which has no YuvImage shadow: YuvImage runs its real native code,
 * so compressToJpeg writes a real JPEG.
 */
@Implements(value = YuvImage.class, callNativeMethodsByDefault = true, isInAndroidSdk = false)
public class ShadowNativeYuvImage {
}
