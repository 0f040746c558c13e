package com.tencent.ocr.sdk.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtils {

    /**
     * The bitmap as JPEG, in base64 without line breaks.
     */
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail, at the cost of a larger upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Removes the temporary file that the crop wrote.
     */
    public static void clipPhoto(File cropFile) {
        // A null or missing file is skipped. Only a failed delete is logged, and nothing is
        // thrown.
        if (cropFile != null && cropFile.exists() && !cropFile.delete()) {
            Logger.LoggerHolder.instance.log("BitmapUtils", "can not delete " + cropFile);
        }
    }
}
