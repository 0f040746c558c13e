// Stand-in for the detection state machine SDK (not the real SDK): log helper.
package com.tencent.youtu.sdkkitframework.common;

public class FrameworkLog {
    public static void log(String tag, String msg) {
        System.out.println("[" + tag + "] " + msg);
    }
}
