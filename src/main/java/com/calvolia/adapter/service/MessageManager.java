/*
 * Stores push messages for one application at a time in two per-application database tables, a
 * message table and a catalog table, and keeps one status-bar notification per application that
 * reflects what is stored. msgManager is the entry point: it caches the application and auto-run
 * ids in shared statics, opens the record store and makes sure both tables exist. It then either
 * upserts a catalog row, or inserts a message row and posts a notification. The table names, appID
 * and appName are public statics that MessageReceiver also reads and overwrites, so they must be
 * set before the query and delete helpers run. Tapping or dismissing the notification broadcasts
 * back to MessageReceiver.
 */
package com.calvolia.adapter.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.config2.Strings;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

public class MessageManager {

	/**
	 * Read lazily from the AutoRunApplication property; an empty value makes msgManager return
	 * false, and getTailName builds the notification action suffix from it.
	 */
	public static String mscAutoRunId = "";

	public static String mscPackageName = "";

	public static final String APPLICATION_ID = "APPLICATIONID";

	public static final String APPLICATION_NAME = "APPLICATIONNAME";

	public static final String CATALOG_TABLE = "MESSAGECATALOG";

	public static final String MESSAGE_TABLE = "MESSAGEINFO";

	public static final String MSC_AUTO_ID = "MSCAUTOID";

	public static final String ID = "id";

	public static final String NAME = "name";

	public static final String CONTENT = "content";

	public static final String SCRIPT = "script";

	public static final String TYPE = "type";

	public static final String CATALOG = "catalog";

	public static final String MSC_ID = "mscId";

	public static final int NOTIFICATION_ID = 0;

	public static final int MSG_COLUMN_COUNT = 5;

	private static final String TAG = "MessageManager";

	public static String appID = "";
	public static String appName = null;

	public static String msgID;
	/**
	 * Set by createMessageTable once both tables are confirmed; msgManager still recreates the
	 * tables whenever msgTableName belongs to another application.
	 */
	public static boolean tableIsexist = false;

	/**
	 * Holds the name RecordStore.createTable returned; MessageReceiver also assigns it directly as
	 * MESSAGEINFO_ plus the application id.
	 */
	public static String msgTableName = "";

	public static String catalogTableName;

	/**
	 * Column order matters: the values passed to setDatatoDB and the type arrays used in queries
	 * are positional against these arrays.
	 */
	public static String[] catalogCols = { ID, NAME, SCRIPT };

	public static String[] msgCols = { ID, NAME, CONTENT, SCRIPT, MSC_ID };

	/**
	 * While true, MessageReceiver ignores notification taps.
	 */
	public static boolean isStarting = false;

	/**
	 * Returns false for an empty application id, a missing auto-run id or a failed table creation.
	 * Otherwise the result reflects the insert or upsert, where RecordStore reporting 1 counts as
	 * success. Type "catalog" upserts into the catalog table; every other type stores a message
	 * and posts a notification regardless of the insert result.
	 */
	public static boolean msgManager(Context context, String application_id,
			String type, String id, String catalog, String contentString,
			String script) {
		boolean isSuccess = true;
		if (StringUtils.isEmpty(application_id)) {
			isSuccess = false;
		} else {
			appID = application_id;
			// getAppName also writes appName itself, so this refreshes the shared value from the
			// property.
			appName = getAppName(context);

			if (StringUtils.isEmpty(MessageManager.mscAutoRunId)) {
				MessageManager.mscAutoRunId = PlatformUtil2.readProperty(
						context, "AutoRunApplication");
				if (StringUtils.isEmpty(MessageManager.mscAutoRunId)) {
					return false;
				}
			}

			MscLogger.logMessage("APS MessageManager msgManager mscAutoRunId ="
					+ MessageManager.mscAutoRunId);

			// Table creation and every query below need an open store.
			if (!RecordStore.isOpen()) {
				RecordStore.openRecord(context);
			}

			MscLogger.logMessage("APS MessageManager msgManager DataRecord isOpen !");

			// The table names are shared statics, so they are rebuilt whenever the current name
			// is not this application's table name.
			if (!tableIsexist || !(MESSAGE_TABLE + "_" + application_id).equals(msgTableName)) {
				boolean created = createMessageTable(application_id);

				MscLogger
						.logMessage("APS MessageManager msgManager tableIsexist = "
								+ created);
				if (!created) {
					return false;
				}
			}
			// Messages without a catalog are filed under the configured default name, which then
			// shows up in the per-name counts of getUnreadMsg.
			if (StringUtils.isEmpty(catalog)) {
				catalog = Strings.defaultCatalog;
			}
			MscLogger.logMessage("APS MessageManager msgManager Catalog = "
					+ catalog);

			if (type.equals("catalog")) {
				int rv = addCatalogToDB(id, catalog, script);
				if (rv == 1) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
			} else {
				if (StringUtils.isEmpty(id)) {
					id = "";
				}
				if (StringUtils.isEmpty(script)) {
					script = "";
				}
				// The current time in milliseconds followed by StringUtils.uniqueSuffix() forms
				// this row's mscId, which MessageReceiver later uses to delete exactly this row
				// when its notification is tapped.
				String mscId = System.currentTimeMillis()
						+ StringUtils.uniqueSuffix();
				// Order must match msgCols: id, name (holding the catalog), content, script,
				// mscId.
				Object[] msgRecord = { id, catalog, contentString, script,
						mscId };
				int rv = setDatatoDB(msgTableName, msgCols, msgRecord);
				if (rv == 1) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}

				sendNotificaction(context, type, mscId, id, catalog,
						contentString, script);

			}
		}

