/*
 * Handles the broadcasts MessageManager posts and any others sent to this receiver. A notification
 * tap (NOTIFICATION_ACTION plus the tail name) deletes the tapped message or catalog from the
 * database, then refreshes or cancels the notification. It also brings the app to the foreground
 * and forwards the message to the current script frame. A dismissal (CLEAR_NOTIFICATION) wipes the
 * stored rows, and any other action reads the auto-run application id from an asset file and may
 * start MessageService.
 */
package com.calvolia.adapter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.dhs.DHS_APS;
import com.calvolia.config.MscCore;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class MessageReceiver extends BroadcastReceiver {

	public static final String CLEAR_NOTIFICATION_ACTION = "CLEAR_NOTIFICATION";
	public static final String NOTIFICATION_ACTION = "NOTIFICATION_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		MscLogger.logMessage("MessageReceiver onReceive action=" + action);
		// The receiver may run where the static is still empty, and getTailName below depends on
		// it.
		if (StringUtils.isEmpty(MessageManager.mscAutoRunId)) {
			MessageManager.mscAutoRunId = PlatformUtil2.readProperty(context,
					"AutoRunApplication");
		}

		MscLogger.logMessage("11 MessageReceiver onReceive mscAutoRunId= "
				+ MessageManager.mscAutoRunId);
		if (action.equals(NOTIFICATION_ACTION + "_"
				+ MessageManager.getTailName())) {
			// Taps arriving while isStarting is set are dropped.
			if (!MessageManager.isStarting) {
				receive(context, intent);
			}
		} else if (action.equals(CLEAR_NOTIFICATION_ACTION)) {
			// Passing 0.0 makes removeNotification delete all rows in the tables for the given id
			// and cancel all notifications.
			MessageManager.removeNotification(context, 0.0,
					MessageManager.mscAutoRunId);

			String _appId = "";

			// With no activity in front and no core instance, the id is read from the stored
			// property instead of the shared appID.
			if (!MscMain.foreground && !MscCore.hasInstance()) {
				_appId = PlatformUtil2.readProperty(context,
						MessageManager.APPLICATION_ID);
				MscLogger.logMessage("APS MessageReceiver onReceive _appId="
						+ _appId);
			} else {
				_appId = MessageManager.appID;
				MscLogger
						.logMessage("APS MessageReceiver onReceive MessageManager.appID="
								+ _appId);
			}
			MessageManager.removeNotification(context, 0.0,
					MessageManager.mscAutoRunId);
			// A current application other than the auto-run one has its own tables, which are
			// cleared as well.
			if (!StringUtils.isEqual(_appId, MessageManager.mscAutoRunId)) {
				MessageManager.removeNotification(context, 0.0, _appId);

			}
		} else {
			// For any other action, control.xml is scanned for string elements named
			// AutoRunApplication; each match sets MscMain.appId and runs stratSevice.
			InputStream is = null;
			try {
				is = context.getAssets().open(
						"data/config/control.xml",
						AssetManager.ACCESS_BUFFER);
				if (is != null) {
					Object doc = StringUtils.parseXmlStream(is);
					if (doc != null) {
						int count = DomUtils.getChildCount(doc);
						for (int i = 0; i < count; i++) {
							Object child = DomUtils.getChild(doc, i);
							if ("string".equals(DomUtils.getTagName(child))) {
								if ("AutoRunApplication"
										.equals(DomUtils.getAttribute(child,
												"name"))) {
									MscMain.appId = DomUtils.getText(child)
											.trim();
									MscLogger.logMessage("MessageReceiver onReceive _RunAPPID = "
											+ MscMain.appId);
									stratSevice(context);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MscLogger.logAtLevel("MSC_LOG", "open data/config/control.xml error", "E");
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						MscLogger
								.logAtLevel("MSC_LOG",
										"fail to close InputStream when open data/config/control.xml", "E");
					}
					is = null;
				}
			}
		}
	}

	/**
	 * Accepts a tap only for the selected application: in the background with no core instance,
	 * that is the auto-run application, whose id and name are then adopted; otherwise the id must
	 * match the current appID. The bundle keys mirror the constants MessageManager puts in.
	 */
	private void receive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String appId = bundle.getString("APPLICATIONID");
			String appName = bundle.getString("APPLICATIONNAME");

			MscLogger.logMessage("APS MessageReceiver receive _appId=" + appId);
			MscLogger.logMessage("APS MessageReceiver receive _appName="
					+ appName);

			String id = bundle.getString("id");
			String msgType = bundle.getString("type");
			String script = bundle.getString("script");
			String catalog = bundle.getString("catalog");
			String mscId = bundle.getString("mscId");

			boolean isSelected = false;
			if (!MscMain.foreground && !MscCore.hasInstance()) {
				isSelected = StringUtils.isEqual(appId, MessageManager.mscAutoRunId);
				if (isSelected) {
					MessageManager.appID = appId;
					MessageManager.appName = appName;
				}
			} else {
				isSelected = StringUtils.isEqual(appId, MessageManager.appID);
			}

			if (isSelected) {
				if (!RecordStore.isOpen()) {
					RecordStore.openRecord(context);
				}
				// Table names are set directly rather than through createMessageTable, following
				// the same prefix-plus-id naming.
				MessageManager.msgTableName = MessageManager.MESSAGE_TABLE
						+ "_" + appId;
				MessageManager.catalogTableName = MessageManager.CATALOG_TABLE
						+ "_" + appId;

				MscLogger
						.logMessage("APS MessageReceiver receive msgTableName="
								+ MessageManager.msgTableName);
				MscLogger.logMessage("APS MessageReceiver receive msgType="
						+ msgType);
				// A catalog tap removes the catalog row and every message filed under that name. A
				// single-message tap removes the row with its mscId and the catalog row of its
				// name, and deletes nothing when mscId is missing.
				if (msgType.equals(MessageManager.CATALOG)) {
					MessageManager.delRecordByField(
							MessageManager.catalogTableName, "name", catalog);
					MessageManager.delRecordByField(
							MessageManager.msgTableName, "name", catalog);
				} else {

					MscLogger.logMessage("APS MessageReceiver receive mscId="
							+ mscId);
					if (mscId != null && !mscId.equals("")) {
						MessageManager.delRecordByField(
								MessageManager.msgTableName, "mscId", mscId);
						MessageManager.delRecordByField(
								MessageManager.catalogTableName, "name",
								catalog);
					}
				}
				// Re-posts from what remains, or cancels the notification when nothing is left.
				MessageManager.sendMsgByLastRecord(context,
						MessageManager.msgTableName);
			}

			// A background app is brought forward whether or not the tap was accepted. It uses the
			// existing activity's intent when a core instance exists, otherwise the package launch
			// intent with FLAG_ACTIVITY_NEW_TASK, which starting an activity from a receiver
			// context requires.
			if (!MscMain.foreground) {
				if (MscCore.hasInstance()) {
					context.startActivity(MscMain.getActivity().getIntent());
				} else {
					String packagename = context.getPackageName();
					PackageManager packageManager = context
							.getPackageManager();
					Intent launchIntent = packageManager
							.getLaunchIntentForPackage(packagename);
					MscLogger
							.logMessage("APS MessageReceiver receive packagename = "
									+ packagename);

					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launchIntent);

				}

			}

			if (isSelected) {

				// The message built here is read back through PushMessage.getMessage() and passed
				// to the script only when a core instance and a current frame exist; exceptions
				// are printed.
				new PushMessage(msgType, catalog, id, script);
				try {
					if (MscCore.hasInstance()) {
						if (UiManager.getCurrentFrame() != null) {
							ScriptBridge.invokeAsync(UiManager.getCurrentFrame().scriptContext,
									DHS_APS.getInstance(),
									21,
									PushMessage.getMessage(), true);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Auto-run is prepared and flagged every time, but MessageService starts only when both its
	 * service and boot flags are set.
	 */
	private void stratSevice(Context context) {
		PlatformUtil2.prepareAutoRun(context);
		if (MessageService.service && MessageService.boot) {
			Intent intentS = new Intent(context, MessageService.class);
			context.startService(intentS);
		}
		PlatformUtil2.setAutoRunFlag(context, true);
	}
}
