package app.navi.dispatch;

/**
 * Error object of message 52 with arg1 602.
 */
public final class ErrorDetail {
}
