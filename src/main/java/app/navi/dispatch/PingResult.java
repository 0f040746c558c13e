package app.navi.dispatch;

/**
 * One hop of a ping trace. host is the hop's address (compared with PingMonitor.resolvedIp to see
 * whether the target was reached), name its host name when known, latency the time in ms.
 */
public final class PingResult {
    /**
     * The monitor whose trace this hop belongs to.
     */
    final PingMonitor owner;
    public final int hop;
    public final String name;
    public final String host;
    public final float latency;

    public PingResult(final PingMonitor owner, final int hop, final String name, final String host, final float latency) {
        this.owner = owner;
        this.hop = hop;
        this.name = name;
        this.host = host;
        this.latency = latency;
    }

    /**
     * The line the caller's Handler and the log get, e.g. "3  127.0.0.1  0.035 ms\n", or with a
     * name, "3  localhost (127.0.0.1)  0.035 ms\n".
     */
    @Override
    public String toString() {
        // A null or empty name prints the address alone.
        final String where = (this.name == null || this.name.isEmpty()) ? this.host : this.name + " (" + this.host + ")";
        // Fields are separated by two spaces. latency prints in Float.toString form, e.g. 0.035f
        // as "0.035".
        return this.hop + "  " + where + "  " + this.latency + " ms\n";
    }
}
