/*
 * Returns this process's total private dirty memory in megabytes through ActivityManager, or -1 if
 * the query throws.
 */
package com.zaldenex.jxpocket;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class MemoryHelper {
    public static float GetMemory(Activity context) {

        float memSize = -1;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            int[] pids = new int[1];
            pids[0] = pid;
            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
            // getTotalPrivateDirty() is in kB, so 204800 kB becomes 200.0.
            memSize = memoryInfos[0].getTotalPrivateDirty()/1024.0f;
        } catch (Exception e) {
        }
        return memSize;
    }
}
