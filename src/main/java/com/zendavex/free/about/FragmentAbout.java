/*
 * Shows the about screen and routes taps on its three option rows to a newly initialized
 * AboutBusiness, which rates the app, shares it, or opens help and suggestions. The fragment is
 * the click listener for all three rows, and a shared timestamp drops taps that come too close
 * together.
 */
package com.zendavex.free.about;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zendavex.free.R;
import com.zendavex.free.model.AboutBusiness;

public class FragmentAbout  extends Fragment implements View.OnClickListener {
    private static final int LAPSE_AVOID_DOUBLE_CLICK = 800;
    private long lastClickTime = 0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		
		LinearLayout rateAppButton = (LinearLayout)rootView.findViewById(R.id.about_rate_app_layout);
		rateAppButton.setOnClickListener(this);
		
		LinearLayout shareAppButton = (LinearLayout)rootView.findViewById(R.id.about_share_app_layout);
		shareAppButton.setOnClickListener(this);
		
		LinearLayout helpAppButton = (LinearLayout)rootView.findViewById(R.id.about_help_app_layout);
		helpAppButton.setOnClickListener(this);
		
		
		return rootView;
	}

	@Override
	public void onClick(View view) {
		// A tap within 800 ms of the last accepted tap is ignored. For example, a tap accepted at
		// 10,000 ms blocks one at 10,500 ms, but one at 10,800 ms goes through and becomes the new
		// reference.
		if (SystemClock.elapsedRealtime() - lastClickTime < LAPSE_AVOID_DOUBLE_CLICK){
			return;
		}
		
		lastClickTime = SystemClock.elapsedRealtime();
			    	
		int viewId = view.getId();
		AboutBusiness aboutBusiness = new AboutBusiness();
		aboutBusiness.initialize(getActivity());
		if (viewId == R.id.about_rate_app_layout){
			aboutBusiness.rateApp();
		} else if (viewId == R.id.about_share_app_layout){
			aboutBusiness.shareApp();
		} else if  (viewId == R.id.about_help_app_layout){
			aboutBusiness.helpAndSuggestions();
		}
		
	}

}
