/*
 * Switch preference whose row detaches the recycled switch's listener before binding, then lets
 * the summary wrap to three lines and the title span several lines.
 */
package com.zendavex.free.preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

public class CustomSwitchPreference extends SwitchPreference {
	
	public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSwitchPreference(Context context) {
		// Passing a null attribute set gives a preference built only from default attributes.
		super(context, null);
	}

	@Override
	protected void onBindView(View view) {
		// detach the recycled switch's listener before binding so it does not fire for this preference
		clearListenerInViewGroup((ViewGroup) view);
		
		super.onBindView(view);
		
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		if (summary != null) {
			summary.setMaxLines(3);
		}
		
		TextView title = (TextView) view.findViewById(android.R.id.title);
		if (title != null) {
			title.setSingleLine(false);
		}
	}
	
	/**
	 * Depth-first search for the first Switch in the row; the return only ends the scan at the
	 * current level, so after recursing into a nested group the parent's loop still goes on to
	 * later siblings.
	 */
	private void clearListenerInViewGroup(ViewGroup viewGroup) {
		
		if (viewGroup == null) {
			return;
		}
		
		int childCount = viewGroup.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			
			if (view instanceof Switch) {
				Switch switchBtn = ((Switch) view);
				switchBtn.setOnCheckedChangeListener(null);
				return;
			} else if (view instanceof ViewGroup) {
				clearListenerInViewGroup((ViewGroup) view);
			}
		}
		
	}
}
