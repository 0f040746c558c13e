/*
 * Robolectric tests of the NaviEventDispatcher singleton. Listeners are dynamic proxies that
 * record every callback into calls; each message is sent and then the main looper is idled, so
 * delivery has finished before any assertion. tearDown destroys the instance and resets the static
 * flags, so each test starts with a fresh dispatcher.
 */
package app.navi.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.ae.pos.LocParallelRoads;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaviEventDispatcherTest {
    /**
     * One entry per callback, in delivery order, prefixed "off-main " when the callback ran off
     * the main looper; expected entries carry no prefix, so they also assert main-thread delivery.
     */
    private final List<String> calls = new ArrayList<>();
    private NaviEventDispatcher d;

    @Before
    public void setUp() {
        d = NaviEventDispatcher.getInstance();
    }

    @After
    public void tearDown() {
        d.destroy();
        // These flags are static and would carry over into later tests if they were not reset.
        NaviFlags.restrictTextListeners = false;
        NaviFlags.restrictionLifted = false;
    }

    /**
     * A listener of the given kinds recording "tag:method[args]" per callback; "boom" also throws,
     * and "leave" removes itself as a navi listener.
     */
    @SuppressWarnings("unchecked")
    private <T> T listener(final String tag, final Class<?>... kinds) {
        // The proxy implements every kind given. equals and hashCode are answered here as
        // identity, which the dispatcher's duplicate and removal checks rely on, and toString
        // returns the tag.
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), kinds, (proxy, m, args) -> {
            switch (m.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return tag;
                default: break;
            }
            // Arrays.deepToString prints array arguments by content; a call without arguments gets
            // no brackets, as in "a:hideCross".
            calls.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + tag + ":" + m.getName()
                    + (args == null ? "" : Arrays.deepToString(args)));
            // It throws after recording, so the record still shows that the call arrived.
            if (tag.equals("boom")) {
                throw new IllegalStateException(tag);
            }
            if (tag.equals("leave")) {
                // The listener removes itself while the dispatcher is still delivering to its
                // list.
                d.removeNaviListener((AMapNaviListener) proxy);
            }
            return null;
        });
    }

    private void send(final Message message) {
        d.sendMessage(message);
        // Idling runs everything queued on the main looper, so every callback has run by the time
        // send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(final int what, final Object obj) {
        send(d.obtainMessage(what, obj));
    }

    @Test
    public void messagePostedFromAnotherThreadReachesListenerOnMainThread() throws Exception {
        d.addNaviListener(listener("a", AMapNaviListener.class));
        final NaviInfo info = new NaviInfo();
        // The message is sent from a plain thread, and join makes sure it is queued before the
        // looper is idled; code 1 maps to onNaviInfoUpdate.
        final Thread poster = new Thread(() -> d.sendMessage(d.obtainMessage(1, info)));
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a:onNaviInfoUpdate[" + info + "]"), calls);
    }

    @Test
    public void endStateAndPayloadMessagesReachTheirCallbacks() {
        d.addNaviListener(listener("a", AMapNaviListener.class));
        // Code 9 is an end state: 2 ends emulated navigation and 1 is arrival, while 5 reaches no
        // callback, since three sends yield only two entries.
        send(9, 2);
        send(9, 1);
        send(9, 5);
        final byte[] background = {1};
        final byte[] recommended = {2};
        final AMapLaneInfo[] lanes = {new AMapLaneInfo()};
        // Code 4's payload order (background, recommended, lanes) is rearranged into
        // showLaneInfo(lanes, background, recommended).
        send(4, new MessagePayload(background, recommended, lanes));
        final AMapNaviCameraInfo start = new AMapNaviCameraInfo();
        final AMapNaviCameraInfo end = new AMapNaviCameraInfo();
        send(37, new MessagePayload(start, end, "3"));
        assertEquals(List.of("a:onEndEmulatorNavi", "a:onArriveDestination",
                "a:showLaneInfo" + Arrays.deepToString(new Object[] {lanes, background, recommended}),
                "a:updateIntervalCameraInfo[" + start + ", " + end + ", 3]"), calls);
    }

    @Test
    public void restrictedTextReachesOnlyExtendedListeners() {
        d.addNaviListener(listener("p", AMapNaviListener.class));
        d.addNaviListener(listener("e", ExtendedNaviListener.class));
        final List<String> all = List.of("p:onGetNavigationText[go]", "p:onGetNavigationText[7, go]",
                "e:onGetNavigationText[go]", "e:onGetNavigationText[7, go]");
        // Code 17 carries a number in arg1 and the text in obj; with no flag set, each listener
        // gets both the text-only and the number-and-text call.
        send(d.obtainMessage(17, 7, 0, "go"));
        assertEquals(all, calls);
        calls.clear();
        // With only restrictTextListeners set, just the extended listener hears the text, and only
        // in the two-argument form.
        NaviFlags.restrictTextListeners = true;
        send(d.obtainMessage(17, 7, 0, "go"));
        assertEquals(List.of("e:onGetNavigationText[7, go]"), calls);
        calls.clear();
        // restrictionLifted wins over restrictTextListeners, which is still true here, so every
        // listener gets the text again.
        NaviFlags.restrictionLifted = true;
        send(d.obtainMessage(17, 7, 0, "go"));
        assertEquals(all, calls);
    }

    @Test
    public void signalOtherThanStrongIsWeak() {
        d.addNaviListener(listener("m", MyNaviListener.class));
        d.addNaviListener(listener("p", AMapNaviListener.class));
        final int strong = SignalStrength.STRONG.value();
        // Code 36: only the MyNaviListener kind gets the raw value, and every listener gets
        // onGpsSignalWeak. The value strong + 1 counts as weak, so any value other than STRONG is
        // weak.
        send(36, strong);
        send(36, strong + 1);
        assertEquals(List.of("m:onUpdateGpsSignalStrength[" + strong + "]", "m:onGpsSignalWeak[false]",
                "p:onGpsSignalWeak[false]", "m:onUpdateGpsSignalStrength[" + (strong + 1) + "]",
                "m:onGpsSignalWeak[true]", "p:onGpsSignalWeak[true]"), calls);
    }

    @Test
    public void parallelRoadReachesBothListenerKinds() {
        final AMapNaviParallelRoadStatus[] got = new AMapNaviParallelRoadStatus[1];
        d.addNaviListener(listener("a", AMapNaviListener.class));
        d.addParallelRoadListener(status -> got[0] = status);
        final LocParallelRoads roads = new LocParallelRoads();
        roads.nFlag = 1;
        roads.hwFlag = 2;
        // The navi listener gets nFlag alone (1); the parallel-road listener gets status 0, the
        // parallel flag 1 from nFlag and the elevated flag 2 from hwFlag.
        send(6, roads);
        assertEquals(List.of("a:notifyParallelRoad[1]"), calls);
        assertEquals(List.of(0, 1, 2), List.of(got[0].getStatus(), got[0].getmParallelRoadStatusFlag(),
                got[0].getmElevatedRoadStatusFlag()));
    }

    @Test
    public void routeResultListOnlyForCode1000() {
        final RouteResultCallback callback = (list, code) -> calls.add(code + ":" + list);
        final ArrayList<Parcelable> result = new ArrayList<>(List.of(new Bundle()));
        for (final int code : new int[] {1000, 7}) {
            // Code 51 carries the result code in arg1, the callback in obj and the list in the
            // data under "result"; only code 1000 passes the list on, and 7 gives null.
            final Message message = d.obtainMessage(51, code, 0, callback);
            message.getData().putParcelableArrayList("result", result);
            send(message);
        }
        assertEquals(List.of("1000:" + result, "7:null"), calls);
    }

    @Test
    public void failingListenerDoesNotStopTheNext() {
        d.addNaviListener(listener("boom", AMapNaviListener.class));
        d.addNaviListener(listener("a", AMapNaviListener.class));
        // Code 3 is hideCross; boom's exception does not escape send, and a still gets the call.
        send(3, null);
        assertEquals(List.of("boom:hideCross", "a:hideCross"), calls);
    }

    @Test
    public void listenerRemovingItselfInItsCallbackDoesNotStopTheNext() {
        d.addNaviListener(listener("leave", AMapNaviListener.class));
        d.addNaviListener(listener("a", AMapNaviListener.class));
        // The first message reaches leave, which removes itself, and still reaches a; the second
        // message reaches only a.
        send(9, 1);
        send(9, 1);
        assertEquals(List.of("leave:onArriveDestination", "a:onArriveDestination", "a:onArriveDestination"), calls);
    }

    @Test
    public void nullAndDuplicateListenersAreIgnoredAndRemovalStopsDelivery() {
        final AMapNaviListener a = listener("a", AMapNaviListener.class);
        d.addNaviListener(a);
        // Adding the same listener a second time is ignored, so hideCross is recorded only once.
        d.addNaviListener(a);
        d.addNaviListener(null);
        d.addParallelRoadListener(null);
        d.addAimlessModeListener(null);
        final PrintStream err = System.err;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is captured to check that the null listeners print nothing, code 64 included;
        // finally restores it even if a send throws.
        System.setErr(new PrintStream(printed));
        try {
            send(3, null);
            send(6, new LocParallelRoads());
            send(64, null);
        } finally {
            System.setErr(err);
        }
        assertEquals("", printed.toString());
        d.removeNaviListener(a);
        send(3, null);
        // A default LocParallelRoads has nFlag 0, and after removal the last hideCross is not
        // recorded.
        assertEquals(List.of("a:hideCross", "a:notifyParallelRoad[0]"), calls);
    }

    @Test
    public void destroyDropsListenersAndQueuedMessages() {
        d.addNaviListener(listener("a", AMapNaviListener.class));
        // The message is queued without idling, so destroy has to drop it before it can run.
        d.sendMessage(d.obtainMessage(51, 7, 0, (RouteResultCallback) (list, code) -> calls.add("queued")));
        d.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        send(3, null);
        assertEquals(List.of(), calls);
        final NaviEventDispatcher old = d;
        // Reassigned so that tearDown destroys the new instance.
        d = NaviEventDispatcher.getInstance();
        assertNotSame(old, d);
    }
}
