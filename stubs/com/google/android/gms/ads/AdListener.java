/*
 * Stand-in for the ad service's listener (no ad service is rebuilt here): AdView and
 * InterstitialAd of this folder call it when they "load", with no network involved.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
