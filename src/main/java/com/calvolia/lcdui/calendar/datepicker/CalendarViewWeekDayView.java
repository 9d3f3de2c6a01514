package com.calvolia.lcdui.calendar.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The weekday names above CalendarViewMonthDateView, in its seven columns from Sunday to
 * Saturday, in the device's language.
 */
public class CalendarViewWeekDayView extends View {

	/** Text size in sp, as the month view's days. */
	private static final int TEXT_SIZE = 14;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String[] names = new String[7];

	public CalendarViewWeekDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] shortNames = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			names[i] = shortNames[Calendar.SUNDAY + i];
		}
		paint.setColor(Color.BLACK);
		paint.setTextSize(TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / 7f;
		// Centred in each cell, as the month view centres its days.
		float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
		for (int i = 0; i < 7; i++) {
			canvas.drawText(names[i], cellWidth * i + (cellWidth - paint.measureText(names[i])) / 2f,
					y, paint);
		}
	}
}
