/* Stand-in for play-core 1.x's ReviewInfo (com.google.android.play.core.review): the ticket for one in-app review flow. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
