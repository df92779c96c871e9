/*
 * Backs app information actions: sharing a text about the app through a chooser, opening a help
 * email, showing the star rating dialog, and speaking a reply to a rating. initialize must run
 * first, since every method reads contextToUse. The share, help and rate actions catch every
 * exception and then do nothing. The class registers itself as the dialog's review listener, so
 * the dialog's result comes back through onReview.
 */
package com.zendavex.free.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zendavex.free.R;
import com.zendavex.free.preferences.PreferencesHelper;
import com.zendavex.free.rating.FiveStarsDialog;
import com.zendavex.free.rating.ReviewListener;
import com.zendavex.free.tts.SpeakerManager;

public class AboutBusiness implements ReviewListener {

    /**
     * Set only by initialize. Until then it is null, and the share and help actions end in their
     * catch blocks without doing anything.
     */
    private Context contextToUse;
    /**
     * Has the same value as RATE_FOUR_STARS but is only passed to the dialog; changing one does
     * not change the other.
     */
    private final int RATE_STARS_THRESHOLD = 4;
    private final int RATE_FOUR_STARS = 4;
    private final int RATE_FIVE_STARS = 5;


    public void initialize(Context contextToUse) {
        this.contextToUse = contextToUse;
    }

    public void shareApp() {
        try {
            String title = contextToUse.getResources().getString(R.string.About_Share_App_Title);
            String shareBody = contextToUse.getResources().getString(R.string.About_share_comment);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            // startActivity throws when no activity can take the intent, so on a device with no
            // match the share is skipped instead.
            if (sendIntent.resolveActivity(contextToUse.getPackageManager()) != null) {
                contextToUse.startActivity(Intent.createChooser(sendIntent, title));
            }
        } catch (Exception e) {
            // fail silently
        }
    }

    public void helpAndSuggestions() {
        try {
            String title = contextToUse.getResources().getString(R.string.About_help_mail_message_title);
            String to = contextToUse.getResources().getString(R.string.About_help_mail_address);
            String message = contextToUse.getResources().getString(R.string.About_help_mail_message_body);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("mailto:")); // only mail apps should handle this
            // EXTRA_EMAIL takes an array of addresses, here holding a single one from resources.
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            if (sendIntent.resolveActivity(contextToUse.getPackageManager()) != null) {
                contextToUse.startActivity(sendIntent);
            }

        } catch (Exception e) {
            // fail silently
        }
    }

    public void rateApp() {
        try {
            FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(contextToUse);
            fiveStarsDialog
                    .setUpperBound(RATE_STARS_THRESHOLD);

            fiveStarsDialog.setNegativeReviewListener(null);
            // Registering this object routes the dialog's rating to onReview below.
            fiveStarsDialog.setReviewListener(this);
            fiveStarsDialog.setForceMode(false);

            fiveStarsDialog.show();

        } catch (Exception e) {
            // fail silently
        }
    }

    /**
     * Speaks only when redirectToMarket is false. Four and five stars each speak their own string;
     * any other rate says nothing. A new SpeakerManager is set up on every call.
     */
    @Override
    public void onReview(int rate, boolean redirectToMarket) {
        if (!redirectToMarket) {
            // then speak a message depending on number of stars
            SpeakerManager speakerManager = new SpeakerManager();
            speakerManager.init(contextToUse);
            final String message;

            if (rate == RATE_FOUR_STARS) {
                message = contextToUse.getResources().getString(R.string.About_four_stars_message);
                // Preferences are read from storage at the moment of speaking, so the current
                // settings apply.
                speakerManager.speak(PreferencesHelper.readPreferences(contextToUse), message);
            } else if (rate == RATE_FIVE_STARS) {
                message = contextToUse.getResources().getString(R.string.About_five_stars_message);
                speakerManager.speak(PreferencesHelper.readPreferences(contextToUse), message);
            }
        }
    }
}
