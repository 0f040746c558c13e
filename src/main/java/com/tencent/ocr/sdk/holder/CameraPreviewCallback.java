/*
 * Ties the camera to the preview surface of an OcrBaseFragment. When the surface is created, it is
 * handed to the fragment and preview starts, unless a photo has already been captured. When the
 * surface is destroyed, this callback unregisters itself and the camera is closed.
 */
package com.tencent.ocr.sdk.holder;

import android.view.SurfaceHolder;

import com.tencent.ocr.sdk.fragment.OcrBaseFragment;
import com.tencent.ocr.sdk.utils.Logger.LoggerHolder;

public class CameraPreviewCallback implements SurfaceHolder.Callback {

    public OcrBaseFragment fragment;
    public SurfaceHolder holder;
    public static final String TAG = CameraPreviewCallback.class.getSimpleName();

    public CameraPreviewCallback(OcrBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        LoggerHolder.instance.i(TAG, "surfaceChanged");
        holder.getSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Stored on every creation, so the fragment holds the current surface even when preview is
        // not restarted.
        fragment.surfaceHolder = surfaceHolder;
        LoggerHolder.instance.d("BaseFragment", "startPreview !");

        //检测是否拍照完成，如果未拍照，则打开相机，设置预览
        if (!fragment.imageCaptured) {
            if (fragment.cameraHolder != null) {
                fragment.cameraHolder.startPreview();
            }
        } else {
            LoggerHolder.instance.d("BaseFragment", "close camera already!");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LoggerHolder.instance.i(TAG, "surfaceDestroyed");
        // After unregistering, later surface events on this holder no longer reach this instance
        // unless it is added again.
        surfaceHolder.removeCallback(this);
        // With no cameraHolder, this only logs and nothing is released.
        if (fragment.cameraHolder != null) {
            fragment.cameraHolder.closeCamera();
        } else {
            LoggerHolder.instance.d("BaseFragment", "can not close camera! cameraHolder is null!");
        }
    }
}
