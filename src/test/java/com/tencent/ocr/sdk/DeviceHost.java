package com.tencent.ocr.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.fragment.app.FragmentActivity;

import com.tencent.ocr.sdk.fragment.OcrCaptureFragment;
import com.tencent.ocr.sdk.utils.TaskExecutorHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Host set-up for Robolectric: what the host app and the device do for the capture screen.
 */
public final class DeviceHost {
    private DeviceHost() {
    }

    /** The screen in a host activity, before its preview surface exists. */
    public static ActivityController<FragmentActivity> show(OcrCaptureFragment fragment) {
        // setup runs create, start and resume, so the fragment joins a resumed activity.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return host;
    }

    public static List<SurfaceHolder.Callback> surfaceCallbacks(OcrCaptureFragment fragment) {
        // A copy, so callbacks added or removed during the calls below do not disturb the loop.
        return new ArrayList<>(shadowOf(fragment.surfaceView).getFakeSurfaceHolder().getCallbacks());
    }

    /** The preview surface is created and gets its size, as the device does once the screen shows. */
    public static void createSurface(OcrCaptureFragment fragment) {
        for (SurfaceHolder.Callback callback : surfaceCallbacks(fragment)) {
            callback.surfaceCreated(fragment.surfaceView.getHolder());
            // Sized 1080x1920 in RGBA_8888, a portrait phone screen.
            callback.surfaceChanged(fragment.surfaceView.getHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        }
        settle(fragment);
    }

    /** The camera thread, the upload thread and the main looper run what they hold. */
    public static void settle(OcrCaptureFragment fragment) {
        try {
            // Four rounds, since work on one thread can post work to the others and each round
            // runs what the last one posted.
            for (int i = 0; i < 4; i++) {
                // The camera thread may already have quit after release. Its looper is then
                // skipped.
                if (fragment.cameraHolder.handlerThread.isAlive()) {
                    shadowOf(fragment.cameraHolder.handlerThread.getLooper()).idle();
                }
                // An empty task returns only after everything queued before it on the single task
                // thread has run. 20 s bounds a hang.
                TaskExecutorHolder.instance.submit(() -> { }).get(20, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            // A timeout or a task failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** One grey NV21 frame of the preview's size from the camera. */
    public static void sendPreviewFrame(OcrCaptureFragment fragment) {
        Camera.Size size = fragment.cameraHolder.getPreviewSize();
        // The size of a full NV21 frame. For example, 1280x720 gives 921600 * 3 / 2 = 1382400
        // bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 0x80 in every byte gives mid-level Y and neutral V and U, a plain grey frame.
        Arrays.fill(nv21, (byte) 0x80);
        shadowOf(fragment.cameraHolder.getCamera()).invokePreviewCallback(nv21);
        settle(fragment);
    }
}
