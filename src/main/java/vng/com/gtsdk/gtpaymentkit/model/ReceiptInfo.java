/*
 * Holds one purchase's verify parameters together with a retry count and the epoch-second time of
 * its next verify attempt. update advances the count and moves that time by the TimeVerify delay,
 * and compareTo orders receipts by that time so the earliest can be picked. Fields carry
 * @SerializedName so Gson can store and restore them.
 */
package vng.com.gtsdk.gtpaymentkit.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.gtpaymentkit.config.TimeVerify;

public class ReceiptInfo extends ModelInfo implements Comparable<ReceiptInfo> {

    /**
     * Starts at the creation time in seconds, so a new receipt is already due.
     */
    @SerializedName("timeCallVerify")
    private long timeCallVerify = Long.valueOf(Utils.getTimeStamp());//second
    /**
     * -1 until the first update call.
     */
    @SerializedName("countVerified")
    private int countVerified = -1;
    @SerializedName("receiptParams")
    private HashMap<String, String> receiptParams = null;//params verify

    public ReceiptInfo(HashMap<String, String> receiptParams) {
        this.receiptParams = receiptParams;
    }

    public long getTimeUpdate() {
        return timeCallVerify;
    }

    public long getTimeUpdateWithMilisecond() {
        return timeCallVerify * 1000;
    }

    /**
     * countVerified starts at -1, so the first call makes it 0, which has no TimeVerify entry, and
     * the time stays put; the second makes it 1, giving now + 10 s; the third gives now + 60 s.
     */
    public void update() {
        //schedule the next verify; the time stays unchanged once the delay table is exhausted
        long nextTime = TimeVerify.getTime(++countVerified);
        if (nextTime >= 0) {
            long now = Long.parseLong(Utils.getTimeStamp());
            timeCallVerify = now + nextTime;
        }
    }

    public int getCountVerified() {
        return countVerified;
    }

    public HashMap<String, String> getReceiptParams() {
        return receiptParams;
    }

    /**
     * Sets "ts" to the current seconds timestamp; receiptParams must not be null here.
     */
    public void updateParams() {
        receiptParams.put("ts", Utils.getTimeStamp());
    }

    /**
     * Returns "" when the params map is null, and null when the map has no "productID".
     */
    public String getSkuID() {   //get productID
        if (receiptParams != null) {
            return receiptParams.get("productID");
        }
        return "";
    }

    @Override
    public int compareTo(ReceiptInfo o) {
        if (getTimeUpdate() == o.getTimeUpdate()) {
            return 0;
        } else if (getTimeUpdate() > o.getTimeUpdate()) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public String toJson() {
        // Every value is written as a quoted string, and receiptParams as its Map.toString text
        // rather than a nested JSON object.
        return "{" +
                "\"countVerified\":\"" + countVerified + "\"" +
                ",\"timeCallVerify\":\"" + timeCallVerify + "\"" +
                ",\"receiptParams\":\"" + receiptParams.toString() + "\"" +
                "}";
    }
}
