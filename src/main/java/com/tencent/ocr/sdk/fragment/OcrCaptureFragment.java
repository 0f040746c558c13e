package com.tencent.ocr.sdk.fragment;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import camera.preview.core.holder.config.CameraParams;

import com.tencent.ocr.sdk.R;

/**
 * The card-capture screen: camera preview, card mask, flash, album and take-picture buttons.
 */
public class OcrCaptureFragment extends OcrBaseFragment {

    @Override
    public void initViews() {
        View root = inflateView(R.layout.txy_ocr_capture_layout);
        surfaceView = root.findViewById(R.id.txy_surface_view);
        maskView = root.findViewById(R.id.txy_mask_view);
        flashButton = root.findViewById(R.id.txy_flash_button);
        selectImageButton = root.findViewById(R.id.txy_select_image_button);
        takePictureButton = root.findViewById(R.id.txy_take_picture_button);
    }

    @Override
    public CameraParams getCameraConfig() {
        return new CameraParams();
    }

    /**
     * Preview frames come as NV21, and the mask maps its frame into their size.
     */
    @Override
    public void prepareCamera() {
        Camera camera = cameraHolder.getCamera();
        // With no camera open there is nothing to set, and the mask keeps the preview size it had.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // Read after setParameters, so the mask maps its frame into the size these parameters
        // hold.
        Camera.Size size = parameters.getPreviewSize();
        maskView.setPreviewSize(size.width, size.height);
    }

    /**
     * Cuts the NV21 frame to the mask's preview rectangle: its rows of Y, then its rows of the
     * interleaved V and U at half height.
     */
    @Override
    public byte[] adjustPreviewData(byte[] imgBytes, Camera.Size sizeData) {
        Rect rect = maskView.getPreViewRect();
        int width = rect.width();
        int height = rect.height();
        // NV21 is a full Y plane followed by interleaved V and U at half height. For example, a
        // 400x300 rectangle gives 120000 + 60000 = 180000 bytes.
        byte[] out = new byte[width * height * 3 / 2];
        for (int row = 0; row < height; row++) {
            System.arraycopy(imgBytes, (rect.top + row) * sizeData.width + rect.left, out, row * width, width);
        }
        // The chroma plane starts after the whole frame's Y plane. For that reason all offsets use
        // the frame width, not the rectangle's.
        int chroma = sizeData.width * sizeData.height;
        for (int row = 0; row < height / 2; row++) {
            // One chroma row serves two Y rows, hence rect.top / 2. Width bytes of interleaved V
            // and U cover width pixels.
            System.arraycopy(imgBytes, chroma + (rect.top / 2 + row) * sizeData.width + rect.left,
                    out, width * height + row * width, width);
        }
        return out;
    }

    /**
     * The camera's buttons work only while the camera is not released.
     */
    @Override
    public void updateCameraState(boolean released) {
        // Both buttons need a camera, so they are turned off together on release and back on
        // together.
        flashButton.setEnabled(!released);
        takePictureButton.setEnabled(!released);
    }
}
