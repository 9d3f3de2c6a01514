/*
 * Wraps a DatePicker and, in "YMDHM" mode, a 24-hour TimePicker in an alert dialog whose title
 * shows the selected value, and reports the final choice to an OnDateSetListener when OK is
 * pressed. Edits from either picker are written into the calendar field and passed through
 * clampAndRefresh. That method keeps the calendar within the optional min and max dates and writes
 * it back into both pickers while the updating flag mutes their change callbacks. In "shortdate"
 * mode the day spinner is hidden and the title shows only year and month. The month spinner is
 * found by walking the DatePicker's child views and made to show numerals through reflection, and
 * its reference is kept so the numerals can be applied again after each refresh.
 */
package com.calvolia.adapter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A simple dialog containing an {@link android.widget.DatePicker}.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
	DatePicker.OnDateChangedListener {

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

	/**
	 * @param view
	 *                The view associated with this listener.
	 * @param selectedTime
	 *                The date and time that were set.
	 */
	void onDateSet(DatePicker view, Calendar selectedTime);
    }

    private final DatePicker datePicker;
    private final OnDateSetListener listener;
    private Calendar calendar;
    private final TimePicker timePicker;
    /**
     * Set only while clampAndRefresh writes into the pickers, so the change callbacks this
     * triggers do not write back into calendar.
     */
    private boolean updating = false;
    /**
     * Compared against "shortdate" and "YMDHM"; any other value gives a full date title and leaves
     * the time picker as the layout has it.
     */
    private String mode;
    /**
     * Hour last seen by the time listener, used to detect a wrap past midnight; it stays -1 until
     * "YMDHM" mode seeds it.
     */
    private int lastHour=-1;
  
    /**
     * Optional bounds; while they are unset, Calendar.before and after return false for null, so
     * no clamping happens.
     */
    private Calendar minDate;
    private Calendar maxDate;
    /**
     * Full locale date format by default, replaced by a year-month pattern in "shortdate" mode.
     */
    private DateFormat titleFormat; 
	public DateTimePickerDialog(Context context, OnDateSetListener listener, Calendar calendar,String mode) {
		super(context);
		this.listener = listener;
		this.mode = mode;
		titleFormat = DateFormat.getDateInstance(DateFormat.FULL);
		if(mode.equals("shortdate")){
			if (Locale.getDefault().equals(Locale.CHINA)) {
				titleFormat = new SimpleDateFormat("yyyy年MM月",Locale.getDefault());
			}else {
				titleFormat = new SimpleDateFormat("yyyy-MM",Locale.getDefault());
			}
		}
		this.calendar = calendar;
		// The title is set before the view is inflated, since updateTitle needs only titleFormat
		// and the calendar.
		updateTitle(this.calendar);
		setButton(context.getText(android.R.string.ok), this);
		// A null listener means Cancel only dismisses, so only OK reaches onClick.
		setButton2(context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceIds.layoutDatetime, null);
		setView(view);
		datePicker = (DatePicker) view.findViewById(ResourceIds.idDatePicker);
		timePicker = (TimePicker) view.findViewById(ResourceIds.idTimePicker);
		if(timePicker == null)
			MscLogger.logMessage("mTimePicker is null");
		if(mode.equals("YMDHM")){
			timePicker.setVisibility(View.VISIBLE);
			timePicker.setIs24HourView(true);
			lastHour = calendar.get(Calendar.HOUR_OF_DAY);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				
				@Override
				public void onTimeChanged(TimePicker view,int hourOfDay, int minute) {
					int year = datePicker.getYear();
					int monthOfYear = datePicker.getMonth();
					int dayOfMonth = datePicker.getDayOfMonth();
					// The picker lets the hour wrap without changing the date, so a step from 23
					// to 0 moves to the next day and 0 to 23 to the previous one; the lenient
					// Calendar turns day 32 or day 0 into the neighbouring month.
					if(lastHour == 23 && hourOfDay == 0) {
						dayOfMonth++;
					}
					if(lastHour == 0 && hourOfDay == 23) {
						dayOfMonth--;
					}
					// Recorded even while updating, so the hour written by clampAndRefresh becomes
					// the new reference.
					lastHour = hourOfDay;
					if (!updating) {
						DateTimePickerDialog.this.calendar.set(year, monthOfYear, dayOfMonth,hourOfDay,minute);
						clampAndRefresh();
					}
					
				}
			});
		}
		try {
			if (datePicker != null) {
				// Passing this as the listener routes date edits to onDateChanged.
				datePicker.init(calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), this);

				// The lookup below depends on the platform's internal child layout; any other
				// shape leaves the spinners untouched, and exceptions are printed and ignored.
				View v = datePicker.getChildAt(0);
				if (v instanceof ViewGroup) {
					if(mode.equals("shortdate")){
						hideDayField(v);
					}
					View firstV = ((ViewGroup) v).getChildAt(0);
					if (firstV instanceof ViewGroup) {
						boolean found = false;
						ViewGroup spinnerGroup = (ViewGroup) firstV;
						for (int i = 0, n = spinnerGroup.getChildCount(); i < n; i++) {
							monthView = spinnerGroup.getChildAt(i);
							if (monthView != null) {
								// getDisplayedValues is read by reflection; a child without labels
								// is skipped.
								String[] displayedValues = (String[]) PlatformUtil2
										.invokeMethod((Object) monthView,
												"getDisplayedValues", (Class[]) null,
												(Object[]) null);
								if (displayedValues != null
										&& displayedValues.length > 0) {
									// show month numbers instead of month names
									if (StringUtils.indexOf(displayedValues[0],"月") != -1) {

										PlatformUtil2
												.invokeMethod(
														monthView,
														"setDisplayedValues",
														new Class[] { String[].class },
														new Object[] { monthNumbers });
										found = true;
										break;
									}
								}
							}
						}
						// Clearing monthView stops clampAndRefresh from relabeling a spinner that
						// was never found.
						if (!found) {
							monthView = null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Finds the day spinner under the DatePicker's first child and hides it with GONE so it takes
	 * no space; layouts with other child counts stay unchanged.
	 */
	private void hideDayField(View v) {
		View dayView = null;
    	int childCount = ((ViewGroup)v).getChildCount();
		MscLogger.logMessage("DHDatePickerDialog _firstChildCount "
						+ childCount);
		if(childCount == 3){
			dayView = ((ViewGroup) v).getChildAt(2);
		}else if(childCount == 2){
			// With two children the spinners sit one level deeper; the third is the default guess,
			// but a child whose first view is described as "Increase day" takes precedence.
			View dateHelper = ((ViewGroup) v).getChildAt(0);
			if(dateHelper instanceof ViewGroup){
				int dateHelperChildCount = ((ViewGroup) dateHelper).getChildCount();
				if(dateHelperChildCount == 3){
					dayView = ((ViewGroup) dateHelper).getChildAt(2);
					for(int p=0;p<dateHelperChildCount;p++){
						View child = ((ViewGroup) dateHelper).getChildAt(p);
						if(child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0){
							View childChild = ((ViewGroup)child).getChildAt(0);
							CharSequence contention = childChild.getContentDescription();
							if(contention != null && contention.equals("Increase day")){
								dayView = child;
								break;
							}
						}
					}
				}
			}
		}
		if(dayView != null){
			dayView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void show() {
		super.show();
	}
	View monthView;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reads the pickers rather than calendar, into a new Calendar holding the current moment;
		// without a time picker its time of day stays at now, and seconds and milliseconds always
		// come from now.
		if (listener != null && datePicker != null) {
			datePicker.clearFocus();
			Calendar calendar = Calendar.getInstance();
			if(timePicker ==null){
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth());	
			}else {
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute());	
			}
			listener.onDateSet(datePicker, calendar);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
		int dayOfMonth) {
	    // Ignored while updating, so the init call inside clampAndRefresh does not feed back into
	    // this method.
	    if (!updating) {
		calendar.set(year, monthOfYear, dayOfMonth);
		clampAndRefresh();
	    }
	}
	private void clampAndRefresh() {
	    if (calendar.before(minDate)) {
		// Clones keep later set calls on calendar from changing the caller's bound objects.
		calendar = (Calendar) minDate.clone();
	    }
	    if (calendar.after(maxDate)) {
		calendar = (Calendar) maxDate.clone();
	    }
	    // updating stays true only across the picker writes; the title and month labels are
	    // updated after it is cleared.
	    updating = true;
	    datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
		    calendar.get(Calendar.DAY_OF_MONTH), this);
	    if(timePicker != null){
	    	timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		    timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));	
	    }
	    updating = false;
	    updateTitle(calendar);
	    // Applied again after every re-init so the month numerals stay in place.
	    if(monthView != null) {
			PlatformUtil2.invokeMethod(monthView,"setDisplayedValues",new Class [] {String[].class}, new Object [] {monthNumbers});
		}
	}
	private void updateTitle(Calendar date) {
	    setTitle(titleFormat.format(date.getTime()));
	}
	@Override
	public Bundle onSaveInstanceState() {
		// Saves the pickers' current fields under fixed keys that onRestoreInstanceState reads
		// back.
		Bundle state = super.onSaveInstanceState();
		state.putInt("year", datePicker.getYear());
		state.putInt("month", datePicker.getMonth());
		state.putInt("day", datePicker.getDayOfMonth());
		state.putInt("hour", timePicker.getCurrentHour());
		state.putInt("minute", timePicker.getCurrentMinute());
		return state;
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final int year = savedInstanceState.getInt("year");
		final int month = savedInstanceState.getInt("month");
		final int day = savedInstanceState.getInt("day");
		final int hour = savedInstanceState.getInt("hour");
		final int minute = savedInstanceState.getInt("minute");
		// The date picker is re-initialized from the saved date, while the saved hour and minute
		// go only into calendar and the title.
		datePicker.init(year, month, day, this);
		calendar.set(year, month, day,hour,minute);
		updateTitle(calendar);
	}
	/**
	 * Labels for months 0 to 11 as the spinner orders them, one numeral per month.
	 */
	private final static String[] monthNumbers = new String [] {
		"1","2","3","4","5","6","7","8","9","10","11","12",
		};
	/**
	 * Stored by reference; clampAndRefresh copies it only when it clamps.
	 */
	public void setMinDate(Calendar minDate) {
		this.minDate = minDate;
		
	}
	public void setMaxDate(Calendar maxDate) {
		this.maxDate = maxDate;
		
	}
}
