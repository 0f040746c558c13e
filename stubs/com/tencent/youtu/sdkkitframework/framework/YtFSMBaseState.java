// Stand-in for the detection state machine SDK (not the real SDK): base of every state.
package com.tencent.youtu.sdkkitframework.framework;

import java.util.HashMap;
import org.json.JSONObject;

public class YtFSMBaseState {
    protected final HashMap<String, Object> stateData = new HashMap<>();
    protected String stateName;

    public void loadStateWith(String name, JSONObject config) {
        stateName = name;
    }

    public String getStateName() {
        return stateName;
    }

    public void enter() {}

    public void update(byte[] nv21, int width, int height) {}

    public void reset() {}

    public void onPause() {}

    public void unload() {
        stateData.clear();
    }

    public Object getStateDataBy(String key) {
        return stateData.get(key);
    }

    protected void sendFSMEvent(HashMap<String, Object> event) {
        f.a listener = FsmManager.getInstance().stateListener;
        if (listener != null) {
            listener.a(event);
        }
    }
}
