/*
 * Robolectric tests that drive OcrCaptureFragment inside a host activity against a LocalOcrService
 * started fresh for each test. setUp registers a back camera with ShadowCamera and points the
 * shared SdkConfig at the service and at a listener that records every callback as one string in
 * results. Each test builds the screen with create (before the preview surface) or open (surface
 * created, camera previewing). It then pushes preview frames, state-machine events, button clicks
 * or activity results, calls settle, and checks results, views, the camera shadow and whether the
 * activity is finishing. tearDown destroys a still-live activity, stops the service and calls
 * release on the shared SdkConfig, so no state carries into the next test.
 */
package com.tencent.ocr.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tencent.ocr.sdk.DeviceHost;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.ShadowNativeYuvImage;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkConfig;
import com.tencent.ocr.sdk.common.SdkConfig.SdkSingletonHolder;
import com.tencent.ocr.sdk.utils.PreviewFrameHolder;
import com.tencent.youtu.sdkkitframework.framework.FsmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import ocr.service.LocalOcrService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeYuvImage.class)
public class CaptureScreenTest {
    private LocalOcrService service;
    private ActivityController<FragmentActivity> activity;
    private OcrCaptureFragment fragment;
    /**
     * Holds one entry per callback, in arrival order; tests assert its size to prove a capture is
     * reported exactly once.
     */
    private final List<String> results = new ArrayList<>();
    private final ISDKKitResultListener listener = new ISDKKitResultListener() {
        @Override
        public void onProcessSucceed(String response, String image, String requestId) {
            // Records "ok", then whether the response text contains the request id, then the raw
            // response, so a check such as startsWith("ok true {\"Width\":640") covers both the id
            // and the body.
            results.add("ok " + response.contains(requestId) + " " + response);
        }

        @Override
        public void onProcessFailed(String code, String message, String requestId) {
            // Joins code, message and request id with single spaces, so an empty request id leaves
            // a trailing space, as in "failed 400 empty response ".
            results.add("failed " + code + " " + message + " " + requestId);
        }
    };

    /** What the entity listener decodes the answer into. */
    public static class Size {
        /**
         * The field names match the JSON keys of the service answer; after a 640x480 frame the
         * decoded entity's Height is asserted to be 480.
         */
        int Width;
        int Height;
    }

    @Before
    public void setUp() throws Exception {
        // Registers camera id 0 as back-facing, so the fragment has a camera to open under
        // Robolectric.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        service = LocalOcrService.start(0);
        SdkConfig config = SdkSingletonHolder.instance;
        config.context = RuntimeEnvironment.getApplication();
        config.ocrType = OcrType.IDCardOCR_FRONT;
        // Points every request at the local service started just above.
        config.serviceUrl = service.url();
        // Set again for each test because the fragment clears the listener after it reports, as
        // the auto-capture test asserts.
        config.resultListener = listener;
    }

