/*
 * Shows a star-rating dialog and sends the chosen rating either to the app's store page or to
 * listeners. Callers set it up through the chained setters and then call show(), which builds a
 * new dialog each time. A rating at or above upperBound counts as positive: it reaches
 * ReviewListener and can open the store page. When the positive button is pressed with a lower
 * rating, that rating goes to NegativeReviewListener instead. Force mode moves the store redirect
 * from the button press to the moment the stars are set.
 */
package com.zendavex.free.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.zendavex.free.R;

public class FiveStarsDialog implements DialogInterface.OnClickListener {

    private final Context context;
    private AlertDialog alertDialog;
    private View dialogView;
    private RatingBar ratingBar;

    private ReviewListener reviewListener;
    private NegativeReviewListener negativeReviewListener;
    private boolean isForceMode = false;
    /**
     * With the default of 4, ratings of 4 stars and more count as positive, and a 3.5 rating falls
     * below.
     */
    private int upperBound = 4;

    /**
     * Constructor of the dialog
     *
     * @param context - The activity
     */
    public FiveStarsDialog(Context context) {
        this.context = context;
    }

    /*
     * Creates the alert dialog
     */
    private void build() {
        // The view, the rating bar and the dialog exist only after build() runs, so onClick
        // depends on show() having been called first.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        dialogView = LayoutInflater.from(context)
                .inflate(R.layout.rate_dialog, null);
        ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // This runs on every rating change, not only on a button press, so onReview gets
                // false because no button has opened the store.
                if (reviewListener != null && rating >= upperBound) {
                    reviewListener.onReview((int) ratingBar.getRating(), false);
                }
                // In force mode, reaching the bound opens the store at once, which is why onClick
                // skips openMarket in that mode.
                if (isForceMode && rating >= upperBound) {
                    openMarket();
                }
            }
        });
        String title = context.getResources().getString(R.string.About_rate_title);
        String notNowMessage = context.getResources().getString(R.string.About_rate_not_now_message);
        String acceptMessage = context.getResources().getString(R.string.About_rate_accept_message);
        alertDialog = builder.setTitle(title)
                .setView(dialogView)
                .setNegativeButton(notNowMessage, this)
                .setPositiveButton(acceptMessage, this)
                .create();
    }

    /*
     * Goes to market
     */
    private void openMarket() {
        final String appPackageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            // resolveActivity returns null when no app can handle the store link, and then nothing
            // is started; any exception is swallowed.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /*
     * Launches the dialog
     */
    public void show() {
        build();
        alertDialog.show();
    }

    /**
     * Handles click on the button
     * If we are in the upperBound, then it redirects the user to Google Play
     * If not, the user will be able to open a negative review listener
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The float rating is cut to an int for the listeners. With bound 4, a rating of 3.5
            // goes to the negative listener as 3, and 4.0 takes the store branch.
            if (ratingBar.getRating() < upperBound) {
                // Negative review listener
                if (negativeReviewListener != null) {
                    negativeReviewListener.onNegativeReview((int) ratingBar.getRating());
                }
            } else {
                // Redirect to the market
                if (!isForceMode) {
                    openMarket();
                }
                // Review listener
                if (reviewListener != null) {
                    reviewListener.onReview((int) ratingBar.getRating(), true);
                }
            }
        }
        // Both buttons reach this line, so "not now" only hides the dialog.
        alertDialog.hide();
    }

    /*
     * Setters, allowing chained initialization
     */
    public FiveStarsDialog setForceMode(boolean isForce) {
        this.isForceMode = isForce;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener negativeReviewListener) {
        this.negativeReviewListener = negativeReviewListener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
        return this;
    }

}
