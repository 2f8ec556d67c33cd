// Stand-in for the app store's in-app review: what a review request hands to the review flow.
package review;

public final class ReviewDetails {
}
