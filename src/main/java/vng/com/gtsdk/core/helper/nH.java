package vng.com.gtsdk.core.helper;

// Class and native method names are bound to the JNI symbols of the bundled library.
public class nH {
  static { System.loadLibrary("352"); }

  private static native String a(String p0);
  private static native String b(String[] p0);
  private static native String c(String p0);
  private static native String f(String p0, String p1);
  private static native String latencyKey();

  /**
   * Thin public wrappers over the native methods of the loaded library.
   */
  public static String resolveString(String key) {
    return c(key);
  }

  public static String lookupString(String source) {
    return a(source);
  }

  public static String lookupArray(String[] values) {
    return b(values);
  }

  public static String lookupPair(String encoded, String key) {
    return f(encoded, key);
  }

  public static String getLatencyKey() {
    return latencyKey();
  }
}
