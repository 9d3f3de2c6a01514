/*
 * Builds calendar events as ContentValues and inserts them, with an optional reminder, through the
 * calendar content provider. A static block picks the provider URIs by SDK level, and loading
 * queries the calendars table for a calendar id. Callers get a values object from newEventValues,
 * set fields one by one with fillEventField, then pass that object to insertEvent. The reminder
 * minutes sit in a static field, so every instance shares the value from the most recent
 * notifyTime fill.
 */
package com.calvolia.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarEventWriter {
	static private  String calendarsUri = "";
	static private  String eventsUri = "";
	static private  String remindersUri = "";
	/**
	 * Set by the notifyTime field and read by insertEvent; it must be a decimal integer string, or
	 * Integer.valueOf throws NumberFormatException there.
	 */
	static private String reminderMinutes = "";
	ContentResolver resolver;
	/**
	 * Holds the last non-empty _id read from the calendars table, and stays empty until a load
	 * finds one.
	 */
	String calendarId = "";

	static {
		// SDK level 8 and above use the com.android.calendar authority; older levels use the
		// calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calendarsUri = "content://com.android.calendar/calendars";
			eventsUri = "content://com.android.calendar/events";
			remindersUri = "content://com.android.calendar/reminders";
		} else {
			calendarsUri = "content://calendar/calendars";
			eventsUri = "content://calendar/events";
			remindersUri = "content://calendar/reminders";
		}
	}

	public CalendarEventWriter() {
		// A fresh instance always has a null resolver, so construction always attempts a load.
		if (resolver == null)
			loadCalendarId();
	}

	private boolean loadCalendarId() {
		Cursor cursor = null;
		boolean result = false;
		try {
			// The resolver is assigned before the query, so a thrown query resets it to null in
			// the catch block, and a non-null resolver means a load completed.
			resolver = PlatformInfo.applicationInstance.getContentResolver();
			String[] constraintColumns = new String[] { "_id", "name" };
			Uri uri = Uri.parse(calendarsUri);
			cursor = PlatformInfo.applicationInstance.getContentResolver()
					.query(uri, constraintColumns, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int nameColumnIndex = cursor.getColumnIndex("_id");
					// Each row overwrites calendarId, so the last row with a non-empty id wins:
					// rows with ids 1 and 3 leave "3".
					do {
						String name = cursor.getString(nameColumnIndex);
						if (name != null && name.length() > 0)
							calendarId = name;
					} while (cursor.moveToNext());
				}
			}
			// Returns true even for a null or empty cursor, and calendarId then keeps its previous
			// value.
			result = true;
		} catch (Exception e) {
			resolver = null;
			result = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public Object newEventValues() {
		ContentValues values = new ContentValues();
		// The calendar id is copied when the values object is created, so a later load does not
		// change an existing object.
		values.put("calendar_id", calendarId);
		return values;
	}

	public void fillEventField(Object event, String field, String value) {
		if (event == null)
			return;
		// Retries the load lazily and drops the field when it still fails.
		if (resolver == null)
			if (!loadCalendarId())
				return;
		Date date;
		// HH is the 0 to 23 hour field. A value that does not parse is printed and leaves the
		// field unset.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMdd HH:mm:ss");
		if (event instanceof ContentValues) {
			ContentValues content = (ContentValues) event;

			if ("title".equals(field)) {
				content.put("title", value);
			} else if ("type".equals(field)) {
			} else if ("starttime".equals(field)) {
				try {
					date = formatter.parse(value);
				} catch (ParseException e) {
					date = null;
					e.printStackTrace();
				}
				if (date != null)
					content.put("dtstart", date.getTime());
			} else if ("endtime".equals(field)) {
				try {
					date = formatter.parse(value);
				} catch (ParseException e) {
					date = null;
					e.printStackTrace();
				}
				if (date != null)
					content.put("dtend", date.getTime());
			} else if ("address".equals(field)) {
				content.put("eventLocation", value);
			} else if ("notifyTime".equals(field)) {
				// insertEvent checks for this hasAlarm key to decide whether to add a reminder.
				content.put("hasAlarm", 1);
				reminderMinutes = value;
			} else if ("memo".equals(field)) {
				content.put("description", value);
				content.put("visibility", 0);
			}
		}

		return;
	}

	public static void deleteEvent(String eventId) {
		if (eventId != null) {
			try {
				PlatformInfo.applicationInstance.getContentResolver().delete(
						Uri.parse("content://" + Uri.parse(eventsUri).getAuthority() + eventId), null, null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Adds a fixed Asia/Shanghai time zone, inserts the event, then inserts a reminder linked by
	 * the id in the last path segment of the new URI. The reminder is only inserted when a
	 * notifyTime field was filled for this event. Returns the path of the event URI, or null if
	 * the event was not inserted.
	 */
	public String insertEvent(Object eventNew) {
		Uri uri = Uri.parse(eventsUri);
		Uri caledarEvent = null;
		long ret = 0;
		// Loads lazily, as fillEventField does, and returns null when the calendars query fails.
		if (resolver == null && !loadCalendarId())
			return null;
		((ContentValues) eventNew).put("eventTimezone", "Asia/Shanghai");
		caledarEvent = resolver.insert(uri, (ContentValues) eventNew);
		if (caledarEvent == null)
			return null;
		// 获取返回的结果
		ret = Long.parseLong(caledarEvent.getLastPathSegment());
		if (((ContentValues) eventNew).containsKey("hasAlarm")) {
			// 插入提醒。
			ContentValues values = new ContentValues();
			values.put("event_id", ret);
			// 提醒时间(提前多少分钟进行提醒)
			values.put("minutes", Integer.valueOf(reminderMinutes));
			resolver.insert(Uri.parse(remindersUri), values);
		}

		return caledarEvent.getPath();
	}

}
