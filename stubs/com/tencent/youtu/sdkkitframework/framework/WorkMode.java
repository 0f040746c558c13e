// Stand-in for the detection state machine SDK (not the real SDK): work modes by code.
package com.tencent.youtu.sdkkitframework.framework;

import java.util.HashMap;

public enum WorkMode {
    YT_FW_UNKNOWN(0),
    YT_FW_OCR_TYPE(1);

    public static final HashMap<Integer, WorkMode> codeMap = new HashMap<>();

    static {
        for (WorkMode mode : values()) {
            codeMap.put(mode.code, mode);
        }
    }

    public final int code;

    WorkMode(int code) {
        this.code = code;
    }
}
