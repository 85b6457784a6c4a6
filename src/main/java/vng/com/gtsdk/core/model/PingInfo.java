package vng.com.gtsdk.core.model;

/**
 * One ping target of the latency config. period is in milliseconds once GTSDK has converted it.
 */
public class PingInfo {
    public int mID;
    public String mName;
    /**
     * Holds the configured value as read until GTSDK converts it.
     */
    public long period;
    public int packetSize;
    public int packet;
    public int ping;
}
