package com.syverio.pkgtool.manifest;

/**
 * The values of a manifest's &lt;uses-sdk&gt;.
 */
public class AndroidUsesSDKVersion {

    /**
     * A value the manifest leaves out stays 0, the int default.
     */
    private int minSdkVersion;
    private int maxSdkVersion;
    private int targetSdkVersion;

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setMaxSdkVersion(int maxSdkVersion) {
        this.maxSdkVersion = maxSdkVersion;
    }

    public void setTargetSdkVersion(int targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }
}
