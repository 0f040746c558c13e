package app.navi.dispatch;

import android.os.Handler;

/**
 * Hop-by-hop ping trace of one host. start() runs one PingTask per step, TTL 1 to MAX_TTL, each
 * one `ping -c 1 -t TTL host`; every hop goes to the caller's Handler as a message whose obj is
 * the hop line (PingResult.toString), and is appended to log. After the hop where the target
 * answers, or else after the step with TTL MAX_TTL, the Handler gets "\u7ed3\u675f" ("end"). A
 * blank host or one starting with "-" runs no ping, and one that does not resolve gets no output
 * from it: that step reports an empty hop and the chain stops. One trace per monitor: cancel() is
 * final.
 */
public final class PingMonitor {
    /**
     * The TTL of the last step. It is also PingTask's maxTtl, the step whose latency is read from
     * the reply's "time=" when it has one: the last step, since earlier hops answer "Time to live
     * exceeded" with no time=.
     */
    static final int MAX_TTL = 20;
    /** Target address read from the PING header on the first hop. */
    static volatile String resolvedIp = "";
    /** TTL of the current step, which is also its hop number. */
    volatile int count;
    /** Time in ms from launching the current step's ping to its "From"/"from" line. */
    volatile float latency;
    /** The last hop. */
    volatile PingResult result;
    /**
     * Never cleared, so once set every later step sees it.
     */
    volatile boolean cancelled;
    final Handler handler;
    /** Every hop line, in order. */
    public final StringBuffer log = new StringBuffer();

    /**
     * @param handler gets each hop line and the end message as Message.obj (a String)
     */
    public PingMonitor(final Handler handler) {
        this.handler = handler;
    }

    /** Starts the trace of host at TTL 1. */
    public void start(final String host) {
        // count is the TTL of the step being run, so it must be 1 before the first task starts.
        this.count = 1;
        new PingTask(this, MAX_TTL, host).execute();
    }

    /** Stops the chain: the running step still reports its hop, but no further step starts. */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * The address of the first "From"/"from" line of ping's output (inside parentheses when the
     * line names the host, as in "from localhost (127.0.0.1): ..."), else "" (a hop that did not
     * answer, which is then never taken for the target).
     */
    static String extractAddress(final String output) {
        if (output == null) {
            return "";
        }
        final String[] lines = output.split("\n");
        for (final String line : lines) {
            int at = line.indexOf("From");
            if (at < 0) {
                at = line.indexOf("from");
            }
            if (at < 0) {
                continue;
            }
            final String rest = line.substring(at + 4).trim();
            int end = 0;
            while (end < rest.length() && rest.charAt(end) != ' ' && rest.charAt(end) != ':') {
                end++;
            }
            final String after = rest.substring(end);
            if (after.startsWith(" (") && after.indexOf(')') > 0) {
                return after.substring(2, after.indexOf(')'));
            }
            return rest.substring(0, end);
        }
        // A hop with no From/from line, such as one that timed out.
        return "";
    }
}
