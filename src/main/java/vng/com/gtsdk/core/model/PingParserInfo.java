package vng.com.gtsdk.core.model;

import java.util.ArrayList;

/**
 * Values parsed from the output of a ping command (PingParser).
 */
public class PingParserInfo {
    public String output;
    public String host;
    /**
     * All results stay as text. Each field is null until the parser sets it.
     */
    public String time;
    public String min;
    public String max;
    public String avg;
    public String stddev;
    public String packetLoss;
    public String numbericHost;
    public boolean alive;
    /**
     * Starts empty rather than null, so it can be iterated even when no reply time was parsed.
     */
    public ArrayList<String> times = new ArrayList<>();
}
