/* Stand-in for the Facebook SDK: the result of a share. */
package com.facebook.share;

public interface Sharer {
    /**
     * Empty here; the Facebook SDK's Result carries the post id (getPostId).
     */
    final class Result {
    }
}
