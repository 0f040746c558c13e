// Stand-in for the detection state machine SDK (not the real SDK): auto-detect without detection.
package com.tencent.youtu.sdkkitframework.ocr;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.os.SystemClock;
import com.tencent.youtu.sdkkitframework.framework.FsmManager;
import com.tencent.youtu.sdkkitframework.framework.YtFSMBaseState;
import com.tencent.youtu.sdkkitframework.framework.c;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class OcrAutoDetectState extends YtFSMBaseState {
    private int validCountThreshold = 1;
    private int modeType = 1;
    private long autoTimeoutMs;
    private int frameCount;
    private long enterTime;

    @Override
    public void loadStateWith(String name, JSONObject config) {
        super.loadStateWith(name, config);
        validCountThreshold = config.optInt("valid_count_threshold", 1);
        modeType = config.optInt("mode_type", 1);
        autoTimeoutMs = config.optLong("auto_timeout_ms", 0);
    }

    @Override
    public void enter() {
        reset();
        enterTime = SystemClock.elapsedRealtime();
        sendFSMEvent(new HashMap<>(Map.of("ui_tips", "ocr_no_card")));
        if (modeType == 0) {
            FsmManager.getInstance().transitNow(c.a(c.b.OCR_MANUAL_DETECT_STATE));
        }
    }

    @Override
    public void update(byte[] nv21, int width, int height) {
        if (modeType == 2 && autoTimeoutMs > 0
                && SystemClock.elapsedRealtime() - enterTime >= autoTimeoutMs) {
            FsmManager.getInstance().transitNow(c.a(c.b.OCR_MANUAL_DETECT_STATE));
            return;
        }
        if (frameCount >= validCountThreshold) {
            return;
        }
        frameCount++;
        if (frameCount >= validCountThreshold) {
            stateData.put("best_frame", new YuvImage(nv21, ImageFormat.NV21, width, height, null));
            sendFSMEvent(new HashMap<>(Map.of("ui_action", "network_request")));
        }
    }

    @Override
    public void reset() {
        frameCount = 0;
        stateData.remove("best_frame");
    }

    @Override
    public void unload() {
        super.unload();
        frameCount = 0;
    }
}
