package app.navi.dispatch;

import android.os.Parcelable;

import java.util.List;

/**
 * Callback carried in message 51's obj. code is the message's arg1; only for 1000 is result the
 * "result" list of the message data, otherwise it is null.
 */
public interface RouteResultCallback {
    /**
     * result is null for any code but 1000, so check code first.
     */
    void onResult(List<? extends Parcelable> result, int code);
}
