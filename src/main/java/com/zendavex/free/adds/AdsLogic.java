/*
 * Sets up a banner ad, and optionally an interstitial ad, inside a given view, and passes the
 * host's resume, pause and destroy on to the banner. Init must run first: it finds the views and
 * creates the AdsManager. When ads apply and a network is up, it loads both ads; otherwise it
 * hides the banner area. ShowInterstitialAdd later shows the loaded interstitial only when
 * AdsManager's stored schedule allows it. The class is the listener for both ads, and every public
 * method swallows its exceptions.
 */
package com.zendavex.free.adds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zendavex.free.R;

public class AdsLogic extends AdListener{
	private InterstitialAd interstitial;
	private AdsManager adsManager;
	private Context ctx;
	private AdView bannerAdView;
	private LinearLayout linearLayoutAdview;
	
	public void Init(Context activityContext, View view, boolean showBanner, boolean showInterstitial){
		 try{
			 ctx = activityContext;
			 adsManager = new AdsManager();
			 bannerAdView = (AdView) view.findViewById(R.id.adView);
			linearLayoutAdview = (LinearLayout) view.findViewById(R.id.linearLayoutAdview);
			
			// Because of short-circuit order, the network is checked only when ads exist and a
			// banner is wanted. The interstitial is created only inside this branch, so it stays
			// null when showBanner is false.
			if (this.adsManager.hasAdds() && showBanner && isNetworkAvailable()){
				String appId = ctx.getResources().getString(R.string.AdUnit_AppId);
				MobileAds.initialize(ctx, appId);
				// The manager needs the context to read and write its stored schedule.
				this.adsManager.setContext(ctx);

				//banner
				bannerAdView.setAdListener(this);	
				AdRequest bannerAdRequest = buildAddRequest();
			    bannerAdView.loadAd(bannerAdRequest);
			    
			    if (showInterstitial){
				    //interstitial
				    interstitial = new InterstitialAd(ctx);
				    String interstitialAdUnitId = ctx.getResources().getString(R.string.AdUnit_Id_Interstitial);
				    interstitial.setAdUnitId(interstitialAdUnitId);
				
				    interstitial.setAdListener(this);
				    AdRequest interstitialAdRequest = buildAddRequest();
				    interstitial.loadAd(interstitialAdRequest);
			    }
			} else {
				linearLayoutAdview.setVisibility(View.GONE);
				bannerAdView.setVisibility(View.GONE);
	
			}
		 } catch (Exception e) {
		 }
	}	 
	
	 public AdRequest buildAddRequest(){
		 AdRequest.Builder builder = new AdRequest.Builder();
		 return builder.build();
	 }
	 public void ShowInterstitialAdd() {
			try {
				// A missing or not-yet-loaded interstitial is skipped without touching the
				// schedule.
				if (this.interstitial != null && this.interstitial.isLoaded()) {
					if (adsManager.readAndUpdateNextTimeToShowInsterstitialAdd()) {
						this.interstitial.show();
					}
				}
			} catch (Exception e) {
			}
		}
	 
	 public void resumeAdd(){
		 try{
			 bannerAdView.resume();
		 }catch (Exception ex) {
		 }
	 }
	 
	 public void pauseAdd(){
		 try{
			 bannerAdView.pause();
		 }catch (Exception ex) {
		 }
	 }
	 
	 public void destroyAdd(){
		 try{
			 // With no manager, Init never got this far and nothing is destroyed. Nulling the
			 // banner makes repeat calls do nothing.
			 if (this.adsManager != null){
				 if (this.bannerAdView != null){
					 this.bannerAdView.destroy();
					 this.bannerAdView = null;
				 }
			 }
		 }catch (Exception ex) {
		 }
	 }
	 
	 public AdView getAdView(){
		 return this.bannerAdView;
	 }
	 
	 private boolean isNetworkAvailable() {
		 // Starts as true, so if the connectivity lookup throws, the network counts as available.
		 boolean available = true;
		    try {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) this.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()){
		    	available = true;
		    } else {
		    	available = false;
		    }
		    } catch (Exception e) {
		    }
		    
		    return available;
		}
	 
	    /**
	     * Callbacks from both ads arrive here and take no action.
	     */
	    @Override
	    public void onAdLoaded() {
	    	
	    } 
	    @Override
	    public void onAdFailedToLoad(int errorCode) {
	    	
	    }
	    @Override
	    public void onAdOpened() {
	  	 
	    }
	    @Override
	    public void onAdLeftApplication() {
	  	  
	    }
	    @Override
	    public void onAdClosed() {
	    	
	    }
}
