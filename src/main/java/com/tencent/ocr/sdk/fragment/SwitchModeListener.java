package com.tencent.ocr.sdk.fragment;

import android.content.DialogInterface;
import android.view.View;

/**
 * "切换模式": capture by hand from now on, with the take-picture button.
 */
public class SwitchModeListener implements DialogInterface.OnClickListener {
    public final OcrBaseFragment fragment;

    public SwitchModeListener(OcrBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This only shows the button. Unlike the cancel button's listener, it does not reset the
        // state machine.
        fragment.takePictureButton.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }
}