		return isSuccess;
	}

	/**
	 * Re-posts the notification from the newest stored row after a delete, or cancels the
	 * application's notification when no rows remain.
	 */
	public static void sendMsgByLastRecord(final Context context,
			String msgTableName) {

		int msgCount = getMsgNum(msgTableName);
		if (msgCount == 0) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Same id that addNotificaction posts under, so only this application's notification
			// is removed.
			nm.cancel(appID.hashCode());
		} else if (msgCount > 0) {
			// The row is read in the order id, content, name, script, mscId, so index 1 is the
			// message text and index 2 the catalog name.
			String[] keys = { ID, CONTENT, NAME, SCRIPT, MSC_ID };
			String[] keyStype = { "String", "String", "String", "String",
					"String" };
			Object[] msgParas = getLastMsgParas(MessageManager.msgTableName,
					keys, keyStype);

			if (msgParas != null && msgParas.length >= 5) {
				String id = msgParas[0].toString();
				String message = msgParas[1].toString();
				String keyName = msgParas[2].toString();
				String script = msgParas[3].toString();
				String mscId = msgParas[4].toString();
				// Re-posted messages start as servermsg; sendNotificaction may still switch the
				// type to catalog.
				String type = "servermsg";
				sendNotificaction(context, type, mscId, id, keyName, message,
						script);
			}
		}

	}

	/**
	 * When more than one message is stored and MessageService.isGatherInfo() is true, the
	 * notification becomes a summary: the text is replaced by per-catalog counts. If this catalog
	 * name also holds more than one message and has a catalog row, the tap then targets the
	 * catalog, using its id and script instead of the single message's. Otherwise the message is
	 * posted unchanged.
	 */
	private static void sendNotificaction(Context context, String type, String mscId,
			String id, String keyName, String message, String script) {
		int ids = getMsgNum(msgTableName);
		if (ids > 1 && MessageService.isGatherInfo()) {
			ArrayList<Object[]> orgCatalogRecords = MessageManager
					.getDataFromDB(msgTableName, new String[] { ID },
							NAME + "=?", new String[] { keyName },
							new String[] { "String" });
			// Only collapse to the catalog when this name has several messages; a lone message
			// stays addressable by its own id.
			if (orgCatalogRecords.size() > 1) {
				ArrayList<Object[]> catalogRecords = MessageManager
						.getDataFromDB(catalogTableName, new String[] { ID,
								SCRIPT }, NAME + "=?", new String[] { keyName },
								new String[] { "String", "String" });
				if (catalogRecords != null && catalogRecords.size() > 0) {

					Object[] catalogRows = catalogRecords.get(0);

					if (catalogRows != null) {
						type = "catalog";
						if (catalogRows[0] != null
								&& !catalogRows[0].equals("")) {
							id = catalogRows[0].toString();
							script = catalogRows[1] == null ? "" : catalogRows[1].toString();
						}
					}
				}
			}
			message = getUnreadMsg(msgTableName);
			MscLogger
					.logMessage("APS MessageManager sendNotificaction msg: pContent ="
							+ message);
		}
		addNotificaction(context, id, type, keyName, message, script, mscId);
	}

	/**
	 * Builds and posts the notification under id appID.hashCode(), so each call replaces this
	 * application's previous notification rather than adding another.
	 */
	private static void addNotificaction(Context context, String id,
			String type, String catalog, String message, String script,
			String mscId) {
		MscLogger.log(TAG,
				"APS MessageManager addNotificaction APPLICATION_ID ="
						+ appID);
		MscLogger.log(TAG, "APS MessageManager addNotificaction appName="
				+ appName);
		// Dismissing the notification broadcasts CLEAR_NOTIFICATION to MessageReceiver, which
		// clears the stored rows.
		PendingIntent deletePendingIntent = PendingIntent
				.getBroadcast(
						context,
						0,
						new Intent(MessageReceiver.CLEAR_NOTIFICATION_ACTION).setClass(context, MessageReceiver.class),
						PendingIntent.FLAG_IMMUTABLE);

		// MessageReceiver builds the same string through getTailName, so a tap is only handled
		// when both sides see the same auto-run id.
		String action = MessageReceiver.NOTIFICATION_ACTION + "_"
				+ getTailName();

		MscLogger.log(TAG, "APS MessageManager addNotificaction action ="
				+ action);
		Intent intent = new Intent(action).setClass(context, MessageReceiver.class);
		Bundle b = new Bundle();
		b.putString(APPLICATION_ID, appID);
		b.putString(APPLICATION_NAME, appName);
		b.putString(ID, id);
		b.putString(TYPE, type);
		b.putString(CATALOG, catalog);
		b.putString(SCRIPT, script);
		b.putString(MSC_ID, mscId);

		intent.putExtras(b);
		// Request code appID.hashCode() with FLAG_UPDATE_CURRENT makes the pending intent carry
		// the latest bundle instead of extras left from an earlier notification.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context,
				appID.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// setDefaults(-1) is Notification.DEFAULT_ALL, turning on the default sound, vibration and
		// lights.
		android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder(
				context)
				.setTicker(context.getApplicationInfo()
						.loadLabel(context.getPackageManager())
						.toString())
				.setDefaults(-1).setContentTitle(appName).setContentText(message)
				.setContentIntent(contentIntent).setDeleteIntent(deletePendingIntent);

		MscLogger.log(TAG, "iconpush_id iconpush_id =" + ResourceIds.drawableIconPush);
		String iconP = PlatformUtil2
				.readProperty(context, "iconId");
		// A missing or unparsable iconId gives 0, which selects the built-in icon below.
		int iconpush_id = StringUtils.parseInt(iconP, 0);

		MscLogger.log(TAG, "share_iconpush_id share_iconpush_id ="
				+ iconpush_id);

		// a configured icon overrides the built-in one
		if (iconpush_id > 0) {
			notificationBuilder.setSmallIcon(iconpush_id);
		} else {
			notificationBuilder.setSmallIcon(ResourceIds.drawableIconPush);
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(appID.hashCode(), notificationBuilder.build());
	}

	/**
	 * MessageReceiver matches tap actions against this suffix, so it must return the same value on
	 * both sides. One specific auto-run id is swapped for a fixed name; every other id is returned
	 * as it is.
	 */
	public static String getTailName() {

		String name = MessageManager.mscAutoRunId;
		try {
			if ("CRMCPXND3".equals(MessageManager.mscAutoRunId)) {
				name = "ZZZZZZ";
				MscLogger.logMessage("getTailName() change CRMCPXND3 to ZZZZZZ");
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return name;
	}

	/**
	 * Reads the name from the APPLICATIONNAME property and stores it in the shared appName as a
	 * side effect.
	 */
	public static String getAppName(Context context) {
		appName = PlatformUtil2.readProperty(context,
				MessageManager.APPLICATION_NAME);

		return appName;
	}

	/**
	 * Upserts by catalog name: an existing row with that name gets its id and script replaced,
	 * otherwise a new row is inserted. Returns RecordStore's result, which msgManager treats as
	 * success only when it is 1.
	 */
	public static int addCatalogToDB(String catalogId, String catalog,
			String script) {
		String where = NAME + "=?";
		String[] cascs = new String[] { catalog };
		// Types are positional against catalogCols: id is read as an integer, name and script as
		// strings.
		String[] types = new String[] { "integer", "String", "String" };
		int rv = 0;
		ArrayList<Object[]> catalogRecords = getDataFromDB(catalogTableName,
				catalogCols, where, cascs, types);
		if (catalogRecords != null && catalogRecords.size() != 0) {

			String[] fields = { catalogCols[0], catalogCols[2] };
			String[] values = { catalogId, script };
			rv = RecordStore.updateRecords(catalogTableName, fields, values,
					where, cascs);
		} else {
			Object[] catalogEle = { catalogId, catalog, script };
			rv = setDatatoDB(catalogTableName, catalogCols, catalogEle);
		}
		return rv;
	}

	/**
	 * Inserts one row; 1 means success.
	 */
	public static int setDatatoDB(Object table, String[] keys, Object[] vals) {
		return RecordStore.insertRecord(table, keys, vals);
	}

	/**
	 * Returns null when no table name is given; otherwise RecordStore.queryRecords' rows, each an
	 * Object[] in keys order.
	 */
	public static ArrayList<Object[]> getDataFromDB(Object tableName,
			String[] keys, String where, String[] cas, String[] types) {
		ArrayList<Object[]> records = null;
		if (tableName != null) {

			records = RecordStore.queryRecords(tableName, keys,
							where, cas, null, null, null, types);
		}
		return records;
	}

	/**
	 * Builds the summary text as name(count) pairs; for example, three rows named News and one
	 * named Sale give News(3),Sale(1). The final substring drops the trailing comma the loop
	 * leaves.
	 */
	public static String getUnreadMsg(Object msgTableName) {
		String returnContent = "";
		String sql = "select " + NAME + "," + "count(" + NAME + ")" + " from "
				+ msgTableName.toString() + " group by " + NAME;
		String[] types = new String[] { "String", "String" };
		ArrayList<Object[]> records = RecordStore.rawQuery(sql, types);
		
		StringBuffer buf = new StringBuffer();
		if (records != null && records.size() > 0) {
			for (int i = 0; i < records.size(); i++) {
				Object[] msgRecords = records.get(i);
				if (msgRecords != null) {
					buf.append(msgRecords[0].toString()).append("(")
							.append(msgRecords[1]).append(")");
					buf.append(",");
				}
			}
		}
		String contents = buf.toString();
		int length = contents.length();
		returnContent = contents.substring(0, (length - 1));

		return returnContent;
	}

	/**
	 * Negative results from RecordStore.count are reported as zero.
	 */
	public static int getMsgNum(String msgTableName) {
		int count = RecordStore.count(msgTableName);
		if (count <= 0) {
			count = 0;
		}
		return count;

	}

	public static Object[] getLastMsgParas(Object tableName, String[] keys,
			String[] keyStype) {
		Object[] obj = RecordStore.queryLast(tableName, keys, keyStype);
		return obj;
	}

	/**
	 * Creates the application's message and catalog tables, each suffixed with the application id,
	 * and stores the returned names in the shared statics. Returns true only when the store is
	 * open, both names are non-empty and both tables exist.
	 */
	public static boolean createMessageTable(String application_id) {
		boolean flag = false;
		if (RecordStore.isOpen()) {

			String msgTable = MESSAGE_TABLE + "_" + application_id;
			msgTableName = (String) RecordStore.createTable(msgTable, true,
					msgCols);
			String catalog = CATALOG_TABLE + "_" + application_id;
			catalogTableName = (String) RecordStore.createTable(catalog, true,
					catalogCols);
			if (msgTableName != null && catalogTableName != null
					&& !catalogTableName.equals("")
					&& !msgTableName.equals("")) {
				if (RecordStore.tableExists(catalogTableName)
						&& RecordStore.tableExists(msgTableName)) {
					flag = true;
					tableIsexist = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Deletes rows whose field equals the value, embedding the value as a quoted SQL literal; for
	 * example, O'Neil becomes 'O''Neil'. A null value matches empty strings, and an empty field
	 * name deletes nothing and returns -1.
	 */
	public static int delRecordByField(Object table, String fieldName,
			String fieldValue) {
		int rv = -1;
		if (StringUtils.isEmpty(fieldValue)) {
			fieldValue = "";
		}
		if (!StringUtils.isEmpty(fieldName)) {
			// quotes are doubled so the value stays inside the SQL literal
			rv = RecordStore.deleteRecords(table, fieldName + " = '"
					+ fieldValue.replace("'", "''") + "'", null);
		}
		return rv;
	}

	public static int delRecordFromTable(Object table, String where) {
		int rv = RecordStore.deleteRecords(table, where, null);
		return rv;
	}

	public static void removeNotification(Context context,
			Double serversynsuccessdatalength, String application_id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Table names are built here instead of read from the statics, so this works for an
		// application other than the current one.
		String msgTable = "MESSAGEINFO" + "_" + application_id;
		String catalog = "MESSAGECATALOG" + "_" + application_id;

		if (RecordStore.isOpen()) {

			// Only a non-positive length clears anything; MessageReceiver always passes 0.0. An
			// empty where clause deletes every row in both tables, and cancelAll removes every
			// notification this app has posted.
			if (serversynsuccessdatalength <= 0) {
				delRecordFromTable(msgTable, "");
				delRecordFromTable(catalog, "");
				nm.cancelAll();
			}

		} else {
			// When the store was closed on entry, it is opened for the deletes and closed again,
			// leaving it as it was found.
			RecordStore.openRecord(context);
			if (serversynsuccessdatalength <= 0) {
				delRecordFromTable(msgTable, "");
				delRecordFromTable(catalog, "");

				nm.cancelAll();
			}

			RecordStore.closeRecord();
		}
	}

}
