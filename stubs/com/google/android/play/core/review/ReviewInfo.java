// Stand-in for Play Core's ReviewInfo: the token a review flow is launched with.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {}
}
