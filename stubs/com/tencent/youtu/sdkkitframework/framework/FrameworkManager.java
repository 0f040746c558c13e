// Stand-in for the detection state machine SDK (not the real SDK): resets the running pipeline.
package com.tencent.youtu.sdkkitframework.framework;

public class FrameworkManager {
    private static final FrameworkManager INSTANCE = new FrameworkManager();

    public static FrameworkManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        FsmManager manager = FsmManager.getInstance();
        manager.lock.lock();
        try {
            if (manager.started) {
                for (YtFSMBaseState state : manager.stateMap.values()) {
                    state.reset();
                }
                manager.transitNow(c.a(c.b.OCR_AUTO_DETECT_STATE));
            }
        } finally {
            manager.lock.unlock();
        }
    }
}
