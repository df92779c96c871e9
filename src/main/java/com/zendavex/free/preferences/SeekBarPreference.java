/*
 * The constructor reads the range. onSetInitialValue loads the persisted or default value into
 * value, which the other steps share. Each dialog opening builds a new SeekBar and positions it
 * from value, and a positive close maps the bar back, persists and updates the summary. seekBar is
 * only meaningful once a dialog view has been created.
 */
package com.zendavex.free.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.zendavex.free.R;

/**
 * Stores an int picked on a seek bar in a dialog, between the android:min and android:max XML
 * attributes (0 and 100 when absent). The summary shows the stored value.
 */
public class SeekBarPreference extends DialogPreference {
	private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
	private int min;
	private int max;
	private int value = 0;
	private SeekBar seekBar = null;

	public SeekBarPreference(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		this.setPositiveButtonText(ctxt.getResources().getString(
				R.string.Set_event_OK));
		this.setNegativeButtonText(ctxt.getResources().getString(
				R.string.Set_event_cancel));

		// Read straight from the android namespace of the XML attributes. min must not exceed max,
		// since the bar's range is max - min.
		min = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "min", 0);
		max = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "max", 100);
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		// A seek bar starts at 0, so the range is shifted by min.
		seekBar.setMax(max - min);

		return seekBar;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// value is shifted the same way: with min 10 and value 25 the thumb sits at progress 15.
		seekBar.setProgress(value - min);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Reverse of that shift: progress 15 with min 10 gives 25.
			int newValue = seekBar.getProgress() + min;
			// The value is persisted only if the change listener accepts it.
			if (callChangeListener(newValue)) {
				value = newValue;
				persistInt(value);
				setSummary(String.valueOf(value));
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The android:defaultValue attribute read as an int, 0 when it is not an int.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the current value (0 unless set before) is only the fallback for a
		// missing persisted int. Otherwise the default from onGetDefaultValue is cast and unboxed.
		value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;

		setSummary(String.valueOf(value));
	}
}
