// Stand-in for the detection state machine SDK (not the real SDK): states, listener and frames.
package com.tencent.youtu.sdkkitframework.framework;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class FsmManager {
    public interface FrameListener {
        void onFrame(byte[] nv21, int width, int height);
    }

    public static FsmManager instance;

    public final ReentrantLock lock = new ReentrantLock();
    public final HashMap<String, YtFSMBaseState> stateMap = new HashMap<>();
    public boolean started;
    public f.a stateListener;
    public FrameworkParams frameworkParams;
    public String currentStateName;
    public YtFSMBaseState currentState;
    private FrameListener frameListener;

    public static synchronized FsmManager getInstance() {
        if (instance == null) {
            instance = new FsmManager();
        }
        return instance;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public YtFSMBaseState a(String name) {
        return stateMap.get(name);
    }

    public void a(Runnable task) {
        task.run();
    }

    public void handleFrame(byte[] nv21, int width, int height) {
        lock.lock();
        try {
            if (started && currentState != null) {
                if (frameListener != null) {
                    frameListener.onFrame(nv21, width, height);
                }
                currentState.update(nv21, width, height);
            }
        } finally {
            lock.unlock();
        }
    }

    public void transitNow(String name) {
        lock.lock();
        try {
            YtFSMBaseState state = stateMap.get(name);
            if (state == null) {
                return;
            }
            currentStateName = name;
            currentState = state;
            state.enter();
        } finally {
            lock.unlock();
        }
    }
}
