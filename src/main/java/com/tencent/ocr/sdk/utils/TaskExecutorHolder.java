package com.tencent.ocr.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the SDK's work off the main thread (uploads, clean-up), in order.
 */
public class TaskExecutorHolder {
    public static final ExecutorService instance = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ocr-sdk-task");
        // A daemon thread, so a queued or running task does not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });
}
