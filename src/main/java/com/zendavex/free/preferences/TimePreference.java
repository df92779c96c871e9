/*
 * Dialog preference that edits a time of day as an "HH:mm" string: the initial value is parsed
 * into lastHour and lastMinute, those seed a 24-hour TimePicker when the dialog opens, and a
 * confirmed choice is formatted back, offered to the change listener and persisted.
 */
package com.zendavex.free.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.zendavex.free.R;

public class TimePreference extends DialogPreference implements
		TimePicker.OnTimeChangedListener {
	/**
	 * Read from the minHour and maxHour XML attributes; left at 0 when absent.
	 */
	private int maxhour;
	private int minhour;
	private int lastHour = 0;
	private int lastMinute = 0;
	private TimePicker picker = null;

	public TimePreference(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		this.setPositiveButtonText(ctxt.getResources().getString(
				R.string.Set_event_OK));
		this.setNegativeButtonText(ctxt.getResources().getString(
				R.string.Set_event_cancel));

		// Attribute names match case-insensitively and their values must parse as integers,
		// otherwise the constructor throws NumberFormatException.
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String attr = attrs.getAttributeName(i);
			String val = attrs.getAttributeValue(i);

			if (attr.equalsIgnoreCase("maxHour"))
				maxhour = Integer.parseInt(val);
			if (attr.equalsIgnoreCase("minHour"))
				minhour = Integer.parseInt(val);
		}
	}

	@Override
	protected View onCreateDialogView() {
		// picker is only non-null after this runs, so onBindDialogView and onDialogClosed rely on
		// the dialog view having been created first.
		picker = new TimePicker(getContext());

		picker.setOnTimeChangedListener(this);
		picker.setIs24HourView(true);

		return picker;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		picker.setCurrentHour(lastHour);
		picker.setCurrentMinute(lastMinute);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			picker.clearFocus();
			lastHour = picker.getCurrentHour();
			lastMinute = picker.getCurrentMinute();
			// Zero-pads both parts, e.g. hour 8 and minute 5 become "08:05", the form getHour and
			// getMinute parse.
			String time = String.format("%02d", lastHour) + ":"
					+ String.format("%02d", lastMinute);
			// Persists only when the change listener accepts the new value.
			if (callChangeListener(time)) {
				persistString(time);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String time = null;

		if (restoreValue) {
			if (defaultValue == null) {
				time = getPersistedString("00:00");
			} else {
				time = getPersistedString(defaultValue.toString());
			}
		} else {
			// When not restoring, the XML default is used directly, so one must be declared.
			time = defaultValue.toString();
		}

		lastHour = getHour(time);
		lastMinute = getMinute(time);

		setSummary(time);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// keep the selected hour within the configured minHour/maxHour range
		if (hourOfDay >= maxhour)
			picker.setCurrentHour(maxhour);
		if (hourOfDay <= minhour)
			picker.setCurrentHour(minhour);
	}

	/**
	 * Expects "H:mm" form; e.g. "23:00" gives 23, and a string without a colon makes getMinute
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static int getHour(String time) {
		String[] pieces = time.split(":");

		return (Integer.parseInt(pieces[0]));
	}

	public static int getMinute(String time) {
		String[] pieces = time.split(":");

		return (Integer.parseInt(pieces[1]));
	}

	public String getTime() {
		return (this.getPersistedString("08:00"));
	}
}
