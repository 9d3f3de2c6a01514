package com.calvolia.adapter.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker whose minutes move in steps of minuteInterval (a time field's minute interval):
 * any other minute the user picks goes to the nearest step, so the listener only gets steps.
 */
public class TimeDialog extends TimePickerDialog {

	private final int minuteInterval;

	/**
	 * @param minuteInterval step of the minutes; 1 or less allows every minute
	 */
	public TimeDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourView, int minuteInterval) {
		super(context, listener, hourOfDay, snap(minute, minuteInterval), is24HourView);
		this.minuteInterval = minuteInterval;
	}

	/** The step nearest to minute, kept inside the hour: 58 with steps of 15 gives 45. */
	private static int snap(int minute, int interval) {
		if (interval <= 1)
			return minute;
		int snapped = (minute + interval / 2) / interval * interval;
		return snapped >= 60 ? snapped - interval : snapped;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		int snapped = snap(minute, minuteInterval);
		if (snapped != minute) {
			// Calls back here with the snapped minute, which is then left as it is.
			view.setMinute(snapped);
			return;
		}
		super.onTimeChanged(view, hourOfDay, minute);
	}
}
