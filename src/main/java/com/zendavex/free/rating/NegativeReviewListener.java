package com.zendavex.free.rating;

/**
 * Listener for negative reviews (less than the upper bound)
 */
public interface NegativeReviewListener {
    /**
     * rating is the star count cast to int. Called only when the positive button is pressed with a
     * rating below the upper bound.
     */
    void onNegativeReview(int rating);
}
