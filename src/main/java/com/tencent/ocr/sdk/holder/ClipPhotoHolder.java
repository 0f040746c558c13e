package com.tencent.ocr.sdk.holder;

import android.net.Uri;

import java.io.File;

/**
 * The album pick and crop in progress: the crop's temporary file and where the crop writes.
 */
public class ClipPhotoHolder {
    /**
     * null until set. This is the receiver of the pick and crop.
     */
    public ClipPhotoCallback callback;
    public File cropFile;
    public Uri uriTempFile;
}
