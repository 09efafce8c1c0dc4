package com.renrovan.aics.diagnose.impl.traceroute;

import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.Result;
import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;
import com.renrovan.aics.diagnose.utils.D;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traces the route to a host with the system's ping: one echo request for each TTL from 1 up, until the host answers
 * or maxTTL is reached. Each hop that answers ("Time to live exceeded" from it) is a line of the result; a silent hop
 * is "*". The result succeeds when the host itself answered.
 */
public class TGSTraceroute {
    /**
     * Takes the word after "from" and drops a trailing colon: "From gw icmp_seq=1 Time to live
     * exceeded" gives gw, and "64 bytes from gw: icmp_seq=1" gives gw.
     */
    private static final Pattern FROM = Pattern.compile("(?i)from (\\S+?):?(?:\\s|$)");

    public void startTraceroute(String title, String host, int ttlTimeoutS, int maxTTL, DiagnoseManager manager,
                                OnDiagnoseResultUpdate callback) {
        // The callback runs inside the task handed to manager.execute, exactly once per trace,
        // whether or not an exception occurs.
        manager.execute(() -> {
            // The result starts as failed. Only an echo reply from the host marks it succeeded.
            Result result = new Result().setSucceed(false);
            List<String> hops = new ArrayList<>();
            try {
                // A maxTTL below 1 runs no ping, so the result stays failed with an empty message.
                for (int ttl = 1; ttl <= maxTTL; ttl++) {
                    String output = ping(host, ttl, ttlTimeoutS);
                    Matcher from = FROM.matcher(output);
                    // If the output has no "from", the hop stayed silent within the timeout.
                    String hop = from.find() ? from.group(1) : "*";
                    hops.add(hop);
                    // The TTL suffix keeps each title distinct. A repeated title would overwrite
                    // the earlier hop's line.
                    result.putUiData((title != null ? title : host) + " #" + ttl, hop);
                    // Only an echo reply contains the lowercase "bytes from". A hop that drops the
                    // packet answers with "From ... Time to live exceeded".
                    if (output.contains("bytes from")) {
                        result.setSucceed(true);
                        break;
                    }
                }
                // For example, "gw > * > host".
                result.setMessage(String.join(" > ", hops));
            } catch (Exception e) {
                D.D("Exception trace route." + "e=" + e + " " + host);
                // The hop lines put so far stay, and one more line under the bare title marks the
                // exception.
                result.setMessage("Trace route exception." + "e=" + e);
                result.putUiData(title != null ? title : host, "Trace route exception.");
            }
            callback.onDiagnoseResultUpdate(result);
        });
    }

    private static String ping(String host, int ttl, int timeoutS) throws Exception {
        // -t sets the TTL and -W the wait for the reply in seconds. -c 1 sends a single echo
        // request.
        Process process = new ProcessBuilder("ping", "-c", "1", "-W", String.valueOf(timeoutS), "-t", String.valueOf(ttl), host)
                .redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
            String line;
            // Reading to the end before waitFor keeps a full output pipe from stalling the
            // process.
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
        }
        // The exit code is not used. The text alone decides the hop and the success.
        process.waitFor();
        // The first line names the target ("PING host (ip) ..."); the answer or the hop that dropped the packet follows.
        int firstLine = output.indexOf("\n");
        // Text without a newline is kept whole.
        return firstLine >= 0 ? output.substring(firstLine + 1) : output.toString();
    }
}