    @After
    public void tearDown() {
        // activity stays null when a test never builds the screen, and the isDestroyed check skips
        // a second destroy for tests that already destroyed it themselves.
        if (activity != null && !activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
        service.stop();
        SdkSingletonHolder.instance.release();
    }

    /** The screen in a host activity, before the preview surface exists. */
    private void create(int modeType) {
        // The mode type selects the capture flow the tests rely on: 0 shows the manual
        // take-picture button, 1 detects automatically, and 2 detects automatically but raises the
        // switch-mode dialog once its timeout has passed.
        SdkSingletonHolder.instance.modeConfigHolder.modeConfig = new SdkConfig.ModeConfig(modeType, "id_card", 0, 1000);
        fragment = new OcrCaptureFragment();
        // Keeps the controller so that tests and tearDown can drive pause, resume and destroy.
        activity = DeviceHost.show(fragment);
    }

    /** The screen with its surface created: camera open and previewing. */
    private void open(int modeType) {
        create(modeType);
        DeviceHost.createSurface(fragment);
    }

    private void settle() {
        DeviceHost.settle(fragment);
    }

    private void sendFrame() {
        DeviceHost.sendPreviewFrame(fragment);
    }

    private ShadowCamera camera() {
        return shadowOf(fragment.cameraHolder.getCamera());
    }

    /**
     * Arguments alternate key, value; for example ("ui_action", "pass") builds {ui_action=pass}.
     * An odd count throws ArrayIndexOutOfBoundsException when it reads the missing value. The map
     * goes straight to the state listener, then pending work is settled.
     */
    private void sendEvent(Object... keysAndValues) {
        HashMap<String, Object> event = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            event.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        FsmManager.getInstance().stateListener.a(event);
        settle();
    }

    private boolean finishing() {
        return activity.get().isFinishing();
    }

    @Test
    public void screenOpensWithTipsAndPreviewsTheCamera() {
        create(1);
        // Before the surface exists the tips show the placement hint and the shutter button is
        // hidden; once the surface is created, the tips switch to the not-detected text.
        assertEquals("请将身份证放入框内", fragment.maskView.maskTips);
        assertEquals(1, fragment.maskView.maskViewType);
        assertEquals(View.GONE, fragment.takePictureButton.getVisibility());
        DeviceHost.createSurface(fragment);
        assertTrue(camera().isPreviewing());
        assertTrue(fragment.frameworkInited);
        assertEquals("未检测到身份证", fragment.maskView.maskTips);

        // Kept before the surface is destroyed, because cameraHolder.getCamera() returns null
        // afterwards and the release could no longer be checked.
        ShadowCamera opened = camera();
        for (SurfaceHolder.Callback callback : DeviceHost.surfaceCallbacks(fragment)) {
            callback.surfaceDestroyed(fragment.surfaceView.getHolder());
        }
        settle();
        assertTrue(opened.isReleased());
        assertNull(fragment.cameraHolder.getCamera());
    }

    @Test
    public void customConfigUiIsApplied() {
        CustomConfigUi ui = new CustomConfigUi();
        ui.setCardFrameColor(Color.GREEN);
        ui.setRemoveAlbum(true);
        ui.setLightImageOnResId(R.drawable.txy_ocr_album);
        ui.setLightImageOffResId(R.drawable.txy_ocr_take_picture);
        ui.setSuccessRemindTextColor(Color.YELLOW);
        SdkSingletonHolder.instance.customConfigUi = ui;
        create(1);
        // Each custom value replaces its default: frame colour, album button hidden, the off-state
        // light icon and the success text colour.
        assertEquals(Color.GREEN, fragment.maskView.framePaint.getColor());
        assertEquals(View.GONE, fragment.selectImageButton.getVisibility());
        assertEquals(R.drawable.txy_ocr_take_picture,
                shadowOf(fragment.flashButton.getBackground()).getCreatedFromResId());
        assertEquals(Color.YELLOW, fragment.successTextColor);

        // one light icon alone is not taken, and unset values keep the defaults
        ui = new CustomConfigUi();
        ui.setLightImageOnResId(R.drawable.txy_ocr_album);
        SdkSingletonHolder.instance.customConfigUi = ui;
        activity.pause().stop().destroy();
        create(1);
        // Only the on-icon was set, so the light icons fall back to their defaults and the other
        // fields keep theirs.
        assertEquals(R.drawable.txy_ocr_light_on, fragment.lightOnResId);
        assertEquals(View.VISIBLE, fragment.selectImageButton.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.txy_blue), fragment.maskColor);
    }

