package app.navi.dispatch;

import android.util.Log;

/**
 * Last-resort error report: the failure is only logged.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /**
     * className is the log tag, and the stack trace of t is logged with the message.
     */
    public static void report(final Throwable t, final String className, final String methodName) {
        Log.e(className, methodName + " failed", t);
    }
}
