// Stand-in for the detection state machine SDK (not the real SDK): a posted framework reset.
package com.tencent.youtu.sdkkitframework.framework;

public class ResetRunnable implements Runnable {
    private final FrameworkManager manager;

    public ResetRunnable(FrameworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.reset();
    }
}
