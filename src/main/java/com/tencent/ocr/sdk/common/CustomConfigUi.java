/*
 * Holds the caller's optional look for the capture screen in plain fields with getters and setters
 * and no checks. Booleans start false and every int starts at INIT_INT_VALUE. A reader compares an
 * int with getInitIntValue() to tell an unset value from one the caller chose.
 */
package com.tencent.ocr.sdk.common;

/**
 * Optional look of the capture screen. Every value starts at the "unset" marker, and the screen
 * keeps its default for a value left unset.
 */
public class CustomConfigUi {
    /**
     * Also works in reverse: setting a value to -100 makes it unset again. A colour whose ARGB int
     * equals -100 cannot be told apart from unset.
     */
    private static final int INIT_INT_VALUE = -100;

    /**
     * Both flags default to false, so the screen stays in portrait and keeps the album unless the
     * caller changes them.
     */
    private boolean landscape;
    private boolean removeAlbum;
    /**
     * The colours are ARGB ints and the other ints are resource ids, each starting out unset.
     */
    private int cardFrameColor = INIT_INT_VALUE;
    private int takePicturesResId = INIT_INT_VALUE;
    private int imageSelectResId = INIT_INT_VALUE;
    private int lightImageOnResId = INIT_INT_VALUE;
    private int lightImageOffResId = INIT_INT_VALUE;
    private int successRemindTextColor = INIT_INT_VALUE;

    public static int getInitIntValue() {
        return INIT_INT_VALUE;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isRemoveAlbum() {
        return removeAlbum;
    }

    public void setRemoveAlbum(boolean removeAlbum) {
        this.removeAlbum = removeAlbum;
    }

    public int getCardFrameColor() {
        return cardFrameColor;
    }

    public void setCardFrameColor(int cardFrameColor) {
        this.cardFrameColor = cardFrameColor;
    }

    public int getTakePicturesResId() {
        return takePicturesResId;
    }

    public void setTakePicturesResId(int takePicturesResId) {
        this.takePicturesResId = takePicturesResId;
    }

    public int getImageSelectResId() {
        return imageSelectResId;
    }

    public void setImageSelectResId(int imageSelectResId) {
        this.imageSelectResId = imageSelectResId;
    }

    public int getLightImageOnResId() {
        return lightImageOnResId;
    }

    public void setLightImageOnResId(int lightImageOnResId) {
        this.lightImageOnResId = lightImageOnResId;
    }

    public int getLightImageOffResId() {
        return lightImageOffResId;
    }

    public void setLightImageOffResId(int lightImageOffResId) {
        this.lightImageOffResId = lightImageOffResId;
    }

    public int getSuccessRemindTextColor() {
        return successRemindTextColor;
    }

    public void setSuccessRemindTextColor(int successRemindTextColor) {
        this.successRemindTextColor = successRemindTextColor;
    }
}
