package app.navi.dispatch;

/**
 * Error object of message 52 with arg1 600.
 */
public final class ErrorInfo {
}
