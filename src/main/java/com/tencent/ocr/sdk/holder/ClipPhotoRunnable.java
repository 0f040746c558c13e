/*
 * Runs BitmapUtils.clipPhoto on the owner's cropFile, reading that field when run executes rather
 * than at construction.
 */
package com.tencent.ocr.sdk.holder;

import com.tencent.ocr.sdk.utils.BitmapUtils;

/**
 * 图片裁剪runnable实现
 */
public class ClipPhotoRunnable implements Runnable {

    public final ClipPhotoHolder owner;

    public ClipPhotoRunnable(ClipPhotoHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BitmapUtils.clipPhoto(owner.cropFile);
    }
}
