// Stand-in for Play Core's ReviewManager: the in-app review flow completes at once without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) return Tasks.forException(new IllegalArgumentException("No ReviewInfo"));
        return Tasks.forResult(null);
    }
}
