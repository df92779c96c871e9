/*
 * Stand-in for the ad service's start-up call (no ad service is rebuilt here): it does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Returns without starting anything in this stub, unlike the Mobile Ads library, which
     * initializes its SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
