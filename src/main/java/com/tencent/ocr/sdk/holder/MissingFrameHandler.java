package com.tencent.ocr.sdk.holder;

import java.util.HashMap;

/**
 * Ends the capture as a failed process when the state machine has no frame to upload.
 */
public class MissingFrameHandler implements Runnable {

    public final ProcessHolder holder;

    public MissingFrameHandler(ProcessHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        HashMap<String, Object> event = new HashMap<>();
        event.put("process_action", "failed");
        event.put("error_code", -1);
        event.put("message", "no best frame");
        // Sent through the same path as any failed event, so the screen ends the way it does for
        // other failures.
        new UiActionHandler(holder, event).run();
    }
}
