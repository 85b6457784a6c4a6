package com.syverio.pkgtool.ws;

import java.text.MessageFormat;

/**
 * Paths on the portal's web and file servers; callers prefix the server URL.
 */
public class WebServicePath {

    /**
     * The tools bundle (Ant, Android SDK tools) on the file server; its file name is also the
     * local zip name and the key of its md5sum.
     */
    public static final String TOOL_URL = "/tools/tools.zip";

    /**
     * Fills {0}, {1}... of a path, e.g. ("/products/{0}/plans/{1}", "12", "3").
     */
    public static String fillParameter(String pattern, String... params) {
        // MessageFormat treats a single quote as an escape, so a literal quote in a pattern must
        // be doubled. A {n} without a param stays in the text as is.
        return MessageFormat.format(pattern, (Object[]) params);
    }
}
