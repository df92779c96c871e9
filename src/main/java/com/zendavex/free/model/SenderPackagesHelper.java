/*
 * Finds the first package from a fixed candidate list that is installed and has a launchable
 * activity, returning its name or null. getInstalledSenderPackage walks the list in order and
 * stops at the first hit. isPackageInstalled asks PackageManager for the package's launch intent
 * and checks that some activity resolves it.
 */
package com.zendavex.free.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Arrays;
import java.util.List;

public class SenderPackagesHelper {
	
	public static String MESSENGER_FACEBOOK_LITE = "com.google.android.talk";
	public static String MESSENGER_FACEBOOK_LITE2 = "invalid";
	

	public static String getInstalledSenderPackage(Context context){
		String selectedPackage = null; 
		// The list holds a single entry, so the result is that package name or null.
		List<String> listPackages = Arrays.asList(MESSENGER_FACEBOOK_LITE);
		for(int i=0; i < listPackages.size() && selectedPackage == null; i++){
			if(isPackageInstalled(context, listPackages.get(i))){
				selectedPackage = listPackages.get(i);
			}
		}
		return selectedPackage;	
	}
	
	private static boolean isPackageInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packagename);
		// A null launch intent means the package is absent or has no launcher activity.
		if (launchIntent == null) {
			return false;
		}
		List<ResolveInfo> apps = pm.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return apps.size() > 0;
    }
}
