/*
 * A Preference whose row gets a SeekBar below the usual title and summary and stores the chosen
 * int through the preference's own persistence. The bar is built in onCreateView and set up again
 * in onBindView each time the row is bound. A drag reaches setProgress only when it ends and the
 * change listener accepts it. setProgress then persists the value and asks for a rebind, which
 * moves the bar.
 */
package net.brarofen.lib.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference that keeps an int, chosen on a seek bar from 0 to the XML's android:max.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Upper end of the bar, read once from android:max; 100 when the attribute is missing.
	 */
	private int max;
	/**
	 * The current value; the bar is reset to it on every bind and after a rejected change.
	 */
	private int progress = 0;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		SeekBar seekBar = new SeekBar(getContext());
		// The fixed id lets onBindView find the bar again in the view it is handed.
		seekBar.setId(android.R.id.progress);
		layout.addView(seekBar);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.progress);
		// Max goes before progress because SeekBar clamps progress to its current max. With max
		// 200 and progress 150, setting progress first under the default max of 100 would leave
		// 100.
		seekBar.setMax(max);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads android:defaultValue as an int, 0 when it is absent.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// On restore, the persisted int is used, falling back to the current progress (0 on a new
		// object) when nothing is stored. Otherwise the value from onGetDefaultValue is used.
		setProgress(restorePersistedValue ? getPersistedInt(progress) : (Integer) defaultValue);
	}

	/**
	 * Stores the value, so that it can be read back with getInt under the key.
	 */
	public void setProgress(int value) {
		progress = value;
		// persistInt writes only when the preference is persistent and has a key.
		persistInt(value);
		// notifyChanged makes the list rebind the row, so onBindView moves the bar to the new
		// value.
		notifyChanged();
	}

	/**
	 * Moves during a drag are ignored; the value is taken only in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	// The value is handed on once the user lets go of the bar.
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// When the change listener refuses the value, the bar goes back to the stored progress, so
		// the screen and the storage agree.
		if(callChangeListener(seekBar.getProgress()))
			setProgress(seekBar.getProgress());
		else
			seekBar.setProgress(progress);
	}
}
