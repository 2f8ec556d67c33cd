// Stand-in for the app store's in-app review: the request always succeeds, and the flow is only logged.
package review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public final class ReviewClient {
    public Task<ReviewDetails> requestReview() {
        return new Task<>(true, new ReviewDetails());
    }

    public void launchReview(Activity activity, ReviewDetails details) {
        Log.i("ReviewClient", "review flow shown for " + activity.getClass().getName());
    }
}
