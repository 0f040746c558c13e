/*
 * Thin wrapper over android.util.Log: i logs at info level, and d and log both log at debug level;
 * LoggerHolder.instance is created when LoggerHolder is first used.
 */
package com.tencent.ocr.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, one shared instance.
 */
public class Logger {

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static class LoggerHolder {
        public static final Logger instance = new Logger();
    }
}
