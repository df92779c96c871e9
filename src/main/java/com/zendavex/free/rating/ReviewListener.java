package com.zendavex.free.rating;

/**
 * Listener for positive reviews (more or equal than the upper bound)
 */
public interface ReviewListener {
    /**
     * redirectToMarket is false for calls made on a rating change and true for calls made from the
     * positive button.
     */
    void onReview(int rating, boolean redirectToMarket);
}
