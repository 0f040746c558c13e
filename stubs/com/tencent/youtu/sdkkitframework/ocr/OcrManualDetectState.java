// Stand-in for the detection state machine SDK (not the real SDK): the manual-detect state.
package com.tencent.youtu.sdkkitframework.ocr;

import com.tencent.youtu.sdkkitframework.framework.YtFSMBaseState;
import java.util.HashMap;
import java.util.Map;

public class OcrManualDetectState extends YtFSMBaseState {
    @Override
    public void enter() {
        sendFSMEvent(new HashMap<>(Map.of("ui_action", "ocr_start_manual_mode",
                "ui_tips", "ocr_switch_to_manual")));
    }
}
