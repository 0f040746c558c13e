/*
 * Base fragment for a camera card-recognition screen. It builds the preview surface, mask overlay,
 * buttons and dialogs, and loads a state-machine pipeline whose states are created by reflection.
 * An image reaches recognition in one of two ways: a one-shot preview frame is JPEG-encoded, or an
 * album photo is picked and cropped; either way the Base64 text goes to CommonUtils.requestOcr
 * through networkClient. Subclasses supply the views, camera parameters, frame adjustment and
 * camera-state updates. Call order matters: onCreate makes the surface callback, onViewCreated
 * wires views, controls and camera, onStart attaches the surface, and onDestroy unloads the
 * pipeline and detaches every callback.
 */
package com.tencent.ocr.sdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import support.common.util.CommonUtils;

import camera.preview.core.holder.CameraController;
import camera.preview.core.holder.CameraHandler;
import camera.preview.core.holder.CameraHolder;
import camera.preview.core.holder.config.CameraParams;

import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkConfig;
import com.tencent.ocr.sdk.common.SdkConfig.SdkSingletonHolder;
import com.tencent.ocr.sdk.common.SdkType;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.component.LoadingView;
import com.tencent.ocr.sdk.component.MessageDialog;
import com.tencent.ocr.sdk.holder.CameraPreviewCallback;
import com.tencent.ocr.sdk.holder.ClipPhotoCallback;
import com.tencent.ocr.sdk.holder.ClipPhotoHolder;
import com.tencent.ocr.sdk.holder.ClipPhotoRunnable;
import com.tencent.ocr.sdk.holder.ProcessHolder;
import com.tencent.ocr.sdk.holder.ProcessStateListener;
import com.tencent.ocr.sdk.net.NetworkClient;
import com.tencent.ocr.sdk.utils.BitmapUtils;
import com.tencent.ocr.sdk.utils.Logger.LoggerHolder;
import com.tencent.ocr.sdk.utils.PreviewFrameCache;
import com.tencent.ocr.sdk.utils.PreviewFrameHolder;
import com.tencent.ocr.sdk.utils.TaskExecutorHolder;
import com.tencent.youtu.sdkkitframework.common.FrameworkLog;
import com.tencent.youtu.sdkkitframework.framework.FrameworkManager;
import com.tencent.youtu.sdkkitframework.framework.FrameworkParams;
import com.tencent.youtu.sdkkitframework.framework.FsmManager;
import com.tencent.youtu.sdkkitframework.framework.ResetRunnable;
import com.tencent.youtu.sdkkitframework.framework.StateConfigFactory;
import com.tencent.youtu.sdkkitframework.framework.WorkMode;
import com.tencent.youtu.sdkkitframework.framework.YtFSMBaseState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OcrBaseFragment extends Fragment {
    /**
     * Container inside the base layout that receives the subclass layout added by inflateView.
     */
    public LinearLayout contentLayout;
    public LayoutInflater layoutInflater;
    /**
     * Created in onViewCreated if no subclass has made one; its controller is expected to exist by
     * then, because onViewCreated writes to it unconditionally.
     */
    public CameraHolder cameraHolder;
    public ProcessHolder processHolder;
    public ClipPhotoHolder clipPhotoHolder;
    public CameraPreviewCallback surfaceCallback;
    public NetworkClient networkClient;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public CameraMaskView maskView;
    public ImageButton flashButton;
    public ImageButton selectImageButton;
    public ImageButton takePictureButton;
    /**
     * Created by createSwitchModeDialog; onStop reads it without a null check, so it must exist
     * from onViewCreated until onDestroyView clears it.
     */
    public Dialog switchModeDialog;
    public Dialog loadingDialog;
    public MessageDialog messageDialog;
    public String ocrType = "";
    /**
     * Volatile because the one-shot preview callback clears it off the UI thread, while onResume
     * and the static setter write it elsewhere.
     */
    public volatile boolean captureAllowed = false;
    /**
     * Set only after a captured frame has been handed to the OCR request and the camera is being
     * closed.
     */
    public volatile boolean imageCaptured = false;
    /**
     * Becomes true at the end of initYtSDKKitFramework; until then onPause and onResume skip the
     * pipeline pause and reset.
     */
    public boolean frameworkInited = false;
    /**
     * Last Base64 image sent for recognition, from either the camera or the cropped album photo.
     */
    public String imageBase64;
    /**
     * A value of 0 shows the manual shutter button and makes startPreview set skipResumeReset.
     */
    public int modeType;

    /**
     * Torch icons default to the bundled drawables; onViewCreated replaces them only when the
     * custom UI config sets both icons.
     */
    public int lightOnResId;
    public int lightOffResId;
    public int maskColor;
    public int successTextColor;

    public boolean flashOn = false;
    /**
     * When true, onPause and onResume leave the pipeline untouched.
     */
    public boolean skipResumeReset = false;

    /**
     * Returns the value it stores, so a caller can set the flag and test it in one expression.
     */
    public static boolean setSkipResumeReset(OcrBaseFragment fragment, boolean skip) {
        fragment.skipResumeReset = skip;
        return skip;
    }

    /**
     * Same shape as setSkipResumeReset: stores the flag and returns it.
     */
    public static boolean setCaptureAllowed(OcrBaseFragment fragment, boolean allowed) {
        fragment.captureAllowed = allowed;
        return allowed;
    }

    /**
     * Gives other classes a route to the private showAlertDialog.
     */
    public static void showMessageDialog(OcrBaseFragment fragment, String title, String message,
                                         ResultCallback callback) {
        fragment.showAlertDialog(title, message, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so onStart can attach it to the surface holder.
        surfaceCallback = new CameraPreviewCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated with attachToRoot false; the fragment framework adds the returned view itself.
        View rootView = inflater.inflate(R.layout.txy_base_fragment_layout, container, false);
        contentLayout = rootView.findViewById(R.id.txy_avd_contain);
        return rootView;
    }

    /**
     * Inflated with a null parent, so the layout gets no params from the XML root; match-parent
     * params are set by hand before it is added. Returns the container, not the inflated layout.
     */
    public View inflateView(final int res) {
        View layout = layoutInflater.inflate(res, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        contentLayout.addView(layout);
        return contentLayout;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // A fresh network callback is bound to this fragment each time the view is created.
        networkClient = new NetworkCallback(this);
        SdkConfig config = SdkSingletonHolder.instance;
        // Read before setupControls runs, because setupControls uses modeType to decide whether
        // the shutter button shows.
        modeType = config.modeConfigHolder.modeConfig.getModeType();

        // Subclasses must assign the buttons and maskView here; setupControls below dereferences
        // them without null checks.
        initViews();
        if(processHolder == null) {
            processHolder = new ProcessHolder();
        }
        // The process holder may outlive a view, so its callback is rebound to this fragment
        // instance every time.
        processHolder.callback = new ProcessCallback(this);
        // Besides wiring clicks, this sets ocrType, which the mask tips and card-type choice
        // further down depend on.
        setupControls();
        // Defaults come first, so each custom value below only overrides what the config actually
        // sets.
        maskColor = getResources().getColor(R.color.txy_blue);
        lightOnResId = R.drawable.txy_ocr_light_on;
        lightOffResId = R.drawable.txy_ocr_light_off;
        successTextColor = maskColor;
        CustomConfigUi cfg = config.customConfigUi;
        // Without a custom UI config, the switch dialog is portrait and every default stays.
        if(cfg == null) {
            createSwitchModeDialog(false);
        } else {
            createSwitchModeDialog(cfg.isLandscape());
            if (cfg.isRemoveAlbum() && selectImageButton != null) {
                selectImageButton.setVisibility(View.GONE);
            }
            // CustomConfigUi.getInitIntValue() is the sentinel for an unset option; every override
            // below is skipped when a getter still returns it.
            if(cfg.getCardFrameColor() != CustomConfigUi.getInitIntValue()) {
                maskColor = cfg.getCardFrameColor();
                if(maskView != null) {
                    // Both the stored color and the paint already in use are updated, so the frame
                    // redraws in the new color.
                    maskView.frameColor = maskColor;
                    if(maskView.framePaint != null) {
                        maskView.framePaint.setColor(maskColor);
                    }
                }
            }

            if (takePictureButton != null
                && cfg.getTakePicturesResId() != CustomConfigUi.getInitIntValue()) {
                takePictureButton.setBackgroundResource(cfg.getTakePicturesResId());
            }
            if (selectImageButton != null
                && cfg.getImageSelectResId() != CustomConfigUi.getInitIntValue()) {
                selectImageButton.setBackgroundResource(cfg.getImageSelectResId());
            }
            // Torch icons are replaced only as a pair; if either one is unset, both defaults stay.
            if(cfg.getLightImageOnResId() != CustomConfigUi.getInitIntValue()
                && cfg.getLightImageOffResId() != CustomConfigUi.getInitIntValue()) {
                lightOffResId = cfg.getLightImageOffResId();
                lightOnResId = cfg.getLightImageOnResId();
                if(flashButton != null) {
                    flashButton.setBackgroundResource(lightOffResId);
                }
            }
            if(cfg.getSuccessRemindTextColor() != CustomConfigUi.getInitIntValue()) {
                successTextColor = cfg.getSuccessRemindTextColor();
            }
        }

        // The tip joins a prefix string, the card name for ocrType and a suffix string. It stays
        // empty when the SDK has no context.
        if(maskView != null) {
            Context context = config.getContext();
            String hint = "";
            if (context != null) {
                hint = context.getString(R.string.txy_ocr_tip_please) + CommonUtils.getCardName(context, ocrType)
                    + context.getString(R.string.txy_ocr_tip_hold_in_kuang);
            }
            maskView.setMaskTips(hint);
        }
        Activity act = getActivity();
        if (act != null && maskView != null) {
            // The checks map ocrType to mask card types: car_card to 2, vin to 3, driver_license
            // to 4, vehicle_license to 5. Any other type keeps the mask type that setupControls
            // chose.
            if (ocrType.equals("car_card")) {
                maskView.setCardType(act, 2);
            }
            if (ocrType.equals("vin")) {
                maskView.setCardType(act, 3);
            }
            if (ocrType.equals("driver_license")) {
                maskView.setCardType(act, 4);
            }

            if (ocrType.equals("vehicle_license")) {
                maskView.setCardType(act, 5);
            }
        }

        if (cameraHolder == null) {
            cameraHolder = new CameraHolder();
        }
        // The same listener and frame callback go to both the holder and its controller, so events
        // reach this fragment whichever object raises them; onDestroy clears both places.
        CameraStateListener stateListener = new CameraStateListener(this);
        cameraHolder.stateListener = stateListener;
        if (cameraHolder.controller != null) {
            cameraHolder.controller.stateListener = stateListener;
        }
        FrameCallback frameCallback = new FrameCallback(this);
        cameraHolder.frameCallback = frameCallback;
        if (cameraHolder.controller != null) {
            cameraHolder.controller.frameCallback = frameCallback;
        }
        // The result is later read without a null check when choosing the preview thread, so
        // subclasses have to return a parameters object.
        CameraParams cameraParams = getCameraConfig();
        Context context = config.getContext();
        if (cameraParams != null) {
            cameraHolder.cameraParams = cameraParams;
        }
        // The context is held weakly, so the controller does not keep the SDK context alive.
        cameraHolder.controller.contextRef = new WeakReference<>(context);
        cameraHolder.controller.cameraParams = cameraParams;
        // Preview work runs on its own thread unless the parameters ask for the caller's thread
        if (!cameraParams.runOnCallerThread) {
            // The dedicated thread is quit in onDestroy after its handler's messages are removed.
            cameraHolder.handlerThread = new HandlerThread("camera-preview");
            cameraHolder.handlerThread.start();
            cameraHolder.cameraHandler = new CameraHandler(cameraHolder, cameraHolder.handlerThread.getLooper());
        }
        // The false argument tells the subclass the camera is in use; onDestroy passes true.
        updateCameraState(false);
    }

    public abstract void updateCameraState(boolean released);


    @Override
    public void onStart() {
        super.onStart();
        if (cameraHolder == null) {
            return;
        }
        // The surface callback is attached only while no camera is open, so the camera is opened
        // through surface creation.
        if (cameraHolder.getCamera() == null) {
            if (surfaceCallback != null) {
                SurfaceHolder holder = surfaceView.getHolder();
                // Keeps the display awake for as long as the preview surface is shown.
                holder.setKeepScreenOn(true);
                surfaceCallback.holder = holder;
                holder.addCallback(surfaceCallback);
            }
        }
    }

    private void onFlashClick(View v) {
        // Toggles the torch against flashOn, which changFlashMode keeps in step with the camera.
        if (flashOn) {
            changFlashMode(flashButton, false);
        } else {
            changFlashMode(flashButton, true);
        }
    }

    private void onSelectImageClick(View v) {
        // The torch is switched off before leaving for the picker.
        changFlashMode(flashButton, false);
        if (clipPhotoHolder == null) {
            clipPhotoHolder = new ClipPhotoHolder();
        }
        // A new listener is set on every click, so the callback always points at this fragment.
        // onActivityResult casts it back to ClipPhotoListener.
        clipPhotoHolder.callback = new ClipPhotoListener(this);
        if(clipPhotoHolder != null) {
            Activity fragmentActivity = getActivity();
            if (fragmentActivity == null) {
                LoggerHolder.instance.log("ClipPhotoHolder", "启动选择的相机设备");
            } else {
                Intent intent = new Intent();
                // On API 30 and later the document picker with openable items is used; older
                // devices use ACTION_PICK. Either way only images are offered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                } else {
                    intent.setAction(Intent.ACTION_PICK);
                }
                intent.setType("image/*");
                // Started from the host activity with request code 2, which onActivityResult
                // treats as the picker result.
                fragmentActivity.startActivityForResult(intent, 2);
            }
        }
    }

    private void onTakePictureClick(View v) {
        takePicture();
    }

    public final void setupControls() {

        // Hidden first, then shown again only for modeType 0.
        takePictureButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(this::onFlashClick);
        selectImageButton.setOnClickListener(this::onSelectImageClick);
        takePictureButton.setOnClickListener(this::onTakePictureClick);

        if (modeType == 0) {
            takePictureButton.setVisibility(View.VISIBLE);
        } else {
            takePictureButton.setVisibility(View.GONE);
        }
        SdkConfig config = SdkSingletonHolder.instance;
        // ocrType comes from the shared mode config. Later comparisons call equals on it, so the
        // config must supply a non-null string.
        ocrType = config.modeConfigHolder.modeConfig.getOcrType();
        int cardType = config.modeConfigHolder.modeConfig.getCardType();
        if (ocrType.equals("id_card")) {
            // For id_card, a card type of 0 gives mask type 1 and any other value gives 2; every
            // other OCR type uses mask type 0.
            int maskViewOcrType = cardType == 0 ? 1 : 2;
            maskView.setMaskViewType(maskViewOcrType);
        } else {
            maskView.setMaskViewType(0);
        }
    }

    private void startPreview() {
        // Subclass preparation runs before the preview starts. In manual mode the fragment marks
        // lifecycle resets to be skipped, so coming back from the shutter flow does not reset the
        // pipeline.
        prepareCamera();
        if(this.modeType == 0) {
            this.skipResumeReset = true;
        }
        SurfaceHolder holder = this.surfaceHolder;
        // Nothing starts until a surface holder has been stored in surfaceHolder.
        if(holder != null && this.cameraHolder != null) {
            this.cameraHolder.startPreview(holder);
        }
    }

    public final void startPreviewOnUiThread() {
        Activity activity = getActivity();
        if (activity != null) {
            // Does nothing once the fragment is detached, because there is no activity to post to.
            activity.runOnUiThread(this::startPreview);
        }
    }

    public abstract void prepareCamera();

    public abstract void initViews();

    public abstract CameraParams getCameraConfig();

    private void initFramework() {
        initYtSDKKitFramework();
    }

    public final void initFrameworkOnUiThread() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::initFramework);
        } else {
            // With no activity there is no UI thread to post to, so initialisation runs on the
            // calling thread.
            LoggerHolder.instance.log("BaseFragment",
                    "get activity is null And try init youtu in current thread!");
            initYtSDKKitFramework();
        }
    }

    public final void takePicture() {
        if (cameraHolder == null) {
            return;
        }
        Camera camera = cameraHolder.getCamera();
        if (camera != null) {
            // A one-shot callback delivers only the next preview frame to onPreviewFrame. With no
            // open camera the tap does nothing.
            camera.setOneShotPreviewCallback(this::onPreviewFrame);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a showing dialog is dismissed; dismissDialog posts the dismissal to the UI thread.
        if (switchModeDialog.isShowing()) {
            dismissDialog(switchModeDialog);
        }
    }

    private void onPreviewFrame(byte[] imgBytes, Camera camera) {
        // Cleared first, so no further automatic capture is allowed once a frame has been taken.
        captureAllowed = false;
        if (cameraHolder == null) {
            LoggerHolder.instance.log("BaseFragment", "take one shot for cameraHolder is null!");
            return;
        }
        // The subclass returns NV21 data sized to the mask's preview rectangle, since those are
        // the dimensions given to YuvImage. For an 800x500 rectangle that is 800*500*3/2 = 600,000
        // bytes.
        byte[] data = adjustPreviewData(imgBytes, cameraHolder.getPreviewSize());
        Rect previewRect = maskView.getPreViewRect();
        int width = previewRect.width();
        int height = previewRect.height();
        YuvImage previewYuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        // The frame listener is installed before the upload, so the pipeline reports to this
        // fragment.
        FsmManager.getInstance().setFrameListener(new PreviewFrameListener(this));
        uploadCapturedImage(previewYuvImage);
        PreviewFrameCache frameCache = PreviewFrameHolder.instance;
        // Locked on the cache class, the same lock onDestroy takes when it clears the cached
        // frame.
        synchronized (PreviewFrameCache.class) {
            frameCache.frameData = data;
        }
    }

    public abstract byte[] adjustPreviewData(byte[] imgBytes, Camera.Size sizeData);

    public final void uploadCapturedImage(final YuvImage yuvImage) {
        int imgWidth = yuvImage.getWidth();
        int imgHeight = yuvImage.getHeight();
        ByteArrayOutputStream img = new ByteArrayOutputStream();
        // The whole image is compressed at JPEG quality 95.
        yuvImage.compressToJpeg(new Rect(0, 0, imgWidth, imgHeight), 95, img);
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        String base64 = new String(Base64.encode(img.toByteArray(), Base64.NO_WRAP));
        // The loading dialog is shown before the request is sent and stays until a callback
        // dismisses it.
        showDialog(loadingDialog);
        imageBase64 = base64;
        CommonUtils.requestOcr(base64, networkClient);
        imageCaptured = true;
        if (cameraHolder != null) {
            // The camera is closed after the request is issued, so the preview stops while
            // recognition runs.
            cameraHolder.closeCamera();
        } else {
            LoggerHolder.instance.log("BaseFragment", "can not close camera! cameraHolder is null!");
        }
    }

    public final void changFlashMode(ImageButton flashButton, boolean isOpen) {
        if (cameraHolder == null) {
            LoggerHolder.instance.log("BaseFragment", "changFlashMode cameraHolder is null!");
            return;
        }
        Camera camera = cameraHolder.getCamera();
        if(camera == null) {
            return;
        }
        // Parameters are read, changed and written back, because a mode only takes effect through
        // setParameters.
        Camera.Parameters parameters = camera.getParameters();
        if (!isOpen) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            flashButton.setBackgroundResource(lightOffResId);
        } else {
            // Torch mode keeps the flash lit continuously while the preview runs.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            flashButton.setBackgroundResource(lightOnResId);
        }
        // The flag follows the torch: it changes only when a camera took the new mode.
        flashOn = isOpen;
    }

    /**
     * Both listener kinds get the same code, message and image when set; after that the shared
     * config is released.
     */
    public void notifyProcessFailed(String retCode, String errorMsg, String imgBase64) {
        SdkConfig config = SdkSingletonHolder.instance;
        ISDKKitResultListener resultListener = config.resultListener;
        if(resultListener != null) {
            resultListener.onProcessFailed(retCode, errorMsg, imgBase64);
        }
        ISdkOcrEntityResultListener entityResultListener = config.ocrEntityResultListener;
        if(entityResultListener != null) {
            entityResultListener.onProcessFailed(retCode, errorMsg, imgBase64);
        }

        config.release();
        config.release();
    }


    public void finishActivity() {
        // Safe to call when detached: with no activity it does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int deviceSdkVersion = Build.VERSION.SDK_INT;
        // RESULT_CANCELED is handed straight to the superclass, so cancelled pickers and crops do
        // nothing more.
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Both request-code branches need clipPhotoHolder, which exists only after the album
        // button was tapped.
        if(clipPhotoHolder != null) {
            Activity fragmentActivity = getActivity();
            if (fragmentActivity == null) {
                LoggerHolder.instance.log("ClipPhotoHolder", "onActivityResult: activity is null");
            } else {
                if (requestCode == 2) {
                    if (resultCode == Activity.RESULT_OK) {
                        // An OK result with no data is treated as a cancelled selection: it is
                        // logged and a toast is shown when a context exists.
                        if (data == null) {
                            LoggerHolder.instance.log("[ocr-log]", "user cancel select photo!");
                            Context context = SdkSingletonHolder.instance.getContext();
                            if (context != null) {
                                Toast.makeText(context, "用户取消选择照片！", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            File file = null;
                            try {
                                // The name is txc_ocr_ plus a timestamp in yyyyMMdd_HHmmss form
                                // plus _crop.jpg, so crops made within the same second share a
                                // name.
                                String fileName = "txc_ocr_"
                                    + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_crop.jpg";
                                // The app-specific capture directory is built and created on every
                                // API level, but only pre-API-30 devices write into it.
                                String dirPath = SdkSingletonHolder.instance.getContext().getExternalFilesDir(null)
                                        .getAbsoluteFile() + File.separator + "capture";
                                File dir = new File(dirPath);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                if (deviceSdkVersion >= Build.VERSION_CODES.R) {
                                    // On API 30 and later the crop goes to the public Pictures
                                    // directory, and its URI is kept in CommonUtils.cropImageUri
                                    // for reuse below.
                                    file = new File(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES) + File.separator + fileName);
                                    CommonUtils.cropImageUri = Uri.fromFile(file);
                                } else {
                                    file = new File(dir.getAbsolutePath() + File.separator + fileName);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // If building the path threw, file is null: no crop is launched and
                            // cropFile is stored as null.
                            clipPhotoHolder.cropFile = file;
                            if (file != null) {
                                // The crop activity is asked for a scaled 400x400 JPEG written to
                                // EXTRA_OUTPUT, not returned in the result intent.
                                Intent intent = new Intent("com.android.camera.action.CROP");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.putExtra("crop", "true");
                                intent.putExtra("outputX", 400);
                                intent.putExtra("outputY", 400);
                                intent.putExtra("scale", true);
                                intent.putExtra("return-data", false);
                                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                intent.setDataAndType(data.getData(), "image/*");
                                if (deviceSdkVersion >= Build.VERSION_CODES.R) {
                                    // uriTempFile is where the crop result is read from when
                                    // request code 3 comes back.
                                    clipPhotoHolder.uriTempFile = CommonUtils.cropImageUri;
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, clipPhotoHolder.uriTempFile);
                                } else {
                                    clipPhotoHolder.uriTempFile = Uri.fromFile(clipPhotoHolder.cropFile);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, clipPhotoHolder.uriTempFile);
                                }
                                // Request code 3 brings the cropped image back to this method.
                                fragmentActivity.startActivityForResult(intent, 3);
                            }
                        }
                    } else {
                        LoggerHolder.instance.log("ClipPhotoHolder", "select photo error code: " + requestCode);
                    }
                }
                if (requestCode == 3) {
                    if (resultCode == Activity.RESULT_OK) {
                        // A missing output URI skips decoding; it is only logged.
                        if (clipPhotoHolder.uriTempFile != null) {
                            try {
                                ClipPhotoCallback callback = clipPhotoHolder.callback;
                                if (callback != null) {
                                    // The cast depends on the callback set in onSelectImageClick
                                    // being a ClipPhotoListener.
                                    OcrBaseFragment fragment = ((ClipPhotoListener) callback).fragment;
                                    fragment.showDialog(fragment.loadingDialog);
                                }

                                Bitmap bitMap;
                                // try-with-resources closes the stream after decoding, even if
                                // decoding throws.
                                try (InputStream inStream = fragmentActivity.getContentResolver()
                                    .openInputStream(clipPhotoHolder.uriTempFile)) {
                                    bitMap = BitmapFactory.decodeStream(inStream);
                                }

                                String base64 = BitmapUtils.toBase64(bitMap);
                                // Size in whole MiB by integer division: 2,500,000 bytes gives 2
                                // and is sent; 3,200,000 bytes gives 3 and is not. Only text under
                                // 3 MiB (3,145,728 bytes) goes to the OCR request.
                                int imgSize = base64.getBytes(StandardCharsets.UTF_8).length / 1024 / 1024;
                                if (imgSize < 3) {
                                    ClipPhotoCallback callback2 = clipPhotoHolder.callback;
                                    if(callback2 != null) {
                                        OcrBaseFragment fragment2 = ((ClipPhotoListener) callback2).fragment;
                                        fragment2.imageBase64 = base64;
                                        CommonUtils.requestOcr(base64, fragment2.networkClient);
                                    }
                                } else {
                                    // An oversized image is only logged, and the loading dialog is
                                    // dismissed.
                                    LoggerHolder.instance.log("ClipPhotoHolder", "图片大小："
                                            + base64.getBytes(StandardCharsets.UTF_8).length);
                                    ClipPhotoCallback callback2 = clipPhotoHolder.callback;
                                    if (callback2 != null) {
                                        OcrBaseFragment fragment2 = ((ClipPhotoListener) callback2).fragment;
                                        fragment2.dismissDialog(fragment2.loadingDialog);
                                    }
                                }
                            } catch (Exception e2) {
                                // Any failure while reading or encoding dismisses the loading
                                // dialog so the screen is not blocked.
                                ClipPhotoCallback callback = clipPhotoHolder.callback;
                                if (callback != null) {
                                    OcrBaseFragment fragment = ((ClipPhotoListener) callback).fragment;
                                    fragment.dismissDialog(fragment.loadingDialog);
                                }
                                LoggerHolder.instance.log("ClipPhotoHolder", e2.getLocalizedMessage());

                            } finally {
                                // Runs on every path through the try, including failures, handing
                                // the holder to ClipPhotoRunnable on the shared executor.
                                TaskExecutorHolder.instance.execute(new ClipPhotoRunnable(clipPhotoHolder));
                            }
                        } else {
                            LoggerHolder.instance.log("ClipPhotoHolder", "uriTempFile null");
                        }
                    } else {
                        LoggerHolder.instance.log("ClipPhotoHolder", "clip error code: " + resultCode);
                    }
                }
            }
        }
        // Reached for every non-cancelled result, whichever branch ran above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each dismissal is posted to the UI thread with the dialog captured, so clearing the
        // field right after does not stop it.
        this.dismissDialog(this.switchModeDialog);
        this.switchModeDialog = null;
        this.dismissDialog(this.loadingDialog);
        this.loadingDialog = null;
    }

    /**
     * Logs and returns for a null dialog. With no activity nothing happens, and the posted task
     * checks isShowing again when it runs.
     */
    public final void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            LoggerHolder.instance.log("BaseFragment", "want dismiss, dialog is null!");
        } else {
            Activity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
            }

        }
    }

    /**
     * Same shape as dismissDialog: logs on null, and otherwise shows the dialog on the UI thread
     * only when an activity is attached.
     */
    public final void showDialog(Dialog dialog) {
        if (dialog == null) {
            LoggerHolder.instance.log("BaseFragment", "want show dialog， dialog is null!");
        } else {
            Activity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.runOnUiThread(() -> {
                    if (dialog != null) {
                        dialog.show();
                    }
                });
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        this.dismissDialog(this.switchModeDialog);
        this.switchModeDialog = null;
        // The subclass is told the camera is released before the pipeline and camera threads are
        // torn down.
        this.updateCameraState(true);

        // Unload every state of the pipeline
        FsmManager manager = FsmManager.getInstance();
        manager.lock.lock();
        // States are unloaded only if the pipeline was started, and the started flag is cleared
        // first under the manager lock.
        try {
            if (manager.started) {
                manager.started = false;
                for (YtFSMBaseState state : manager.stateMap.values()) {
                    state.unload();
                }
                manager.stateMap.clear();
            }
        } finally {
            manager.lock.unlock();
        }
        // The shared instance is cleared after its states are unloaded, so the next start gets a
        // fresh manager.
        synchronized (FsmManager.class) {
            if (FsmManager.instance != null) {
                FsmManager.instance = null;
            }
        }
        PreviewFrameCache frameCache = PreviewFrameHolder.instance;
        synchronized (PreviewFrameCache.class) {
            // Dropping the cached frame under the same lock that onPreviewFrame uses frees the
            // last captured data.
            frameCache.frameData = null;
        }
        if (cameraHolder != null) {
            if (cameraHolder.cameraHandler != null) {
                CommonUtils.logWithListener(true, "CameraHolder", "clean handler and thread",
                        cameraHolder.stateListener);
                // Pending messages are removed before the handler is dropped and its thread is
                // quit.
                cameraHolder.cameraHandler.removeMessages(1);
                cameraHolder.cameraHandler.removeMessages(2);
                cameraHolder.cameraHandler.removeMessages(3);
                cameraHolder.cameraHandler.removeMessages(4);
                cameraHolder.cameraHandler.removeMessages(5);
                cameraHolder.cameraHandler.removeMessages(7);
                cameraHolder.cameraHandler.removeMessages(6);
                cameraHolder.cameraHandler = null;
                HandlerThread thread = cameraHolder.handlerThread;
                if (thread != null && thread.isAlive()) {
                    // quitSafely lets messages already due finish before the looper stops.
                    cameraHolder.handlerThread.quitSafely();
                }
            }
            // Listeners and callbacks are cleared on both the holder and its controller, so
            // neither keeps a reference to this fragment.
            if (cameraHolder.stateListener != null) {
                cameraHolder.stateListener = null;
            }
            if (cameraHolder.frameCallback != null) {
                cameraHolder.frameCallback = null;
            }
            CameraController controller = cameraHolder.controller;
            if (controller != null) {
                if (controller.frameCallback != null) {
                    controller.frameCallback = null;
                }
                if (controller.stateListener != null) {
                    controller.stateListener = null;
                }
            }
        }
        if (processHolder != null && processHolder.callback != null) {
            processHolder.callback = null;
        }
        if (clipPhotoHolder != null && clipPhotoHolder.callback != null) {
            clipPhotoHolder.callback = null;
        }
        if(messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    private void showAlertDialog(String title, String message, ResultCallback sdkStateListener) {
        // The dialog is built only once. Later calls reuse it, so their title, message and dismiss
        // listener are ignored.
        if (messageDialog == null) {
            if(getActivity() == null) {
                return;
            }
            messageDialog = new MessageDialog(getActivity());
            messageDialog.title = title;
            messageDialog.message = message;
            messageDialog.buttonText = "Ok";

            messageDialog.dismissListener = new AlertDismissListener(this, sdkStateListener);
        }
        // Shown only while the activity is attached and not finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            messageDialog.show();
        }
    }

    public void postResultToMain(String orderNo, String retCode, ResultCallback sdkStateListener) {
        // Posting to the main looper lets this be called from any thread; ErrorRunnable runs on
        // the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ErrorRunnable(this, orderNo, retCode, sdkStateListener));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraHolder != null) {
            // The camera resumes on every resume, even when the pipeline reset below is skipped.
            cameraHolder.resume();
        }
        LoggerHolder.instance.log("BaseFragment", "onResume");
        // The reset is skipped before the framework is initialised and whenever skipResumeReset is
        // set, as after manual-mode preview.
        if(!this.frameworkInited || this.skipResumeReset) {
            return;
        }
        this.skipResumeReset = false;
        this.captureAllowed = false;
        FrameworkManager frameworkManager = FrameworkManager.getInstance();
        // The framework reset is posted to the main looper instead of run inline.
        new Handler(Looper.getMainLooper()).post(new ResetRunnable(frameworkManager));

        LoggerHolder.instance.log("BaseFragment", "YtSDKKitFramework reset");
        if (switchModeDialog != null && switchModeDialog.isShowing()) {
            dismissDialog(switchModeDialog);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraHolder != null) {
            // The camera pauses first, even when the pipeline states are not paused.
            cameraHolder.pause();
        }
        LoggerHolder.instance.log("BaseFragment", "onPause");
        if(!this.frameworkInited || this.skipResumeReset) {
            return;
        }
        // Each loaded state gets onPause, unless the guard above returned early.
        for (YtFSMBaseState state : FsmManager.getInstance().stateMap.values()) {
            state.onPause();
        }
        LoggerHolder.instance.log("BaseFragment", "YtSDKKitFramework doPause");
    }

    public final void createSwitchModeDialog(boolean isHorizontal) {
        // The tip dialog gets a confirm listener and a cancel listener, both bound to this
        // fragment.
        this.switchModeDialog = CommonUtils.createTipDialog(getActivity(), "提示", "未能识别证件，是否切换模式拍照上传?",
                "切换模式", "取消", isHorizontal,
                new SwitchModeListener(this),
                new CancelListener(this));
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // An embedded activity's parent hosts the loading dialog; otherwise the activity
            // itself does.
            Activity root = activity.getParent();
            if (root == null) {
                root = activity;
            }
            this.loadingDialog = new Dialog(root, R.style.SDKDialog);
            // Not cancelable, so only dismissDialog closes it.
            this.loadingDialog.setCancelable(false);
            LoadingView loadingView = new LoadingView(root);
            loadingView.setLoadingText("加载中。。。");
            this.loadingDialog.addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadingDialog.setOwnerActivity(activity);
        } else {
            // With no usable activity the field is null; showDialog and dismissDialog then only
            // log.
            this.loadingDialog = null;
        }
    }

    public final void putOcrConfig(JSONObject youTuConfig) throws JSONException {
        // The first matching type wins and returns. vin sets threshold 3 with a target-area ratio
        // range of 0.28 to 1.72, and car_card sets threshold 3 with 0.35 to 1.65.
        if (ocrType.equals("vin")) {
            youTuConfig.put("ocrtype", "vin");
            youTuConfig.put("valid_count_threshold", 3);
            youTuConfig.put("target_area_lower_ratio", 0.28);
            youTuConfig.put("target_area_upper_ratio", 1.72);
            return;
        }
        if (ocrType.equals("car_card")) {
            youTuConfig.put("ocrtype", "carcard");
            youTuConfig.put("valid_count_threshold", 3);
            youTuConfig.put("target_area_lower_ratio", 0.35);
            youTuConfig.put("target_area_upper_ratio", 1.65);
            return;
        }
        OcrType sdkOcrType = SdkSingletonHolder.instance.ocrType;
        // The back of a driver license sets threshold 2 and a range of 0.4 to 1.55, but writes no
        // ocrtype, so whatever buildConfig put there stays.
        if (ocrType.equals("driver_license") && sdkOcrType == OcrType.DriverLicenseOCR_BACK) {
            youTuConfig.put("valid_count_threshold", 2);
            youTuConfig.put("target_area_lower_ratio", 0.4);
            youTuConfig.put("target_area_upper_ratio", 1.55);
            return;
        }
        // Every other case falls back to idcard with a range of 0.65 to 1.1 and keeps the built
        // threshold.
        youTuConfig.put("ocrtype", "idcard");
        youTuConfig.put("target_area_lower_ratio", 0.65);
        youTuConfig.put("target_area_upper_ratio", 1.1);
    }

    public final void initYtSDKKitFramework() {
        if (cameraHolder == null) {
            LoggerHolder.instance.log("BaseFragment", "initYtSDKKitFramework cameraHolder is null!");
            return;
        }
        // The flag makes a second call do nothing, so the pipeline is built only once per
        // fragment.
        if(this.frameworkInited) {
            return;
        }
        SdkConfig config = SdkSingletonHolder.instance;
        SdkType sdkType = config.sdkType;
        // An SdkType with ordinal 1 selects the OCR work mode; every other ordinal gives the
        // unknown mode.
        WorkMode workMode = sdkType.ordinal() == 1 ? WorkMode.YT_FW_OCR_TYPE : WorkMode.YT_FW_UNKNOWN;

        JSONObject youTuConfig = StateConfigFactory.buildConfig(workMode, config.frameworkConfig);
        try {
            putOcrConfig(youTuConfig);
            // If the config has no ocrtype key, the getString call below throws. The catch logs it
            // after the timeout and mode type were already put.
            youTuConfig.put("auto_timeout_ms", config.modeConfigHolder.modeConfig.getAutoTimeoutMs());
            modeType = config.modeConfigHolder.modeConfig.getModeType();
            youTuConfig.put("mode_type", modeType);
            LoggerHolder.instance.log("BaseFragment", "youTuConfig type: " + youTuConfig.getString("ocrtype"));
        } catch (JSONException e) {
            LoggerHolder.instance.log("BaseFragment", "changeYouTuOcrType fail e: " + e.getMessage());
        }
        Activity activity = getActivity();
        // The application context is preferred; with no activity the SDK's stored context is used.
        Context context = activity != null ? activity.getApplicationContext() : SdkSingletonHolder.instance.getContext();
        if (processHolder != null) {
            FrameworkParams params = new FrameworkParams();
            cameraHolder.getCamera();
            CameraController controller = cameraHolder.controller;
            if (controller != null) {
                int previewWidth = controller.previewSize.width;
            }
            if (controller != null) {
                int previewHeight = controller.previewSize.height;
            }
            params.context = context;
            int modeCode = SdkSingletonHolder.instance.workModeHolder.code;
            WorkMode mode;
            // A work-mode code missing from codeMap falls back to YT_FW_UNKNOWN.
            if (WorkMode.codeMap.get(modeCode) == null) {
                mode = WorkMode.YT_FW_UNKNOWN;
            } else {
                mode = WorkMode.codeMap.get(modeCode);
            }
            ArrayList<String> stateNames = StateConfigFactory.getPipelineStates(mode);
            ProcessStateListener stateListener = new ProcessStateListener(processHolder);
            // With no state names nothing is loaded or started, but frameworkInited still becomes
            // true at the end.
            if (stateNames.isEmpty()) {
                FrameworkLog.log("f", "Pipeline state name cannot be empty");
            } else {
                // Listener and params are set on the shared manager before any state is loaded.
                FsmManager.getInstance().stateListener = stateListener;
                FsmManager.getInstance().frameworkParams = params;
                // Each pipeline state is created by reflection from its class name
                for (String stateName : stateNames) {
                    try {
                        YtFSMBaseState state = (YtFSMBaseState) Class.forName(stateName).getConstructor().newInstance();
                        state.loadStateWith(stateName, youTuConfig);
                        // A state that fails to construct or load is logged below and left out.
                        FsmManager.getInstance().stateMap.put(state.getStateName(), state);
                    } catch (Throwable e) {
                        FrameworkLog.log("f", "Parse state " + stateName + "failed:" + e.getMessage());
                    }
                }
                FsmManager manager = FsmManager.getInstance();
                // The pipeline always starts at the first name in the list, even if that state
                // failed to load.
                String firstState = stateNames.get(0);
                manager.lock.lock();
                try {
                    // Under the manager lock, the first start marks the manager started and enters
                    // the first state. If that state is missing, only a log is written and no
                    // current state is entered.
                    if (!manager.started) {
                        manager.currentStateName = firstState;
                        manager.started = true;
                        if (manager.stateMap.containsKey(firstState)) {
                            manager.currentState = manager.stateMap.get(manager.currentStateName);
                            manager.currentState.enter();
                        } else {
                            FrameworkLog.log("b", "Start " + firstState + " failed which is not found");
                        }
                    }
                } finally {
                    manager.lock.unlock();
                }
            }
        }
        // Set even when processHolder is null and nothing was loaded, so later calls and lifecycle
        // hooks treat the framework as initialised.
        this.frameworkInited = true;
    }
}
