/*
 * Helpers for the capture screen: a card type's display name, the upload of an image to the
 * recognition service, optional debug logging, the two-button tip dialog and event logging.
 * requestOcr reads SdkConfig on the calling thread, sends the request on the shared task thread
 * and posts the outcome back through a main-looper Handler.
 */
package support.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkConfig;
import com.tencent.ocr.sdk.common.SdkConfig.SdkSingletonHolder;
import com.tencent.ocr.sdk.fragment.CameraStateListener;
import com.tencent.ocr.sdk.fragment.CancelListener;
import com.tencent.ocr.sdk.fragment.SwitchModeListener;
import com.tencent.ocr.sdk.net.NetworkClient;
import com.tencent.ocr.sdk.net.OcrResponseCallback;
import com.tencent.ocr.sdk.utils.Logger.LoggerHolder;
import com.tencent.ocr.sdk.utils.TaskExecutorHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class CommonUtils {
    /**
     * Where the crop writes its image from API 30 on.
     */
    public static Uri cropImageUri;

    /**
     * The display name of an OCR type string, "" when it is unknown.
     */
    public static String getCardName(Context context, String ocrType) {
        // Holds a string resource id; for example "vin" gives R.string.txy_card_vin, but "VIN"
        // falls to default because matching is case-sensitive.
        int name;
        // A switch on a null String throws NullPointerException, so null is mapped to "" and lands
        // in default.
        switch (ocrType == null ? "" : ocrType) {
            case "id_card":
                name = R.string.txy_card_id_card;
                break;
            case "car_card":
                name = R.string.txy_card_car_card;
                break;
            case "vin":
                name = R.string.txy_card_vin;
                break;
            case "driver_license":
                name = R.string.txy_card_driver_license;
                break;
            case "vehicle_license":
                name = R.string.txy_card_vehicle_license;
                break;
            default:
                return "";
        }
        return context.getString(name);
    }

    /**
     * Posts the image, off the main thread, to the recognition service that SdkConfig names, and
     * hands the body or the failure to an OcrResponseCallback on the main thread.
     */
    public static void requestOcr(String imageBase64, NetworkClient networkClient) {
        // The URL and type are read when the method is called, so a later config change does not
        // affect an upload that is already queued.
        SdkConfig config = SdkSingletonHolder.instance;
        String serviceUrl = config.serviceUrl;
        OcrType ocrType = config.ocrType;
        OcrResponseCallback callback = new OcrResponseCallback(networkClient);
        // Both outcomes are posted through this Handler, so the callback runs on the main thread
        // whatever thread called requestOcr.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The executor has one thread, so uploads run one at a time, in call order, behind any
        // other queued SDK work.
        TaskExecutorHolder.instance.execute(() -> {
            try {
                JSONObject request = new JSONObject();
                request.put("ImageBase64", imageBase64);
                // With no type set, only ImageBase64 is sent; otherwise OcrType is the enum
                // constant's name.
                if (ocrType != null) {
                    request.put("OcrType", ocrType.name());
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
                connection.setRequestMethod("POST");
                // 10 s to connect and 30 s to read; a timeout throws and ends in onFailure.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Closing the stream completes the request body before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Any status but 200 fails, other 2xx codes included; for example 404 reaches
                // onFailure as "HTTP 404".
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                String text = body.toString(StandardCharsets.UTF_8.name());
                mainHandler.post(() -> callback.onSuccess(text));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onFailure(String.valueOf(e.getMessage())));
            }
        });
    }

    public static void logWithListener(boolean enabled, String tag, String msg, CameraStateListener listener) {
        // Logs at debug level only when enabled is true; otherwise nothing happens.
        if (enabled) {
            LoggerHolder.instance.d(tag, msg);
        }
    }

    /**
     * A dialog with a title, a message and two buttons.
     */
    public static Dialog createTipDialog(Activity activity, String title, String message, String leftText,
                                         String rightText, boolean isHorizontal,
                                         SwitchModeListener leftListener, CancelListener rightListener) {
        // The left text goes on the positive button and the right text on the negative one;
        // because the dialog is not cancelable, back presses and outside touches leave it open
        // until a button is pressed.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(leftText, leftListener)
                .setNegativeButton(rightText, rightListener)
                .setCancelable(false)
                .create();
    }

    /**
     * There is no event service: the event is logged.
     */
    public static void reportEvent(String event, String detail, String extra) {
        // The three parts are joined with single spaces, and a null part prints as "null".
        LoggerHolder.instance.i("ReportEvent", event + " " + detail + " " + extra);
    }
}
