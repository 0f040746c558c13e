/*
 * Runs one hop of a traceroute-style probe by calling the system ping with the shared owner's
 * count as the TTL. doInBackground runs the ping off the main thread, builds a PingResult from the
 * output, stores it on the owner, sends its text through the owner's handler and appends it to the
 * owner's log. onPostExecute then decides the next step. It sends a fixed terminating string when
 * the hop's host equals resolvedIp or the count has reached MAX_TTL. Otherwise it increments the
 * owner's count and starts a new task, so hops run one at a time.
 */
package app.navi.dispatch;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Pings the host once with the owner's current TTL, reports the hop and
 * schedules the next step until the target answers or the TTL limit is reached.
 */
final class PingTask extends AsyncTask {
    final PingMonitor owner;
    private int maxTtl;
    private String host;

    public PingTask(PingMonitor owner, int maxTtl, String host) {
        this.owner = owner;
        this.maxTtl = maxTtl;
        this.host = host;
    }

    private String runPing(final String target) throws IOException {
        // Rejecting a host that starts with a dash keeps it from being read by ping as an option.
        if (target == null || target.trim().isEmpty() || target.trim().startsWith("-")) {
            throw new IOException("invalid host: " + target);
        }
        // The argument array runs ping directly, without a shell. -c 1 sends a single probe, and
        // -t sets the TTL from the owner's current count.
        final String[] command = {"ping", "-c", "1", "-t", String.valueOf(this.owner.count), target.trim()};
        final long nanoTime = System.nanoTime();
        final Process process = Runtime.getRuntime().exec(command);
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String output = "";
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            output = output + line + "\n";
            // Latency runs from just before exec to the latest line containing From or from, so it
            // includes process start-up time. When several lines match, the last one wins.
            if (line.contains("From") || line.contains("from")) {
                this.owner.latency = (System.nanoTime() - nanoTime) / 1000000.0f;
            }
        }
        process.destroy();
        if (output.equals("")) {
            // Empty output (for example a host that does not resolve) ends the chain like a
            // refused host.
            throw new IOException("no output for host: " + target);
        }
        // Only the first hop records resolvedIp, taken as the text between the first '(' and the
        // first ')' of output containing a PING header.
        if (this.owner.count == 1) {
            String substring = "";
            if (output.contains("PING")) {
                substring = output.substring(output.indexOf("(") + 1, output.indexOf(")"));
            }
            PingMonitor.resolvedIp = substring;
        }
        return output;
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        String output = "";
        try {
            // An IOException leaves output empty. onPostExecute then starts no next task and sends
            // no terminating string.
            output = this.runPing(this.host);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        PingResult result;
        // Full packet loss with no TTL-exceeded line means no hop answered, so the latency stored
        // on the owner is reported for this count.
        if (output.contains("100%") && !output.contains("exceed")) {
            result = new PingResult(this.owner, this.owner.count, "", PingMonitor.extractAddress(output), this.owner.latency);
        }
        else {
            float latency;
            // When count equals maxTtl, the time= value is parsed instead. Output without
            // "time=" (no reply, or a TTL-exceeded line) keeps the stored latency.
            if (this.owner.count == this.maxTtl) {
                String time = "";
                if (output.contains("time=")) {
                    final String substring = output.substring(output.indexOf("time=") + 5);
                    // Takes the text after time= up to the next space; for example, "time=12.3 ms"
                    // gives 12.3.
                    time = substring.substring(0, substring.indexOf(" "));
                }
                latency = time.isEmpty() ? this.owner.latency : Float.parseFloat(time);
            }
            else {
                latency = this.owner.latency;
            }
            result = new PingResult(this.owner, this.owner.count, "", PingMonitor.extractAddress(output), latency);
        }
        try {
            InetAddress.getByName(result.host).getHostName();
        }
        catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
        // Stored on the owner so that onPostExecute can compare this hop's host with resolvedIp.
        this.owner.result = result;
        final Message message = Message.obtain();
        message.obj = result.toString();
        this.owner.handler.sendMessage(message);
        this.owner.log.append(result.toString());
        return output;
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final String output = (String) o;
        // A cancelled owner stops the chain with no further task and no message.
        if (this.owner.cancelled) {
            return;
        }
        if (!TextUtils.isEmpty(output)) {
            if (this.owner.result != null) {
                if (this.owner.result.host.equals(PingMonitor.resolvedIp)) {
                    // The hop is the target: the trace has reached it.
                    final Message message = Message.obtain();
                    message.obj = "\u7ed3\u675f";
                    this.owner.handler.sendMessage(message);
                }
                else {
                    // The next task reuses the same owner, so the incremented count becomes its
                    // TTL.
                    if (this.owner.count < PingMonitor.MAX_TTL) {
                        ++this.owner.count;
                        new PingTask(this.owner, this.maxTtl, this.host).execute();
                    }
                    else {
                        final Message message = Message.obtain();
                        message.obj = "\u7ed3\u675f";
                        this.owner.handler.sendMessage(message);
                    }
                }
            }
            else if (this.owner.count < PingMonitor.MAX_TTL) {
                ++this.owner.count;
                new PingTask(this.owner, this.maxTtl, this.host).execute();
            }
            else {
                final Message message = Message.obtain();
                message.obj = "\u7ed3\u675f";
                this.owner.handler.sendMessage(message);
            }
            super.onPostExecute(output);
            return;
        }

    }
}
