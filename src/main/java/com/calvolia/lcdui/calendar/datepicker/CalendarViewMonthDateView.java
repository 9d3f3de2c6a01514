/*
 * Draws one month as a 6-by-7 grid of day numbers on an Android view and turns taps and horizontal
 * swipes into date changes. The constructor starts on today's date, or on the date in
 * DateValueList.dateSuffix when it is set. Each onDraw recomputes the cell size, fills dayGrid,
 * and draws the circles, markers, day text and title views. A tap reads dayGrid from the last draw
 * to pick a day and notifies the listener. A swipe calls moveToPreviousMonth or moveToNextMonth,
 * which set day 1 of the new month and push the new date into a DateValueList.
 */
package com.calvolia.lcdui.calendar.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvolia.lcdui.DateValueList;

import java.util.Calendar;
import java.util.List;

/**
 * 绘制某一个月日期的视图。
 */
public class CalendarViewMonthDateView extends View {
	// 当前选择的年月日
	private int currentYear, currentMonth, currentDay;
	/**
	 * Day numbers by [row][column] as placed by the last onDraw. Cells with no day keep the new
	 * array's 0, and a tap on one reads 0 as the day.
	 */
	private int[][] dayGrid;
	// 单元格宽度
	private int cellWidth;
	// 单元格高度
	private int cellHeight;
	/**
	 * One Paint for every draw step, so each circle and text sets its own color just before
	 * drawing.
	 */
	private Paint paint;
	// 显示年月的textview
	private TextView monthTitleView;
	// 显示第几周的textView
	private TextView weekTitleView;
	// 默认文字颜色
	private int textColor = Color.parseColor("#000000");
	// 选中时文字颜色
	private int selectedTextColor = Color.parseColor("#ffffff");
	private int highlightColor = Color.parseColor("#ff0000");
	
	private int todayCircleColor = Color.parseColor("#FFFF0000");
	// 正常显示的textSize
	private int textSize = 18;
	private int markerRadius = 6;
	private int markerDefaultColor = Color.parseColor("#ff0000");

	/**
	 * Today's date, read once in the constructor and compared in onDraw to pick the today circle.
	 */
	private int todayYear;
	private int todayMonth;
	private int todayDay;

	private boolean drawingToday = true;

	/**
	 * Where the last ACTION_DOWN landed, kept until ACTION_UP to tell a tap from a swipe.
	 */
	private int touchDownX = 0;
	private int touchDownY = 0;
	private int weekOfMonth;
	private DisplayMetrics displayMetrics;
	private OnDateSelectedListener selectionListener;
	private List<String> markedDates;
	/**
	 * Read at the same index as markedDates, so each marked date's color sits at that date's
	 * position.
	 */
	private List<String> markerColors;
	private DateValueList dateHolder;

	public CalendarViewMonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 将display加载，用以设置字号
		displayMetrics = this.getResources().getDisplayMetrics();

