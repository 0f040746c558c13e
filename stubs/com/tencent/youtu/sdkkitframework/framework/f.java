// Stand-in for the detection state machine SDK (not the real SDK): the event listener type.
package com.tencent.youtu.sdkkitframework.framework;

import java.util.HashMap;

public class f {
    public interface a {
        void a(HashMap<String, Object> event);
    }
}
