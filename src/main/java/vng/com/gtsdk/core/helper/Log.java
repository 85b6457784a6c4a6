/*
 * Wraps android.util.Log and drops every call unless IS_LOG_ENABLE is set. setup takes that flag
 * from the app manifest's meta-data. The tag is the caller object's class name or an explicit
 * string, and TAG when that argument is null. Nothing is logged until setup runs, nor after it
 * when the meta-data is absent or not 1.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Log {

    public static final String TAG = "GTSDK_LOG";
    /**
     * Public and mutable, so other code can switch logging on or off directly, bypassing the
     * manifest.
     */
    public static boolean IS_LOG_ENABLE = false;
    public static void setup()
    {
         // Needs Utils.getActivity to return an activity, because getMetadata calls
         // getPackageManager on it without a null check.
         IS_LOG_ENABLE = getConfigRelease();
    }

    /**
     * Logging is on only when the manifest meta-data "vng.gtsdk.VNGLog" is exactly 1 (a number or a
     * string); a non-numeric value throws NumberFormatException.
     */
    public static boolean getConfigRelease()
    {
        boolean result = false;
        Activity act = Utils.getActivity();

        String value = getMetadata(act,"vng.gtsdk.VNGLog");
        // Null (key absent) and empty (no bundle, or package not found) both leave logging off.
        if(value != null && value.length() > 0) {
            if (Integer.parseInt(value) == 1) {
                result =  true;
            }
        }
        return result;
    }

    /**
     * Returns an empty string when there is no meta-data bundle or the package is not found, and
     * null when the bundle lacks the key. A number in the meta-data comes back as its text.
     */
    public static String getMetadata(Context context, String key) {
        String result = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                result = ai.metaData.get(key) == null ? null : String.valueOf(ai.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Exception overloads log the exception's message together with its stack trace; with logging
     * on, a null exception throws NullPointerException at getMessage.
     */
    public static void e(Object pObject, Exception pException){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                // Uses the runtime class, so an anonymous Runnable declared inside a class Foo
                // logs under the tag "Foo$1".
                tag  = pObject.getClass().getName();
            }
            android.util.Log.e(tag, pException.getMessage(), pException);
        }
    }

    public static void w(Object pObject, Exception pException){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject.getClass().getName();
            }
            android.util.Log.w(tag, pException.getMessage(), pException);
        }
    }

    /**
     * Same tag rule and guard as e, at debug level.
     */
    public static void d(Object pObject, Exception pException){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject.getClass().getName();
            }
            android.util.Log.d(tag, pException.getMessage(), pException);
        }
    }

    /**
     * Same tag rule and guard as e, at info level.
     */
    public static void i(Object pObject, Exception pException){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject.getClass().getName();
            }
            android.util.Log.i(tag, pException.getMessage(), pException);
        }
    }

    /**
     * String-message overloads with an object tag; only the message is logged, with no stack
     * trace.
     */
    public static void e(Object pObject, String pMessage){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject.getClass().getName();
            }
            android.util.Log.e(tag, pMessage);
        }
    }

    public static void w(Object pObject, String pMessage){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject.getClass().getName();
            }
            android.util.Log.w(tag, pMessage);
        }
    }

    public static void d(Object pObject, String pMessage){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject.getClass().getName();
            }
            android.util.Log.d(tag, pMessage);
        }
    }

    public static void i(Object pObject, String pMessage){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject.getClass().getName();
            }
            android.util.Log.i(tag, pMessage);
        }
    }

    /**
     * Java picks these more specific overloads for a String first argument, including a null
     * literal. The string itself becomes the tag, as in Log.d("GTSDK_LOG", ...), and a null string
     * still falls back to TAG.
     */
    public static void e(String pObject, String pMessage){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject;
            }
            android.util.Log.e(tag, pMessage);
        }
    }

    public static void w(String pObject, String pMessage){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject;
            }
            android.util.Log.w(tag, pMessage);
        }
    }

    public static void d(String pObject, String pMessage){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject;
            }
            android.util.Log.d(tag, pMessage);
        }
    }

    public static void i(String pObject, String pMessage){
        if(IS_LOG_ENABLE){
            String tag = TAG;
            if(pObject != null){
                tag  = pObject;
            }
            android.util.Log.i(tag, pMessage);
        }
    }
}
