// Stand-in for the app store's in-app review: makes the review client.
package review;

import android.content.Context;

public final class ReviewClientFactory {
    public static ReviewClient create(Context context) {
        return new ReviewClient();
    }
}
