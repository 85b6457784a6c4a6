package com.syverio.pkgtool.model;

/**
 * One system setting of a game's plan (portal JSON "sysConfig[]").
 */
public class SdkSysConfig {
}
