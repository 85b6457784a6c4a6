/*
 * Loads a native library on first use of the class and exposes public static wrappers that forward
 * their arguments to private native methods. prt is the only public native.
 */
package vng.com.gtsdk.core.helper;

/**
 * Bridge to the native request signing helpers
 */
public class AI {
    static {
        // Runs once at class initialization. If the library cannot be loaded, the first use of AI
        // fails with an error.
        System.loadLibrary("352");
    }

    public static String jdwp(String[] params) {
        return yml(params);
    }

    public static String jdggcl(String[] params){
        return ggcl(params);
    }

    public static String getLatencyKey() {
        return latencyKey();
    }

    public static String getAIHelpSig(String[] datas) {
        return AIHelpSig(datas);
    }

    private static native String AIHelpSig(String[] datas);

    private static native String ggcl(String[] params);

    private static native String latencyKey();

    public static native String prt(String version);


    private static native String yml(String[] params);
}
