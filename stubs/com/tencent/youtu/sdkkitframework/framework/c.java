// Stand-in for the detection state machine SDK (not the real SDK): state names by type.
package com.tencent.youtu.sdkkitframework.framework;

import com.tencent.youtu.sdkkitframework.ocr.OcrAutoDetectState;
import com.tencent.youtu.sdkkitframework.ocr.OcrManualDetectState;

public class c {
    public enum b {
        OCR_AUTO_DETECT_STATE,
        OCR_MANUAL_DETECT_STATE
    }

    public static String a(b type) {
        return type == b.OCR_AUTO_DETECT_STATE
                ? OcrAutoDetectState.class.getName()
                : OcrManualDetectState.class.getName();
    }
}