    @Test
    public void autoCaptureUploadsTheBestFrameAndReportsOnce() {
        List<Size> entities = new ArrayList<>();
        SdkConfig config = SdkSingletonHolder.instance;
        config.ocrEntityClass = Size.class;
        config.ocrEntityResultListener = new ISdkOcrEntityResultListener<Size>() {
            @Override
            public void onProcessSucceed(Size response, String image) {
                entities.add(response);
            }

            @Override
            public void onProcessFailed(String code, String message, String requestId) {
            }
        };
        // In auto mode a single preview frame is enough to upload, and the test checks that the
        // raw listener and the entity listener both receive it.
        open(1);
        sendFrame();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("ok true {\"Width\":640,\"Height\":480"));
        assertEquals(480, entities.get(0).Height);
        // The loading dialog was shown during the upload and is hidden again once the result has
        // arrived.
        assertTrue(ShadowDialog.getShownDialogs().contains(fragment.loadingDialog));
        assertFalse(fragment.loadingDialog.isShowing());
        assertTrue(finishing());
        // Both listeners are cleared after the single report, so a later answer cannot reach them.
        assertNull(config.resultListener);
        assertNull(config.ocrEntityResultListener);
    }

    @Test
    public void manualCaptureSendsTheMaskRectangleAndClosesTheCamera() {
        open(0);
        // Mode 0 sets skipResumeReset and shows the take-picture button.
        assertTrue(fragment.skipResumeReset);
        assertEquals(View.VISIBLE, fragment.takePictureButton.getVisibility());
        ShadowCamera opened = camera();
        // The click arms the capture and the next frame is the one uploaded; the reported size
        // equals the mask's preview rectangle, which is narrower than the 640-pixel frame, and the
        // camera is released afterwards.
        fragment.takePictureButton.performClick();
        sendFrame();
        android.graphics.Rect rect = fragment.maskView.getPreViewRect();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).contains(
                "\"Width\":" + rect.width() + ",\"Height\":" + rect.height()));
        assertTrue(rect.width() < 640);
        assertTrue(opened.isReleased());
        assertTrue(fragment.imageCaptured);
    }

    /**
     * Walks the album flow: the pick request uses code 2, a fake content URI is returned as the
     * picked image, and this triggers a crop request with code 3. The helper returns the file the
     * crop intent is told to write to.
     */
    private File pickAndCrop() {
        fragment.selectImageButton.performClick();
        ShadowActivity shadowActivity = shadowOf((Activity) activity.get());
        ShadowActivity.IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
        ShadowActivity.IntentForResult crop = shadowActivity.getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals(Uri.fromFile(fragment.clipPhotoHolder.cropFile),
                crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        return fragment.clipPhotoHolder.cropFile;
    }

    /**
     * Writes a size x size JPEG at quality 100. When noise is false the loop condition fails at
     * once and the bitmap stays blank, which compresses small; with noise every pixel gets a
     * random opaque colour from seed 1, so the file is large and the same on every run.
     */
    private void writeCrop(File file, int size, boolean noise) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; noise && y < size; y++) {
            for (int x = 0; x < size; x++) {
                bitmap.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    @Test
    public void albumImageIsCroppedSentAndCleanedUp() throws Exception {
        open(1);
        File crop = pickAndCrop();
        writeCrop(crop, 64, false);
        // The crop result carries no data; the fragment reads the crop file itself.
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        settle();
        assertEquals(1, results.size());
        // The 64-pixel crop is uploaded unchanged, so the echoed width is 64, and the crop file is
        // deleted afterwards.
        assertTrue(results.get(0), results.get(0).contains("\"Width\":64"));
        assertFalse(crop.exists());
    }

    @Test
    public void albumImageOfThreeMebibytesIsNotSentButCleanedUp() throws Exception {
        open(1);
        File crop = pickAndCrop();
        // A 1400-pixel noisy image at full quality makes a file large enough to be refused.
        writeCrop(crop, 1400, true);
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        settle();
        // No callback fires for the oversized image, yet the loading dialog is hidden and the crop
        // file is still deleted.
        assertTrue(results.isEmpty());
        assertFalse(fragment.loadingDialog.isShowing());
        assertFalse(crop.exists());
    }

    @Test
    public void flashButtonSwitchesTheTorchAndIcon() {
        create(1);
        // This click comes before the surface exists, so there is no camera to switch; the click
        // after the surface is created turns the torch on.
        fragment.flashButton.performClick();
        DeviceHost.createSurface(fragment);
        fragment.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, fragment.cameraHolder.getCamera().getParameters().getFlashMode());
        assertEquals(R.drawable.txy_ocr_light_on, shadowOf(fragment.flashButton.getBackground()).getCreatedFromResId());
        fragment.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, fragment.cameraHolder.getCamera().getParameters().getFlashMode());
        assertEquals(R.drawable.txy_ocr_light_off, shadowOf(fragment.flashButton.getBackground()).getCreatedFromResId());
        fragment.flashButton.performClick();
        // Opening the album turns the torch off, so the next click switches it back on.
        fragment.selectImageButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, fragment.cameraHolder.getCamera().getParameters().getFlashMode());
        fragment.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, fragment.cameraHolder.getCamera().getParameters().getFlashMode());
    }

    @Test
    public void serviceErrorReachesTheCallerWithItsCode() {
        open(1);
        // Sends a payload the service cannot decode as an image; the service's own error code
        // reaches the listener unchanged and the screen closes.
        support.common.util.CommonUtils.requestOcr("bm90IGFuIGltYWdl", fragment.networkClient);
        settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("failed FailedOperation.ImageDecodeFailed "));
        assertTrue(finishing());
    }

    @Test
    public void unreadableAnswerGives400() {
        open(1);
        // An answer whose Response object is empty is reported with code 400.
        new com.tencent.ocr.sdk.net.OcrResponseCallback(fragment.networkClient).onSuccess("{\"Response\": {}}");
        assertTrue(results.get(0), results.get(0).startsWith("failed 400 "));
        assertTrue(finishing());
        // Re-set because the first report cleared the listener; an empty body then reports "empty
        // response" with an empty request id.
        SdkSingletonHolder.instance.resultListener = listener;
        new com.tencent.ocr.sdk.net.OcrResponseCallback(fragment.networkClient).onSuccess("");
        assertEquals("failed 400 empty response ", results.get(1));
    }

    @Test
    public void networkFailureClosesTheScreenAndReportsIt() {
        open(1);
        // Stopping the service before the frame makes the upload fail, which is reported as a
        // network error and finishes the activity.
        service.stop();
        sendFrame();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("failed OcrSdk.NetworkError "));
        assertTrue(finishing());
    }

    @Test
    public void stateMachineEventsSetTipsColoursAndFocus() {
        open(1);
        // not_pass paints the tips and frame red, pass restores the success text colour and the
        // mask colour, card_not_found turns the frame white, and need_focus requests autofocus.
        sendEvent("ui_action", "not_pass");
        assertEquals(Color.parseColor("#e94b2c"), fragment.maskView.tipsPaint.getColor());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.txy_red),
                fragment.maskView.framePaint.getColor());
        sendEvent("ui_action", "pass");
        assertEquals(fragment.successTextColor, fragment.maskView.tipsPaint.getColor());
        assertEquals(fragment.maskColor, fragment.maskView.framePaint.getColor());
        sendEvent("ui_action", "card_not_found");
        assertEquals(Color.WHITE, fragment.maskView.framePaint.getColor());
        sendEvent("ui_action", "need_focus");
        assertTrue(camera().hasRequestedAutoFocus());
        // Both flags are forced true so that timeout_count_begin visibly clears them.
        fragment.skipResumeReset = true;
        fragment.captureAllowed = true;
        sendEvent("ui_action", "timeout_count_begin");
        assertFalse(fragment.skipResumeReset);
        assertFalse(fragment.captureAllowed);

        // manual mode (no dialog outside mode 2) shows no more tips and keeps the colours
        sendEvent("ui_action", "ocr_start_manual_mode");
        assertTrue(fragment.skipResumeReset);
        assertFalse(fragment.switchModeDialog.isShowing());
        fragment.maskView.setMaskTips("x");
        // Tips and an action arrive in one event after the switch to manual mode, and neither the
        // tips text nor the frame colour changes.
        sendEvent("ui_tips", "ocr_no_card", "ui_action", "pass");
        assertEquals("x", fragment.maskView.maskTips);
        assertEquals(Color.WHITE, fragment.maskView.framePaint.getColor());
    }

    @Test
    public void failuresOfTheStateMachineEndTheCapture() {
        open(1);
        // A network_request event and a process_action failure both end in the same inner-error
        // report; the event's error code 7 and message are not passed on.
        sendEvent("ui_action", "network_request");
        assertEquals("failed OcrSdk.InnerOcrError 识别服务内部错误 ", results.get(0));
        assertTrue(finishing());

        // Re-set because the first failure cleared the listener.
        SdkSingletonHolder.instance.resultListener = listener;
        sendEvent("process_action", "failed", "error_code", 7, "message", "boom");
        assertEquals("failed OcrSdk.InnerOcrError 识别服务内部错误 ", results.get(1));
    }

    /** Mode 2 with its auto timeout passed: the switch-mode dialog is up. */
    private void openUntilTheSwitchModeDialog() {
        open(2);
        // Advances the main looper two seconds, past mode 2's auto timeout, so the next frame
        // raises the dialog instead of uploading, which is why results stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sendFrame();
    }

    @Test
    public void switchModeDialogOffersManualCaptureAfterTheTimeout() {
        openUntilTheSwitchModeDialog();
        assertTrue(fragment.switchModeDialog.isShowing());
        assertTrue(results.isEmpty());
        ((AlertDialog) fragment.switchModeDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(View.VISIBLE, fragment.takePictureButton.getVisibility());
        assertFalse(fragment.switchModeDialog.isShowing());
    }

    @Test
    public void cancelInTheSwitchModeDialogResumesAutoDetection() {
        openUntilTheSwitchModeDialog();
        ((AlertDialog) fragment.switchModeDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(fragment.skipResumeReset);
        assertEquals(View.GONE, fragment.takePictureButton.getVisibility());
        sendFrame();
        assertEquals(1, results.size());
    }

    @Test
    public void alertDialogShowsAndClosesTheScreen() {
        open(1);
        // A title and a message with a null third argument show the message dialog; pressing its
        // button dismisses it and finishes the activity.
        fragment.postResultToMain("提示", "出错了", null);
        settle();
        assertTrue(fragment.messageDialog.isShowing());
        assertEquals("出错了", fragment.messageDialog.message);
        fragment.messageDialog.button.performClick();
        settle();
        assertFalse(fragment.messageDialog.isShowing());
        assertTrue(finishing());
    }

    @Test
    public void pauseAndResumeResetDetectionAndDestroyCleansUp() {
        open(1);
        ShadowCamera opened = camera();
        // Pausing stops the preview; resuming restarts it and resets the tips to the not-detected
        // text.
        activity.pause();
        settle();
        assertFalse(opened.isPreviewing());
        fragment.maskView.setMaskTips("x");
        activity.resume();
        settle();
        assertTrue(opened.isPreviewing());
        assertEquals("未检测到身份证", fragment.maskView.maskTips);

        FsmManager manager = FsmManager.getInstance();
        // Captured before destroy, because destroy clears the holder's handler, and the thread is
        // needed later to check that it ends.
        Thread cameraThread = fragment.cameraHolder.handlerThread;
        // A non-null one-byte frame, so the null check after destroy proves that destroy clears
        // it.
        PreviewFrameHolder.instance.frameData = new byte[1];
        fragment.postResultToMain("提示", "出错了", null);
        settle();
        // Destroy stops the state machine, empties its states, drops the frame data and the camera
        // handler, and dismisses the open message dialog.
        activity.pause().stop().destroy();
        assertFalse(manager.started);
        assertTrue(manager.stateMap.isEmpty());
        assertNull(PreviewFrameHolder.instance.frameData);
        assertNull(fragment.cameraHolder.cameraHandler);
        assertFalse(fragment.messageDialog.isShowing());
        try {
            // Waits at most five seconds for the camera thread to end; an interrupt fails the test
            // instead of passing silently.
            cameraThread.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertFalse(cameraThread.isAlive());
    }
}
