/*
 * Routes app requests to a single HTTP connection object and manages the push message service.
 * RequestNetCmd is the entry point: it may drop or restart a request based on the download
 * manager's state, lazily builds the connection and stamps device and login parameters. It then
 * either queues the request behind a network-choice dialog or hands it to addCmd2TaskList, which
 * passes it to the connection. State lives in statics: the connection, the singleton set by the
 * constructor and the managers looked up in onReady. onPause and onDestroy drop the connection,
 * and the next RequestNetCmd tries to rebuild it.
 */
package com.calvolia.net;

import android.content.Intent;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.HttpHelper;
import com.calvolia.adapter.service.MessageNetworkHttp;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.request.HttpRequest2;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.settings.AppSettings;
import com.calvolia.config.BaseManager;
import com.calvolia.config.CommandHandler;
import com.calvolia.download.DownloadManager;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.UiManager;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.StringUtils;

import java.util.Vector;

public class NetManager extends BaseManager
{
	public static String NAME = "netmanager";
	private static String TAG = "NetManager.java";
	private static Tekecommunications mNetConnection = null;
	/**
	 * Set by the constructor, so processEvent and getInstance have no instance to use until a
	 * NetManager has been built.
	 */
	static NetManager mInstance;
	static DownloadManager downloader;

	static UiManager mUiManager;
	static AppManager mAppManager;
	/**
	 * Requests held while the network-choice dialog is open; created on the first queued request
	 * and set back to null when either button flushes it.
	 */
	Vector waitingRequest = null;

	public NetManager(CommandHandler pCore)
	{
		super(pCore, NAME, 2);
		mInstance = this;
	}

	public static Object processEvent(int iSrvccesid, int iEventcode, Object pSource, Object pTarget)
	{
		return mInstance.dispatchEvent(iSrvccesid, iEventcode, pSource, pTarget);
	}

	public static NetManager getInstance()
	{
		return mInstance;
	}

	public Object dispatchEvent(int iSrvccesid, int iEventcode, Object pSource, Object pTarget)
	{
		Object pRet = null;
		// Events addressed to another manager are forwarded to the core; events for this manager
		// are not handled and return null.
		if (!checkManagerId(iSrvccesid))
		{
			switch (iEventcode)
			{
				default:
					return mICore.dispatch(iSrvccesid, iEventcode, pSource, pTarget);
			}
		}
		return pRet;
	}

	public void setWaitLogin(boolean isWait)
	{
		// Requires a live connection, since mNetConnection is dereferenced directly.
		mNetConnection.setWaitLogin(isWait);
	}

	public static void disposeApplicationIPPush(String appId)
	{
		AppManager.refreshApp(appId);
	}