		Calendar calendar = Calendar.getInstance();
		paint = new Paint();
		paint.setAntiAlias(true);
		todayYear = calendar.get(Calendar.YEAR);
		todayMonth = calendar.get(Calendar.MONTH);
		todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		// 需要传入当前的日期
		setDate(todayYear, todayMonth, todayDay);
		// Year is the first four characters, month is the second dash-separated field made
		// 0-based, and day is everything after the second dash.
		if (!TextUtils.isEmpty(DateValueList.dateSuffix)) {
			int yyyy = Integer.valueOf(DateValueList.dateSuffix.substring(0,
					4));
			int mm = Integer.valueOf(DateValueList.dateSuffix.split("-")[1]
					.toString()) - 1;
			String tempStr = DateValueList.dateSuffix.substring(DateValueList.dateSuffix
					.indexOf("-") + 1);
			int dd = Integer.valueOf(tempStr.substring(tempStr.indexOf("-")+1, tempStr.length()));
			setDate(yyyy, mm, dd);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		updateCellSize();
		dayGrid = new int[6][7];
		// scaledDensity turns textSize into pixels for this display.
		paint.setTextSize(textSize * displayMetrics.scaledDensity);// 设置字号大小
		int monthDayCount = CalendarUtils.getDaysInMonth(currentYear, currentMonth);
		// 获取当月一号位于一周内的位置
		int w = CalendarUtils.getFirstDayOfWeek(currentYear, currentMonth);
		Log.d("DateView", "DateView:" + currentMonth + "月1号周" + w);
		for (int i = 0; i < monthDayCount; i++) {
			String day = (i + 1) + "";
			int realColumn = 0;
			int realLine = 0;
			// w counts from 1, so w=1 puts day 1 in column 0. With w=3, day 1 (i=0) lands at row
			// 0, column 2, and day 6 (i=5) gives (5+2)=7, which wraps to row 1, column 0.
			realColumn = (i + w - 1) % 7;
			realLine = (i + w - 1) / 7;
			// Store the date in the grid.
			dayGrid[realLine][realColumn] = i + 1;
			int x = (int) (cellWidth * realColumn
					+ (cellWidth - paint.measureText(day)) / 2.0f);
			int y = (int) (cellHeight * realLine + cellHeight / 2 - (paint
					.ascent() + paint.descent()) / 2.0f);
			// Draw the circle around the day, if it is the selected day.
			if (day.equals(currentDay + "")) {
				int begX = realColumn * cellWidth;
				int begY = realLine * cellHeight;
				int endX = realColumn * cellWidth + cellWidth;
				int endY = realLine * cellHeight + cellHeight;
				paint.setColor(Color.parseColor("#0E45DD"));
				canvas.drawCircle((begX + endX) / 2, (begY + endY) / 2,
						(endX - begX) / 2 - 15, paint);
				// Only set when the selected day is drawn, so it keeps its old value if currentDay
				// is not in this month.
				weekOfMonth = realLine + 1;
			}

			// The key is year, 1-based month and day with no zero padding, so month index 2, day 5
			// gives "-3-5" after the year. Markers are drawn over any selection circle and under
			// the day text.
			drawMarkers(realLine, realColumn, currentYear + "-"
					+ (currentMonth + 1) + "-" + day, canvas);

			// Day should be bright, if it is the selected day.
			if (day.equals(currentDay + "")) {
				paint.setColor(selectedTextColor);
			} else {// If the day is today, circle it in the today color.
				// Today gets its own circle only when it is not the selected day and the view
				// shows today's month and year.
				if (day.equals(todayDay + "") && todayDay != currentDay
						&& todayMonth == currentMonth && todayYear == currentYear) {
					int begX = realColumn * cellWidth;
					int begY = realLine * cellHeight;
					int endX = realColumn * cellWidth + cellWidth;
					int endY = realLine * cellHeight + cellHeight;
					paint.setColor(todayCircleColor);
					canvas.drawCircle((begX + endX) / 2, (begY + endY) / 2,
							(endX - begX) / 2 - 15, paint);
					paint.setColor(Color.parseColor("#ffffff"));
				} else {
					paint.setColor(textColor);
				}
			}
			// When the selected day is today, this circle is drawn after the selected circle and
			// covers it.
			if (day.equals(todayDay + "") && todayDay == currentDay
					&& todayMonth == currentMonth && todayYear == currentYear) {
				int begX = realColumn * cellWidth;
				int begY = realLine * cellHeight;
				int endX = realColumn * cellWidth + cellWidth;
				int endY = realLine * cellHeight + cellHeight;
				paint.setColor(todayCircleColor);
				canvas.drawCircle((begX + endX) / 2, (begY + endY) / 2,
						(endX - begX) / 2 - 15, paint);
				paint.setColor(Color.parseColor("#ffffff"));
				drawingToday = false;
			}
			// Draw the text.
			canvas.drawText(day, x, y, paint);
			// Set on every loop pass. The last pass leaves weekOfMonth as set by the selected day,
			// even when that day comes late in the month.
			if (monthTitleView != null) {
				monthTitleView.setText(currentYear + "年" + (currentMonth + 1)
						+ "月");
			}
			if (weekTitleView != null) {
				weekTitleView.setText("第" + weekOfMonth + "周");
			}
		}
	}

	public void setDateHolder(DateValueList dateHolder) {
		this.dateHolder = dateHolder;
	}

	private void drawMarkers(int realLine, int realColumn, String day,
			Canvas canvas) {
		int markerMatchCount = 0;
		if (markedDates != null) {
			for (int i = 0; i < markedDates.size(); i++) {
				if (markedDates.get(i).equals(day)) {
					// first marker centered, second left, further ones right
					drawMarker(realLine, realColumn, day, canvas, i,
							markerMatchCount == 0 ? 0.5
									: markerMatchCount == 1 ? 0.3 : 0.7);
					markerMatchCount++;
				}
			}
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int touchUpX = (int) event.getX();
			int touchUpY = (int) event.getY();
			if (Math.abs(touchUpX - touchDownX) < 10
					&& Math.abs(touchUpY - touchDownY) < 10) {
				performClick();
				onCellTapped((touchUpX + touchDownX) / 2,
						(touchUpY + touchDownY) / 2);
			} else {
				// A swipe needs at least one cell width and at least 40 px of horizontal travel.
				// Moving right goes back a month and moving left goes forward. Other movements are
				// ignored.
				if ((Math.abs(touchUpX - touchDownX) / cellWidth >= 1)
						&& (Math.abs(touchUpX - touchDownX) >= 40)) {
					if (touchUpX - touchDownX > 0) {
						moveToPreviousMonth(dateHolder);
					} else {
						moveToNextMonth(dateHolder);
					}
				}
			}
			break;
		}

		// Returning true on ACTION_DOWN is what lets this view receive the matching ACTION_UP.
		return true;
	}

