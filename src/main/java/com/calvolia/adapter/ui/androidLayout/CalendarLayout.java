/*
 * Wraps an inflated month calendar as an absolutely positioned view bound to a DateValueList. The
 * constructor stores the holder, then initView inflates the layout and binds the month view to the
 * holder. It also tints the header, weekday row and month grid when DateValueList.datePrefix is
 * set, and marks the holder's dates. A picked day is sent back to the holder as a year-month-day
 * string. The previous and next buttons rebind the holder before changing month, and every touch
 * posts a UI show request before the default handling.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.DateValueList;
import com.calvolia.lcdui.calendar.datepicker.CalendarViewMonthDateView;
import com.calvolia.lcdui.calendar.datepicker.CalendarViewWeekDayView;
import com.calvolia.mscapp.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class CalendarLayout extends AbsoluteLayout implements AbsoluteLayoutProvider {
    /**
     * These views belong to this CalendarLayout, so each instance works on the views it built.
     */
    private CalendarViewMonthDateView monthView  ;
    private CalendarViewWeekDayView weekView ;
    private RelativeLayout headerLayout;
    private LinearLayout root;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView titleView;
    private Activity activity;
    public  DateValueList callback;
    /**
     * These lists are static, so every CalendarLayout instance shares them.
     */
    static List<String> selectedDates = new ArrayList<String>();
    static List<String> disabledDates = new ArrayList<String>();
    public CalendarLayout(Context context, DateValueList dateHolder) {
        super(context);
        // The context must be an Activity; this cast runs outside initView's try block, so any
        // other context makes the constructor throw.
        activity = (Activity) context;
        callback = dateHolder;
        initView(dateHolder);


    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // After each layout pass the parent is invalidated, so it redraws around the calendar's
        // new bounds.
        if(getParent() instanceof  View){
            ((View)getParent()).invalidate();
        }
    }
    private void initView(DateValueList dateHolder) {
        try {
            root = (LinearLayout) LayoutInflater.from(activity).inflate(ResourceIds.layoutCalendarDate, null);
            prevButton = (ImageView) root.findViewById(ResourceIds.idIvLeft);
            nextButton = (ImageView) root.findViewById(ResourceIds.idIvRight);
            monthView = (CalendarViewMonthDateView) root.findViewById(ResourceIds.idMonthDateView);
            weekView = (CalendarViewWeekDayView) root.findViewById(ResourceIds.idWeekDayView);
            headerLayout = (RelativeLayout)root.findViewById(ResourceIds.idCalendarTitle);
            monthView.setDateHolder(dateHolder);
            // datePrefix is parsed as a color string by Color.parseColor and applied to all three
            // parts.
            if(!TextUtils.isEmpty(DateValueList.datePrefix)){
                monthView.setBackgroundColor(Color.parseColor(DateValueList.datePrefix));
                weekView.setBackgroundColor(Color.parseColor(DateValueList.datePrefix));
                headerLayout.setBackgroundColor(Color.parseColor(DateValueList.datePrefix));
            }
            titleView = (TextView) root.findViewById(ResourceIds.idDateText);

            monthView.setMonthTitleView(titleView);
            monthView.setOnDateSelectedListener(new CalendarViewMonthDateView.OnDateSelectedListener() {
                @Override
                public void onDateSelected() {
                    // The month index is shifted by one and no part is zero-padded, so month index
                    // 0 with day 5 yields year-1-5.
                    callback.addToPrimary(monthView.getYear() + "-" + (monthView.getMonth()+1) + "-" + monthView.getDay());
                }
            });
            bindButtons();
            // The holder's dates are passed as the marked dates and its values as the disabled
            // dates.
            setDates(callback.getDates(),callback.getValues());
            addView(root);
        }catch (Exception e){
            MscLogger.logMessage("DHCalendarLayout initView is error!");
            e.printStackTrace();
        }

    }

    /**
     * Returns null, because this layout offers no content layer for callers to add children to.
     */
    @Override
    public AbsoluteLayout asLayout() {
        return null;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requests that the UI be shown, then lets the default handling decide whether the event
        // is consumed.
        PlatformUtil2.postShowUi();
        return super.onTouchEvent(event);
    }

    private void bindButtons() {
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding the holder first makes the month view move with this instance's
                // holder.
                monthView.setDateHolder(callback);
                // Moving uses this instance's holder, so the month change is reported to the
                // DateValueList this layout was built with.
                monthView.moveToPreviousMonth(callback);
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                monthView.setDateHolder(callback);
                monthView.moveToNextMonth(callback);
            }
        });
    }

    public void setDates(List<String> prmSelectedDate, List<String> prmDisabledDates) {

        this.monthView.setMarkedDates(prmSelectedDate,prmDisabledDates);
    }

}
