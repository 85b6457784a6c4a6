package com.syverio.pkgtool.model;

/**
 * One customized (advanced) parameter of a channel (portal JSON "customizedParams[]").
 */
public class CustomizedParam {
}
