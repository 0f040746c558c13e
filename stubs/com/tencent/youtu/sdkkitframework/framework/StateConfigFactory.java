// Stand-in for the detection state machine SDK (not the real SDK): state config and pipeline.
package com.tencent.youtu.sdkkitframework.framework;

import com.tencent.youtu.sdkkitframework.common.FrameworkLog;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class StateConfigFactory {
    public static JSONObject buildConfig(WorkMode mode, String frameworkConfig) {
        if (mode != WorkMode.YT_FW_OCR_TYPE || frameworkConfig == null || frameworkConfig.isBlank()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(frameworkConfig);
        } catch (JSONException e) {
            FrameworkLog.log("StateConfigFactory", "bad framework config: " + e.getMessage());
            return new JSONObject();
        }
    }

    public static ArrayList<String> getPipelineStates(WorkMode mode) {
        ArrayList<String> states = new ArrayList<>();
        if (mode == WorkMode.YT_FW_OCR_TYPE) {
            states.add(c.a(c.b.OCR_AUTO_DETECT_STATE));
            states.add(c.a(c.b.OCR_MANUAL_DETECT_STATE));
        }
        return states;
    }
}