	/**
	 * 初始化单元格的高度和宽度
	 */
	private void updateCellSize() {
		// 根据视图大小计算单元格的大小
		cellWidth = this.getWidth() / 7;
		// Integer division, so up to 6 px of width and 5 px of height stay outside the grid.
		cellHeight = this.getHeight() / 6;
	}

	/**
	 * 设置当前日期
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 */
	private void setDate(int year, int month, int day) {
		currentYear = year;
		currentMonth = month;
		currentDay = day;
	}

	/**
	 * 响应单元格点击事件，通过点击的位置来判断当前点击的日期。
	 * 
	 * @param x
	 * @param y
	 */
	private void onCellTapped(int x, int y) {
		// Clamping keeps a touch in those leftover pixels on the last row or column.
		int realLine = Math.min(y / cellHeight, 5);
		int realColumnNum = Math.min(x / cellWidth, 6);
		setDate(currentYear, currentMonth, dayGrid[realLine][realColumnNum]);
		invalidate();
		if (selectionListener != null)
			selectionListener.onDateSelected();
	}

	/**
	 * 当前显示日期的上一个月
	 * 
	 * @param dvList
	 *            接收翻页后日期的对象
	 */
	public void moveToPreviousMonth(DateValueList dvList) {
		int newYear = currentYear;
		int newMonth = currentMonth;
		int newDay = currentDay;
		// Months are 0-based. January goes to December of the year before with the day kept. A
		// last day maps to the last day of the previous month, so day 31 becomes 30 when that
		// month has 30 days. Any other day keeps its number if the month has it.
		if (currentMonth == 0) {
			newYear = currentYear - 1;
			newMonth = 11;
		} else if (CalendarUtils.getDaysInMonth(newYear, newMonth) == newDay) {
			newDay = CalendarUtils.getDaysInMonth(newYear, --newMonth);
		} else {
			newMonth = newMonth - 1;
		}
		// A day the new month lacks (Mar 30 -> Feb) becomes its last day.
		newDay = Math.min(newDay, CalendarUtils.getDaysInMonth(newYear, newMonth));
		setDate(newYear, newMonth, newDay);
		invalidate();
		// invalidate only schedules a redraw, so that redraw sees day 1 as selected, while the
		// holder gets the clamped day.
		setDate(newYear, newMonth, 1);
		DateValueList dateHolder = dvList;
		// dvList is used directly, so callers must pass a non-null holder.
		dateHolder.addToSecondary(newYear + "-" + (newMonth + 1) + "-"
				+ newDay);
	}

	/**
	 * 当前显示日期的下一个月
	 * 
	 * @param dvList
	 *            接收翻页后日期的对象
	 */
	public void moveToNextMonth(DateValueList dvList) {
		int newYear = currentYear;
		int newMonth = currentMonth;
		int newDay = currentDay;
		// December wraps to January of the next year. A last day moves to the last day of the next
		// month, so day 30 of month index 3 (30 days) becomes day 31 of month index 4.
		if (currentMonth == 11) {
			newYear = currentYear + 1;
			newMonth = 0;
		} else if (CalendarUtils.getDaysInMonth(newYear, newMonth) == newDay) {
			newDay = CalendarUtils.getDaysInMonth(newYear, ++newMonth);
		} else {
			newMonth = newMonth + 1;
		}
		newDay = Math.min(newDay, CalendarUtils.getDaysInMonth(newYear, newMonth));
		setDate(newYear, newMonth, newDay);
		invalidate();
		setDate(newYear, newMonth, 1);
		DateValueList dateHolder = dvList;
		dateHolder.addToSecondary(newYear + "-" + (newMonth + 1) + "-"
				+ newDay);
	}

	public int getYear() {
		return currentYear;
	}

	public int getMonth() {
		return currentMonth;
	}

	public int getDay() {
		return currentDay;
	}

	/**
	 * invalidate makes the next onDraw write the year and month into this view.
	 */
	public void setMonthTitleView(TextView monthTitleView) {
		this.monthTitleView = monthTitleView;
		invalidate();
	}

	/**
	 * 设置需要标记的日期及标记点的颜色
	 * 
	 * @param markedDates
	 * @param markerColors
	 */
	public void setMarkedDates(List<String> markedDates,
			List<String> markerColors) {
		this.markedDates = markedDates;
		this.markerColors = markerColors;
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * The marker center is rowOffset of the cell width across and 80% of the cell height down.
	 * markerRadius is in pixels and is not scaled by density.
	 */
	public void drawMarker(int r, int c, String day, Canvas canvas,
			int markerCount, double rowOffset) {

		paint.setColor(Color.parseColor(markerColors.get(markerCount)));
		canvas.drawCircle((float) (cellWidth * c + cellWidth * rowOffset),
				(float) (cellHeight * r + cellHeight * 0.8), markerRadius,
				paint);

	}

	public interface OnDateSelectedListener {
		void onDateSelected();
	}

}
