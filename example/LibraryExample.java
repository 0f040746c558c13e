/*
 * Runs the capture screen, the navigation dispatcher and the ping monitor under Robolectric and
 * prints what each reports back. A local recognition service is started first, and openScreen puts
 * its URL into the shared SdkConfig, so every capture scenario posts to it. openScreen also
 * replaces the host activity and fragment fields, so each scenario gets a fresh screen. Navigation
 * messages are only queued until the main looper is idled. The ping trace is pumped the same way
 * until its end message arrives or the loop gives up.
 */
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import app.navi.dispatch.NaviEventDispatcher;
import app.navi.dispatch.PingMonitor;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.NaviInfo;
import com.tencent.ocr.sdk.DeviceHost;
import com.tencent.ocr.sdk.ShadowNativeYuvImage;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkConfig;
import com.tencent.ocr.sdk.common.SdkConfig.SdkSingletonHolder;
import com.tencent.ocr.sdk.fragment.OcrCaptureFragment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import ocr.service.LocalOcrService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * The libraries as an app uses them, with Robolectric as the device: the capture screen in a host
 * activity (auto capture, manual capture, an answer the service refuses), navigation events and a
 * ping trace of 127.0.0.1. It prints what comes back and checks nothing.
 * Run: mvn -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeYuvImage.class)
public class LibraryExample {
    /**
     * The activity showing the current fragment. openScreen tears down the previous one before
     * replacing it, and run tears down the last one itself.
     */
    private ActivityController<FragmentActivity> host;
    private OcrCaptureFragment fragment;

    @Test
    public void run() throws Exception {
        // CameraInfo's facing field starts at 0, the back-facing value, so this registers a back
        // camera at id 0 for the shadowed camera to use.
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        // service.url() is the address openScreen stores in config.serviceUrl for every screen
        // below.
        LocalOcrService service = LocalOcrService.start(0);
        System.out.println("recognition service stand-in at " + service.url());

        System.out.println("== auto capture");
        // Mode 1 is auto detection, so the single preview frame sent next is what the screen works
        // on without a button press.
        openScreen(service, 1);
        DeviceHost.sendPreviewFrame(fragment);

        System.out.println("== manual capture");
        openScreen(service, 0);
        // In manual mode 0 the button is clicked first, so the picture is already requested when
        // the preview frame arrives.
        fragment.takePictureButton.performClick();
        DeviceHost.sendPreviewFrame(fragment);

        System.out.println("== an image the service can't read");
        openScreen(service, 0);
        // Sends a base64 string that is not an image straight through the fragment's network
        // client, bypassing the camera. settle lets the answer reach the listener set in
        // openScreen.
        support.common.util.CommonUtils.requestOcr("bm90IGFuIGltYWdl", fragment.networkClient);
        DeviceHost.settle(fragment);
        // openScreen is not called again, so the last screen is torn down here, before its service
        // stops.
        host.pause().stop().destroy();
        service.stop();

        System.out.println("== navigation events");
        // A dynamic proxy implements every listener method. equals and hashCode use identity so
        // the dispatcher can hold and compare it, and every other call is printed with its
        // arguments, or "()" when there are none.
        AMapNaviListener listener = (AMapNaviListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AMapNaviListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    System.out.println("listener got " + method.getName()
                            + (args == null ? "()" : Arrays.toString(args)));
                    return null;
                });
        NaviEventDispatcher dispatcher = NaviEventDispatcher.getInstance();
        dispatcher.addNaviListener(listener);
        dispatcher.sendMessage(dispatcher.obtainMessage(1, new NaviInfo()));
        // Message 17 is navigation text. It reaches this plain, non-extended listener because both
        // NaviFlags switches start false.
        dispatcher.sendMessage(dispatcher.obtainMessage(17, 2, 0, "前方路口左转"));
        dispatcher.sendMessage(dispatcher.obtainMessage(9, 1));
        // The sendMessage calls only queued the messages; idling the main looper delivers them to
        // the listener.
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.destroy();

        System.out.println("== ping trace of 127.0.0.1");
        // A one-element array, because the anonymous Handler cannot assign a captured local
        // variable.
        boolean[] ended = new boolean[1];
        PingMonitor monitor = new PingMonitor(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                System.out.print(message.obj);
                // Compared with the end message PingMonitor sends after its last hop.
                ended[0] = "\u7ed3\u675f".equals(message.obj);
            }
        });
        monitor.start("127.0.0.1");
        // At most 3000 rounds of 20 ms, about 60 s in all. Each round idles the main looper so the
        // monitor's hop messages are delivered, then sleeps to give the ping steps time to run.
        for (int i = 0; i < 3000 && !ended[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Hop lines end in a newline but the end message does not, so this finishes the printed
        // line.
        System.out.println();
    }

    /**
     * Fills the shared SdkConfig before the fragment is created. Card type is 0, and the 5000 ms
     * timeout only matters in mode 2.
     */
    private void openScreen(LocalOcrService service, int modeType) {
        SdkConfig config = SdkSingletonHolder.instance;
        config.context = RuntimeEnvironment.getApplication();
        config.modeConfigHolder.modeConfig = new SdkConfig.ModeConfig(modeType, "id_card", 0, 5000);
        config.ocrType = OcrType.IDCardOCR_FRONT;
        config.serviceUrl = service.url();
        config.resultListener = new ISDKKitResultListener() {
            @Override
            public void onProcessSucceed(String response, String image, String requestId) {
                System.out.println("succeeded: " + response + " (image " + image.length() + " base64 chars)");
            }

            @Override
            public void onProcessFailed(String code, String message, String requestId) {
                System.out.println("failed: " + code + " " + message + " " + requestId);
            }
        };
        if (host != null) {
            host.pause().stop().destroy();
        }
        fragment = new OcrCaptureFragment();
        host = DeviceHost.show(fragment);
        // The tips and camera state are printed before and after createSurface, so the output
        // shows what creating the surface changed.
        System.out.println("tips: " + fragment.maskView.maskTips);
        DeviceHost.createSurface(fragment);
        System.out.println("camera previewing: " + shadowOf(fragment.cameraHolder.getCamera()).isPreviewing()
                + ", tips: " + fragment.maskView.maskTips);
    }
}
