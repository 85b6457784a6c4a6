/*
 * Stand-in for play-core 1.x's ReviewManagerFactory (com.google.android.play.core.review): its manager shows no review
 * sheet. requestReviewFlow succeeds with a ReviewInfo, launchReviewFlow completes at once and counts the launch in
 * {@link #launchedFlows} for tests to read.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    public static int launchedFlows;

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<ReviewInfo>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launchedFlows++;
                return new Task<Void>(null);
            }
        };
    }
}
