// Stand-in for the store's in-app review, a store service that is not rebuilt: the request
// succeeds at once, and the flow shows nothing but logs that it was asked for.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow asked for");
        return new Task<>(null);
    }
}
