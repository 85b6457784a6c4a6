package com.syverio.pkgtool.model;

/**
 * One configured parameter of a channel (portal JSON "configs[]").
 */
public class SdkChannelParam {

    /**
     * Named like the key in the portal JSON.
     */
    private String config_key;

    public String getConfig_key() {
        return config_key;
    }

    public void setConfig_key(String config_key) {
        this.config_key = config_key;
    }
}
