/*
 * Robolectric tests of PingMonitor, which traces hops to a host in background work and reports
 * each line as a Message to a main-looper Handler; here the handler appends every message's string
 * to lines. runUntil keeps idling the main looper while that work runs, and a further half-second
 * run catches any late lines before sizes are checked.
 */
package app.navi.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Traces only 127.0.0.1 with the system ping; the unknown host is a .invalid name. */
@RunWith(RobolectricTestRunner.class)
public class PingMonitorTest {
    /**
     * The last line the monitor posts once the trace ends, compared as one whole line.
     */
    private static final String END = "\u7ed3\u675f";
    private final List<String> lines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message message) {
            lines.add((String) message.obj);
        }
    };

    /** Runs the main looper until the condition holds or the time is up. */
    private void runUntil(final BooleanSupplier condition, final long millis) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + millis;
        // Stops at the deadline or after 3000 rounds of idling plus a 20 ms sleep, and returns
        // without failing, so the assertions after it catch a timeout.
        for (int i = 0; i < 3000 && System.currentTimeMillis() < deadline; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void tracesToTheTargetThenEnds() throws Exception {
        final PingMonitor monitor = new PingMonitor(handler);
        monitor.start("127.0.0.1");
        runUntil(() -> lines.contains(END), 10_000);
        // The condition is never true, so this only runs the looper for about 500 ms.
        runUntil(() -> false, 500);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("1  127.0.0.1  "));
        assertEquals(END, lines.get(1));
        // log holds the hop lines but not the END line.
        assertEquals(lines.get(0), monitor.log.toString());
    }

    @Test
    public void refusedOrUnknownHostReportsAnEmptyHopAndStops() throws Exception {
        // A blank host, a host starting with a dash and an unresolvable name each give one hop
        // line with no address and 0.0 ms, and count stays 1, so no further hop is tried.
        for (final String host : new String[] {" ", "-x", "no-such-host.invalid"}) {
            lines.clear();
            final PingMonitor monitor = new PingMonitor(handler);
            monitor.start(host);
            runUntil(() -> !lines.isEmpty(), 10_000);
            runUntil(() -> false, 500);
            assertEquals(host, List.of("1    0.0 ms\n"), lines);
            assertEquals(1, monitor.count);
        }
    }

    @Test
    public void lastStepWithoutATimeStillReportsItsHop() throws Exception {
        final PingMonitor monitor = new PingMonitor(handler);
        // With count at MAX_TTL this task is the last step; the expected "20" shows MAX_TTL is 20,
        // and the hop is still reported without a time.
        monitor.count = PingMonitor.MAX_TTL;
        new PingTask(monitor, PingMonitor.MAX_TTL, "no-such-host.invalid").execute();
        runUntil(() -> !lines.isEmpty(), 10_000);
        assertEquals(List.of("20    0.0 ms\n"), lines);
    }

    @Test
    public void cancelStopsTheChain() throws Exception {
        final PingMonitor monitor = new PingMonitor(handler);
        monitor.start("127.0.0.1");
        // Cancelling straight after start still lets the first hop through, but no END follows and
        // count stays 1.
        monitor.cancel();
        runUntil(() -> !lines.isEmpty(), 10_000);
        runUntil(() -> false, 500);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("1  127.0.0.1  "));
        assertEquals(1, monitor.count);
    }
}
