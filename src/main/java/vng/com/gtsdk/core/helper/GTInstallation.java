/*
 * Records the app's first install time as decimal millisecond text in a file in the app's private
 * files directory, the first time id is called. After that, id returns the file's contents, cached
 * in memory. The file holds the PackageManager first-install time, or on platforms before
 * Gingerbread the APK file's last-modified time. id is synchronized so concurrent callers share
 * one read, and on failure it returns "unknown" without caching it, so a later call tries again.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class GTInstallation {
    /**
     * File contents cached by id; null until a read succeeds.
     */
    private static String sID = null;
    private static final String INSTALLATION = "M6_FIRST_INSTALLTIME";

    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation, context);
                }

                sID = readInstallationFile(installation);
                // readInstallationFile signals a read error with "unknown"; clearing sID makes the
                // next call read the file again.
                if (sID.equals("unknown")) {
                    sID = null;
                    return "unknown";
                }
            } catch (Exception ex) {
                return "unknown";
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) {
        try {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            // Decodes with the platform default charset, which matches getBytes in
            // writeInstallationFile.
            return new String(bytes);
        } catch (Exception ex) {
            return "unknown";
        }
    }

    private static void writeInstallationFile(File installation, Context ctx) {
        try {
            FileOutputStream out = new FileOutputStream(installation);
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String installation_time = null;
            // PackageInfo.firstInstallTime exists from Gingerbread on; older platforms use the
            // APK's modification time instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                installation_time = installTimeFromPackageManager(pi);
            } else {
                installation_time = apkUpdateTime(ctx.getPackageManager(), ctx.getPackageName());
            }

            // If both time lookups return null, getBytes throws and the catch swallows it, leaving
            // an empty file; id then caches and returns an empty string rather than "unknown".
            out.write(installation_time.getBytes());
            out.close();
        } catch (Exception ex) {
        }
    }

    private static String apkUpdateTime(PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            String sourceDir = info.sourceDir;
            File apkFile = new File(sourceDir);
            String time = Long.toString(apkFile.lastModified());
            // lastModified returns 0 for a missing file, so existence is checked and null is
            // returned in that case.
            return apkFile.exists() ? time : null;
        } catch (Exception e) {
        }
        return null;
    }

    private static String installTimeFromPackageManager(PackageInfo packageInfo) {
        try {
            // Gives milliseconds since the epoch as text, e.g. 1500000000000 becomes
            // "1500000000000".
            String installation_time = Long.toString(packageInfo.firstInstallTime);
            return installation_time;
        } catch (Exception e) {
        }
        return null;
    }
}
