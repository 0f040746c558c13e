package camera.preview.core.holder.config;

/**
 * How the camera holder works.
 */
public class CameraParams {
    /**
     * Camera work runs on the caller's thread instead of the "camera-preview" thread.
     */
    public boolean runOnCallerThread;
}
