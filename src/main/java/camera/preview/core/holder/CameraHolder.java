package camera.preview.core.holder;

import android.hardware.Camera;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import camera.preview.core.holder.config.CameraParams;

import com.tencent.ocr.sdk.fragment.CameraStateListener;
import com.tencent.ocr.sdk.fragment.FrameCallback;

/**
 * The capture screen's camera: its work goes to the camera thread's handler, or runs on the
 * caller's thread when there is no handler.
 */
public class CameraHolder {
    public CameraStateListener stateListener;
    public FrameCallback frameCallback;
    public CameraController controller = new CameraController();
    public CameraParams cameraParams;
    public HandlerThread handlerThread;
    public CameraHandler cameraHandler;

    /**
     * null until an OPEN has run, and again after CLOSE.
     */
    public Camera getCamera() {
        return controller.camera;
    }

    public Camera.Size getPreviewSize() {
        return controller.previewSize;
    }

    /**
     * Opens the camera; the state listener is told when it is open.
     */
    public void startPreview() {
        // Only opens the camera. The preview starts after CameraStateListener.onCameraOpened,
        // through startPreview(SurfaceHolder).
        send(CameraHandler.OPEN, null);
    }

    /**
     * Shows the preview on the surface and hands its frames to the frame callback.
     */
    public void startPreview(SurfaceHolder holder) {
        send(CameraHandler.START_PREVIEW, holder);
    }

    public void closeCamera() {
        send(CameraHandler.CLOSE, null);
    }

    public void autoFocus() {
        send(CameraHandler.AUTO_FOCUS, null);
    }

    public void pause() {
        send(CameraHandler.PAUSE, null);
    }

    public void resume() {
        send(CameraHandler.RESUME, null);
    }

    private void send(int what, Object obj) {
        // Read once, so the handler checked is the one used even if the field changes meanwhile.
        CameraHandler handler = cameraHandler;
        if (handler != null) {
            // Queued: it runs later on the handler's looper, in the order sent.
            handler.obtainMessage(what, obj).sendToTarget();
        } else {
            // Runs at once on the caller's thread.
            CameraHandler.perform(controller, what, obj);
        }
    }
}
