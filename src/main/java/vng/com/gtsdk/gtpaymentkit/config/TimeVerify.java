/*
 * Maps a retry number from 1 to 6 to the delay in seconds before the next receipt verify, from 10
 * up to 43200; getTime returns -1 for any other number.
 */
package vng.com.gtsdk.gtpaymentkit.config;

import java.util.HashMap;

public class TimeVerify {
    private static final HashMap<Integer, Long> hashMap = new HashMap<Integer, Long>() {{
        put(1, 10L);
        put(2, 60L);
        put(3, 900L);
        put(4, 3600L);
        put(5, 10800L);
        put(6, 43200L);
    }};

    public static int length() {
        return hashMap.size();
    }

    public static long getTime(int count_index) {
        Long time = hashMap.get(count_index);
        if (time != null) {
            return time.longValue();
        }
        return -1;
    }

}
