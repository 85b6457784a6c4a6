/*
 * Turns the text printed by a ping command into a JSON object with the host, numeric address,
 * reply times, packet loss and round-trip statistics. parse walks the lines through fixed states:
 * first the header line, then reply lines up to one containing "---", then one loss line, then
 * statistics lines. Each step writes into one shared PingParserInfo, which parseJSON copies out.
 * Null or empty output instead gives "unknown" fields and alive false.
 */
package vng.com.gtsdk.core.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.model.PingParserInfo;

public class PingParser {
    private enum State {
        HEADER,
        BODY,
        FOOTER,
        END
    }

    public static JSONObject parse(String output) {
        PingParserInfo pingParserInfo = new PingParserInfo();
        pingParserInfo.output = output;

        if ( !TextUtils.isEmpty(output) ) {
            String lines[] = output.split("\n");
            State startState = State.HEADER;
            for (int i = 0; i < lines.length; i++) {
                if (startState == State.HEADER) {
                    processHeader(pingParserInfo, lines[i]);
                    // Only the first line is treated as the header, whatever it contains.
                    startState = State.BODY;
                } else if (startState == State.BODY) {
                    String line = lines[i];
                    processBody(pingParserInfo, line);
                    // processBody also sees the "---" line itself; a line such as "--- example.com
                    // ping statistics ---" has no number before "ms", so it adds no time.
                    if (line.contains("---")) {
                        startState = State.FOOTER;
                    }
                } else if (startState == State.FOOTER) {
                    processFooter(pingParserInfo, lines[i]);
                    // Only one line is read as the loss summary; every later line goes to
                    // processEnd, and each one overwrites min, avg, max and stddev.
                    startState = State.END;
                } else if (startState == State.END) {
                    processEnd(pingParserInfo, lines[i]);
                }
            }
        }else{
            pingParserInfo.host = "unknown";
            pingParserInfo.alive = false;
            pingParserInfo.time = "unknown";
            pingParserInfo.min = "unknown";
            pingParserInfo.max = "unknown";
            pingParserInfo.avg = "unknown";
            pingParserInfo.stddev  = "unknown";
            pingParserInfo.packetLoss  = "unknown";
        }
        return parseJSON(pingParserInfo);
    }

    private static JSONObject parseJSON(PingParserInfo pingParserInfo){
        JSONObject params = new JSONObject();
        try {
            // A null field drops its key from the JSON, because JSONObject.put with a null value
            // removes the mapping.
            params.put("host", pingParserInfo.host);
            params.put("alive", pingParserInfo.alive);
            params.put("output", pingParserInfo.output);
            params.put("time", pingParserInfo.time);

            JSONArray times = new JSONArray();
            // Times are copied in reply order as strings, not numbers.
            for(int i=0; i < pingParserInfo.times.size(); i++){
                times.put(pingParserInfo.times.get(i));
            }
            params.put("times", times);

            params.put("min", pingParserInfo.min);
            params.put("max", pingParserInfo.max);
            params.put("avg", pingParserInfo.avg);
            params.put("stddev", pingParserInfo.stddev);
            params.put("packetLoss", pingParserInfo.packetLoss);
            params.put("numeric_host", pingParserInfo.numbericHost);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    private static void processHeader(PingParserInfo pingParserInfo, String line) {
        String splits[] = line.split(" ");
        pingParserInfo.host = splits[1];
        String ip = splits[2];
        pingParserInfo.numbericHost = ip.substring(1, ip.length() - 1);
    }

    private static void processBody(PingParserInfo pingParserInfo, String line) {
        String regex = "([0-9.]+)[ ]*ms";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(line);
        if (m.find()) {
            String result = m.group(1);
            pingParserInfo.times.add(result);
        }
        // alive is true once any reply time has been found, and time is always the first reply's
        // time.
        if (pingParserInfo.times.size() > 0) {
            pingParserInfo.alive = true;
        } else {
            pingParserInfo.alive = false;
        }

        if( pingParserInfo.alive )
            pingParserInfo.time = pingParserInfo.times.get(0);
    }

    private static void processFooter(PingParserInfo pingParserInfo, String line) {
        // Takes a number followed by "%" that comes after a space. For example, "4 packets
        // transmitted, 4 received, 0% packet loss, time 3004ms" gives "0".
        String regex = " ([\\d.]+)%";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(line);
        if (m.find()) {
            pingParserInfo.packetLoss = (m.group(1));
        }
    }

    private static void processEnd(PingParserInfo pingParserInfo, String line) {
        // Collects the numbers in the line from left to right, cutting the line after each match.
        // For example, "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" gives 10.1, 12.3, 15.0 and
        // 1.2.
        ArrayList<String> pieces = new ArrayList<String>();
        while (true) {
            String regex = "([0-9.]+)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(line);
            if (m.find()) {
                String result = m.group(1);
                int i = line.indexOf(result);
                line = line.substring(i + result.length());
                pieces.add(result);
            } else {
                break;
            }
        }

        // Needs at least four numbers; with fewer, get throws IndexOutOfBoundsException, which
        // parse does not catch. Extra numbers are ignored.
        pingParserInfo.min = (pieces.get(0));
        pingParserInfo.avg = (pieces.get(1));
        pingParserInfo.max = (pieces.get(2));
        pingParserInfo.stddev = (pieces.get(3));
    }
}
