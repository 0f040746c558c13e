package lib.ocr.base.net.http.callback;

/**
 * The answer of an HTTP request: the body, or why there is none.
 */
public interface ResponseCallback {
    void onSuccess(Object response);

    /**
     * The reason as text. No body comes with it.
     */
    void onFailure(String error);
}