	public void RequestNetCmd(final HttpRequest2 pCmd, String owenrId)
	{
		boolean isFirstRequest = false;
		if (pCmd.getUrl() != null)
		{
			String getParams = pCmd.getUrl();
			boolean hadQuestionMark = false;
			if (getParams.startsWith("?"))
			{
				getParams = getParams.substring(1);
				hadQuestionMark = true;
			}
			// The download check is skipped for requests flagged noDownloadCheck, when onReady
			// found no download manager, and for redirect counts 1 and 4.
			if (!pCmd.noDownloadCheck && downloader != null && pCmd.getRedirectCount() != 1 && pCmd.getRedirectCount() != 4)
			{
				if (hadQuestionMark)
				{
					// Restoring the stripped "?" makes the download key the request URL exactly as
					// given.
					getParams = "?" + getParams;
				}
				String downLoadkey = getParams;
				Object isDownloadingTF = downloader.invoke("isDownloading", downLoadkey);
				if (isDownloadingTF != null)
				{
					// A request whose URL is still downloading is dropped after hiding the
					// secondary panel.
					if ("true".equals(isDownloadingTF))
					{
						UiManager.getInstance().secondaryPanel.hide();
						return;
					}
				}
				// For a finished download the task and file are deleted and the same request is
				// re-entered, so the check runs again and the request proceeds once isDownloaded
				// returns null.
				Object retInter = downloader.invoke("isDownloaded", downLoadkey);
				if (retInter != null)
				{
					UiManager.getInstance().secondaryPanel.addFirstButtonListener(new ClickListener()
					{
						@Override
						public void componentClick(Component pCpnt, int iTag, int iEvent, int iKeyCode)
						{
							UiManager.getInstance().secondaryPanel.hide();
						}
					});
					UiManager.getInstance().secondaryPanel.hide();
					downloader.invoke("deltask", retInter);
					downloader.invoke("deleteFile", retInter);
					RequestNetCmd(pCmd, owenrId);
					return ;
				}
			}
		}
		MscApplication app = AppManager.findApp(pCmd.getAppId());
		if(app != null){
			// isFirstRequest takes the app's started flag, so it is true only when the app is
			// found and has started.
			isFirstRequest = app.started;
		}
		MscLogger.logMessage("NetManager RequestNetCmd IsFirstRequest " + isFirstRequest);
		// CreateNetWork does nothing while a connection exists, so for a started app this block
		// mainly re-stamps parameters and overwrites the app's host URL with the settings server
		// URL.
		if (mNetConnection == null || isFirstRequest)
		{
			CreateNetWork(AppSettings.serverUrl);
			if(app != null && app.telecomConfig != null){
				app.telecomConfig.mHostUrl = AppSettings.serverUrl;	//强制覆盖
			}

			String action = pCmd.getMethod();
			// USR and SUS requests carry no device or login parameters; for others a "nologin"
			// param makes fillLoginParams receive null credentials instead of the saved user name
			// and password.
			if (!"USR".equals(action) && !"SUS".equals(action))
			{
				String imei = DisplayConfig.getImei();
				String imsi = DisplayConfig.getImsi();
				String cellid = DisplayConfig.getCellId();
				String lac = DisplayConfig.getLocationAreaCode();

				pCmd.addParam("imei", (Object) imei);
				pCmd.addParam("imsi", (Object) imsi);
				pCmd.addParam("cellid", (Object) cellid);
				pCmd.addParam("lac", (Object) lac);
				if (pCmd.getParam("nologin") != null)
				{
					AppManager.fillLoginParams(pCmd, null, null);
				}
				else
				{
					AppManager.fillLoginParams(pCmd, AppSettings.userName, AppSettings.password);
				}
			}
		}
		final HttpRequest2 fcmd = pCmd;
		// Requests are held only when no script is loading, the current app allows Wi-Fi, the
		// platform asks for a prompt and networkType is -1 or 0; otherwise they go straight to the
		// task list.
		if (!ScriptBridge.loading
				&& (AppManager.currentApp.enableWifi == true)
				&& (PlatformUtil2.shouldPromptNetwork())
				&& (HttpHelper.networkType == -1 || HttpHelper.networkType == 0))
		{
			if (waitingRequest == null)
				waitingRequest = new Vector();
			waitingRequest.addElement(fcmd);

			// networkPromptShowing keeps the dialog to one at a time; requests arriving while it
			// is open only join waitingRequest.
			if (!AppManager.currentApp.networkPromptShowing)
			{
				AppManager.currentApp.networkPromptShowing = true;
				final MessageBox installing = UiManager.createMessageBox();

				installing.setButtonOneListener(new ClickListener()
				{
					@Override
					public void componentClick(Component source, int param, int index, int event)
					{
						int oldType = HttpHelper.networkType;
						PlatformUtil2.setApnReady(true);
						// Only fcmd, the request that opened the dialog, has its carrier param
						// refreshed; queued requests keep theirs.
						if (oldType != 2
								&& fcmd != null
								&& fcmd.hasParam("carrier"))
						{
							fcmd.setParam("carrier", PlatformInfo.getCarrier());
						}
						PlatformUtil2.applyNetworkSetting();
						try
						{
							// The click handler blocks for 1.5 s after applying the network
							// setting, before the queue is flushed.
							Thread.sleep(1500);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						installing.hide();
						for (int i = 0; i < waitingRequest.size(); i++)
						{
							HttpRequest2 r = (HttpRequest2)waitingRequest.elementAt(i);
							addCmd2TaskList(r);
						}
						waitingRequest.removeAllElements();
						waitingRequest = null;
						AppManager.currentApp.networkPromptShowing = false;
					}
				});
				installing.setButtonTwoListener(new ClickListener()
				{
					@Override
					public void componentClick(Component source, int param, int index, int event)
					{
						int oldType = HttpHelper.networkType;
						// The second button forces networkType to 1 before the queued requests are
						// sent.
						HttpHelper.networkType = 1;
						if (oldType != 1 && fcmd != null && fcmd.hasParam("carrier"))
						{
							fcmd.setParam("carrier", PlatformInfo.getCarrier());
						}
						installing.hide();
						if (waitingRequest != null)
						{
							for (int i = 0; i < waitingRequest.size(); i++)
							{
								HttpRequest2 r = (HttpRequest2)waitingRequest.elementAt(i);
								addCmd2TaskList(r);
							}
							waitingRequest.removeAllElements();
							waitingRequest = null;
						}
						AppManager.currentApp.networkPromptShowing = false;
					}
				});
				UiManager.showDialogButtons(installing,
						MessageBox.titleText,
						Strings.NETWORK_CHOOSE_PROMPT,
						null, 5, (byte) 6, false, false, null);
			}
		}
		else
		{
			addCmd2TaskList(pCmd);
		}
	}

	public static void addCmd2TaskList(HttpRequest2 pCmd)
	{
		// Visible requests show the waiting dialog on the primary panel before being queued.
		if (pCmd.isVisible())
		{
			MscLogger.log("network", "showwaiting");
			UiManager.showDialogButtons(mUiManager.primaryPanel, null, Strings.NETWORK_WAITING, null, 1, (byte) 6, true, true, null);
		}
		if (mNetConnection != null)
		{
			// 只请求前1MB数据
			if (pCmd.compressed && !pCmd.hasParam("range"))
			{
				pCmd.addParam("range", "bytes=0-1048575");
			}
			mNetConnection.addTask2List(pCmd);
		}
		else
		{
			// Without a connection the request is not kept; both panels are hidden and the dial
			// error dialog is shown instead.
			UiManager.getInstance().primaryPanel.hide();
			UiManager.getInstance().secondaryPanel.hide();
			MscLogger.log(TAG, "Strings.NETWORK_ERROR_DIAL = " + Strings.NETWORK_ERROR_DIAL + "Line === " + 297);
			UiManager.showDialogButtons(UiManager.getInstance().secondaryPanel,
					MessageBox.titleText,
					Strings.NETWORK_ERROR_DIAL,
					null, 0, (byte) 4, false, false, null);
		}
	}

	public void removeCmd2TaskList(HttpRequest2 pCmd)
	{
		if (mNetConnection != null)
		{
			mNetConnection.cancelRequest(pCmd, false);
		}
	}

	private static void CreateNetWork(String sServer)
	{
		// With no current app, or a server URL not starting with "http" (a check that also covers
		// "https"), no connection is created and mNetConnection stays null.
		if (AppManager.currentApp == null) { return; }
		if (mNetConnection == null)
		{
			if (sServer != null && (sServer.startsWith("http") || sServer.startsWith("https")))
			{
				// The connection class is loaded by name, then initialised and its worker started
				// before this returns.
				mNetConnection = (Tekecommunications)PluginLoader.newInstance2("com.calvolia.net.NetworkHttp");
				mNetConnection.init(null);
				mNetConnection.startThreadPool();
			}
		}
	}

	public void onReady()
	{

		// Managers are looked up by name; a null downloader makes RequestNetCmd skip the download
		// check.
		downloader = (DownloadManager)getManagerByName("downloadmananger");
		mUiManager = (UiManager)getManagerByName("uimanager");
		mAppManager = (AppManager)getManagerByName("appmanager");
	}

	public void onStart(String sCfg, String[] args)
	{
		//Do nothing.
	}

	public void onDestroy()
	{
		if (mNetConnection != null)
		{
			mNetConnection.connecteClose();
			mNetConnection.dispose();
			mNetConnection = null;
			PluginLoader.release();
		}
	}

	public void onPause()
	{
		// Unlike onDestroy, each close step is guarded so a failure in one still clears the
		// connection, and PluginLoader is released even when no connection existed.
		if (mNetConnection != null)
		{
			try
			{
				mNetConnection.connecteClose();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			try
			{
				mNetConnection.dispose();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			mNetConnection = null;
		}
		PluginLoader.release();
	}

	public void onResume()
	{
	}

	public static void cancelRequest(HttpRequest2 pCmd, boolean ignoreId)
	{
		if (mNetConnection != null)
		{
			mNetConnection.cancelRequest(pCmd, ignoreId);
		}
	}

	public static void cancelAll()
	{
		// cancelAll, resetRequestDatas and reSend dereference the connection directly, so they
		// require one; hasDestroy returns true when there is none.
		mNetConnection.cancelAll();
	}

	public static void resetRequestDatas(boolean bAll)
	{
		mNetConnection.resetRequestDatas(bAll);
	}

	public static void reSend(HttpRequest2 r)
	{
		mNetConnection.reSend(r);
	}

	public static void reInitCookie(String url)
	{
		// The cookie reset applies only when the connection is a NetworkHttp.
		if (mNetConnection instanceof NetworkHttp)
		{
			((NetworkHttp)mNetConnection).reInitCookie(url);
		}
	}

	public void onStop()
	{
	}

	public static void logout()
	{
		// Stops the message service only when the service flag is set and the boot flag is not.
		if (MessageService.service && !MessageService.boot)
			stopMsgService();
	}

	public static boolean hasDestroy()
	{
		return mNetConnection == null;
	}

	public static void loginStartService()
	{
		if (MessageService.service)
			startMsgService(null);
		else
		{
			// When the service is disabled it is stopped, and AppManager.dispatch(1, 6) is sent
			// instead.
			stopMsgService();
			AppManager.dispatch(1, 6, null, null);
		}

	}

	public static void startMsgService(String appId)
	{
		// A null or empty appId falls back to the current app's id.
		if (StringUtils.isEmpty(appId))
		{
			appId = AppManager.currentApp.appId;
		}
		MessageNetworkHttp n = (MessageNetworkHttp)MessageService.getNetConnection();
		if (n != null)
		{
			String userToken = PlatformInfo.imei + appId + PlatformInfo.getPushUserName();
			if (!StringUtils.isEqual((Object) n.userToken, (Object) userToken) || !n.isPol())
			{
			}
		}
		// The app id is stored on MessageService before the start Intent is sent.
		MessageService.setAppId(appId);
		Intent service = new Intent(PlatformUtil2.context, MessageService.class);
		PlatformUtil2.context.startService(service);
	}

	public static void stopMsgService()
	{
		Intent service = new Intent(PlatformUtil2.context, MessageService.class);
		PlatformUtil2.context.stopService(service);
		// Clears the started flag right after asking Android to stop the service.
		MessageService.startService = false;
	}

	public static boolean isStartedService()
	{
		return MessageService.startService;
	}

	public static Object getServicePolThread()
	{
		Object servicehandler = null;
		if (MessageService.getNetConnection() != null)
		{
			// The message service's connection must be a NetworkHttpHandler for this cast; without
			// a connection the result is null.
			servicehandler = ((NetworkHttpHandler)MessageService.getNetConnection()).mPolSendThread;
		}
		return servicehandler;
	}
}
