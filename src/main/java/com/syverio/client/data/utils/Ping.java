package com.syverio.client.data.utils;

import com.syverio.client.api.utils.XGLog;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import vng.com.gtsdk.core.helper.PingParser;

/**
 * Runs the system ping on the host of a NetworkDelay and fills in its delay (average round trip,
 * whole milliseconds) and packet loss ("N%"). When ping cannot run or its output cannot be read,
 * the loss is "100%" and the delay "0".
 */
public class Ping {
    private static final int COUNT = 4;

    public static void ping(NetworkDelay networkDelay) {
        String loss = "100";
        String delay = "0";
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(COUNT),
                    networkDelay.getServerHost()).redirectErrorStream(true).start();
            String output = read(process.getInputStream());
            process.waitFor();
            JSONObject result = PingParser.parse(output);
            if (result.optString("packetLoss").matches("[0-9.]+")) {
                loss = result.optString("packetLoss");
            }
            if (result.optString("avg").matches("[0-9.]+")) {
                delay = String.valueOf(Math.round(Double.parseDouble(result.optString("avg"))));
            }
        } catch (Exception e) {
            XGLog.w("ping " + networkDelay.getServerHost() + " failed " + e);
        }
        networkDelay.setLostPackage(loss + "%");
        networkDelay.setDelay(delay);
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            Util.close(in);
        }
    }
}
