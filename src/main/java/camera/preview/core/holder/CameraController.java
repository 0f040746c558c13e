/*
 * Wraps one android.hardware.Camera. openCamera opens it at most once and notifies the state
 * listener. startPreview attaches the surface and frame callback, then starts the preview, and
 * closeCamera detaches and releases everything. pause and resume act only once a preview has
 * started, which previewing records. CameraHandler calls these methods, on the camera thread or on
 * the caller's.
 */
package camera.preview.core.holder;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import camera.preview.core.holder.config.CameraParams;

import com.tencent.ocr.sdk.fragment.CameraStateListener;
import com.tencent.ocr.sdk.fragment.FrameCallback;
import com.tencent.ocr.sdk.utils.Logger.LoggerHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Works the camera itself; CameraHolder calls it on the camera thread.
 */
public class CameraController {
    public CameraStateListener stateListener;
    public FrameCallback frameCallback;
    public WeakReference<Context> contextRef;
    public CameraParams cameraParams;
    public volatile Camera camera;
    public Camera.Size previewSize;
    private boolean previewing;

    void openCamera() {
        // An already open camera is reused, but the listener is still notified on each call.
        if (camera == null) {
            camera = Camera.open();
        }
        if (stateListener != null) {
            stateListener.onCameraOpened();
        }
    }

    void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LoggerHolder.instance.log("CameraController", "setPreviewDisplay failed: " + e.getMessage());
            // On failure the preview never starts, previewing stays false and the listener is not
            // notified.
            return;
        }
        // Recorded before frames flow, so CameraHolder.getPreviewSize can report it to frame
        // consumers.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(frameCallback);
        camera.startPreview();
        previewing = true;
        if (stateListener != null) {
            stateListener.onPreviewStarted();
        }
    }

    void closeCamera() {
        if (camera != null) {
            // The callback is cleared first, so no frame reaches frameCallback after the camera is
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    void autoFocus() {
        if (camera != null) {
            camera.autoFocus(null);
        }
    }

    /**
     * previewing is left true, so a later resume restarts the preview.
     */
    void pause() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
    }

    void resume() {
        if (camera != null && previewing) {
            camera.startPreview();
        }
    }
}
