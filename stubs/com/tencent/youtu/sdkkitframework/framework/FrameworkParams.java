// Stand-in for the detection state machine SDK (not the real SDK): start parameters.
package com.tencent.youtu.sdkkitframework.framework;

import android.content.Context;

public class FrameworkParams {
    public Context context;
}
