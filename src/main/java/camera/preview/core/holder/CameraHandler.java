/*
 * Turns each of six message codes into one CameraController call. handleMessage runs on the looper
 * given to the constructor. perform is static so CameraHolder can run the same dispatch directly
 * when it has no handler. Unknown codes are ignored.
 */
package camera.preview.core.holder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

/**
 * Runs the camera holder's work on the camera thread, one message code a task.
 */
public class CameraHandler extends Handler {
    static final int OPEN = 1;
    static final int START_PREVIEW = 2;
    static final int CLOSE = 3;
    static final int AUTO_FOCUS = 4;
    static final int PAUSE = 5;
    static final int RESUME = 6;

    private final CameraHolder holder;

    public CameraHandler(CameraHolder holder, Looper looper) {
        super(looper);
        this.holder = holder;
    }

    @Override
    public void handleMessage(Message msg) {
        // The controller is read from the holder on every message, so a controller replaced on the
        // holder is picked up.
        perform(holder.controller, msg.what, msg.obj);
    }

    static void perform(CameraController controller, int what, Object obj) {
        switch (what) {
            case OPEN:
                controller.openCamera();
                break;
            case START_PREVIEW:
                // Only START_PREVIEW uses obj, which must be a SurfaceHolder or null; the other
                // codes ignore it.
                controller.startPreview((SurfaceHolder) obj);
                break;
            case CLOSE:
                controller.closeCamera();
                break;
            case AUTO_FOCUS:
                controller.autoFocus();
                break;
            case PAUSE:
                controller.pause();
                break;
            case RESUME:
                controller.resume();
                break;
            default:
                break;
        }
    }
}
