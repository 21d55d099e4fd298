package com.oracle.vdc.android;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that picks a whole number with a seek bar, within the range its XML gives
 * (android:min and android:max), and persists it under its key, so that a change reaches the
 * shared preference listeners.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private static final String UNITS = "urn:com.oracle.vdc.android.SeekBarPreference";

	private final int minValue;
	private final int maxValue;
	private final String unitsLeft;
	private final String unitsRight;
	private int currentValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		minValue = attrs.getAttributeIntValue(ANDROID, "min", 0);
		maxValue = attrs.getAttributeIntValue(ANDROID, "max", 100);
		unitsLeft = attrs.getAttributeValue(UNITS, "unitsLeft");
		unitsRight = attrs.getAttributeValue(UNITS, "unitsRight");
		currentValue = minValue;
		setLayoutResource(R.layout.seek_bar_preference);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		ViewGroup container = (ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer);
		container.addView(new SeekBar(getContext()), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return view;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// A list may hand over the view of the other seek bar preference, so the bar is set up anew.
		SeekBar seekBar = (SeekBar) ((ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		((TextView) view.findViewById(R.id.seekBarPrefValue)).setText(Integer.toString(currentValue));
		((TextView) view.findViewById(R.id.seekBarPrefUnitsLeft)).setText(unitsLeft);
		((TextView) view.findViewById(R.id.seekBarPrefUnitsRight)).setText(unitsRight);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			setValue(progress + minValue);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void setValue(int value) {
		currentValue = value;
		persistInt(value);
		notifyChanged();
	}

	public int getValue() {
		return currentValue;
	}
}
