package com.syverio.client.data.utils;

import com.syverio.client.api.utils.XGLog;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.PingParser;
import vng.com.gtsdk.core.helper.Utils;

/**
 * Runs the system ping on the host of a NetworkDelay and fills in its delay (average round trip,
 * whole milliseconds) and packet loss ("N%"). When ping cannot run or its output cannot be read,
 * the loss is "100%" and the delay "0".
 */
public class Ping {
    private static final int COUNT = 4;

    public static void ping(NetworkDelay networkDelay) {
        // These stay when ping cannot run or its output does not parse: full loss, zero delay.
        String loss = "100";
        String delay = "0";
        try {
            String output = Utils.executeCmd("ping -c " + COUNT + " " + networkDelay.getServerHost());
            JSONObject result = PingParser.parse(output);
            // Only plain digits and dots are taken, so an odd field keeps its default instead of
            // throwing.
            if (result.optString("packetLoss").matches("[0-9.]+")) {
                loss = result.optString("packetLoss");
            }
            if (result.optString("avg").matches("[0-9.]+")) {
                // Rounded to whole milliseconds, e.g. an avg of "23.6" gives "24".
                delay = String.valueOf(Math.round(Double.parseDouble(result.optString("avg"))));
            }
        } catch (Exception e) {
            XGLog.w("ping " + networkDelay.getServerHost() + " failed " + e);
        }
        // The parsed value has no "%", as the pattern above allows none, so it is added here.
        networkDelay.setLostPackage(loss + "%");
        networkDelay.setDelay(delay);
    }
}
