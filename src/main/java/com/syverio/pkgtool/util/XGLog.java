package com.syverio.pkgtool.util;

import com.syverio.pkgtool.core.GlobalValueHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Console output of the packing tool: std for the user, debug for details (shown when config
 * "debug" is true, else sent to the log), error to stderr.
 */
public class XGLog {

    private static Logger logger = LoggerFactory.getLogger(XGLog.class);

    public static void std(String msg) {
        System.out.println(msg);
    }

    public static void debug(String msg) {
        // Reads the config on every call, so it must be loaded before the first debug line; std
        // and error need no config.
        if (GlobalValueHolder.CONFIG_OBJECT.isDebug()) {
            System.out.println(msg);
        } else {
            logger.debug(msg);
        }
    }

    public static void error(String msg) {
        System.err.println(msg);
    }
}
