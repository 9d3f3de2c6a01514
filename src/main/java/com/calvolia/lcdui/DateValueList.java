/*
 * Keeps two parallel lists, dates and values, in which addDateValue appends to both, so index i of
 * one matches index i of the other. A chosen value goes to runScript in one of two ways: with
 * urlPrefix and primaryTarget, or with urlSuffix and secondaryTarget.
 */
package com.calvolia.lcdui;

import java.util.ArrayList;
import java.util.List;

public class DateValueList extends Component {
	public String urlPrefix;
	public String urlSuffix;
	public static String datePrefix;
	public static String dateSuffix;
	public Object primaryTarget;
	public Object secondaryTarget;
	List<String> dates = new ArrayList<String>();
	List<String> values = new ArrayList<String>();
	public DateValueList root;
	
	public DateValueList() {
        setSelected(true);
        root=this;
    }

	public List<String> getDates() {
		return dates;
	}
	
	public List<String> getValues() {
		return values;
	}

	/**
	 * Rebuilds a year-month-day string without leading zeros, so "2023-04-07" is stored as
	 * "2023-4-7". A string with no dash, or with non-numeric parts, throws.
	 */
	public void addDateValue(String date, String value) {
		int year = Integer.valueOf(date.substring(0, 4));
		int month = Integer.valueOf(date.split("-")[1].toString());
		String timeString = date.substring(date.indexOf("-") + 1, date.length());
		int day = Integer.valueOf(timeString.substring(timeString.indexOf("-") + 1, timeString.length()));
		dates.add(year+"-"+month+"-"+day);
		values.add(value);
	}
	
	public void addToPrimary(String selectedValue){
		runScript(urlPrefix,primaryTarget, true, new String[]{selectedValue});
	}
	
	public void addToSecondary(String selectedValue){
		runScript(urlSuffix,secondaryTarget, true, new String[]{selectedValue});
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

}
