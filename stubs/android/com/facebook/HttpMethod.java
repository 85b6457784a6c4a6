/* Stand-in for the Facebook SDK: the HTTP method of a Graph request. */
package com.facebook;

/**
 * Only GET here; the Facebook SDK also has POST and DELETE.
 */
public enum HttpMethod {
    GET
}
