/*
 * Manages the device's mobile access points (APNs) through the telephony content provider. It
 * reads the preferred APN and the current operator's carrier rows into parallel arrays, inserts
 * new rows built from a preset or from caller values, switches the preferred row by title, and can
 * switch back to a recorded system APN. The single instance is created by initInstance, and
 * initNetwork must run on it before the list-based methods, because initNetwork picks the
 * preferred-APN URI, records the system APN id and fills the arrays. On osType 1 and 2 it works
 * through APN groups instead: connectToApnGroup starts a mobile network feature and waits on a
 * semaphore that ConnectivityHandler releases when a connectivity broadcast reports CONNECTED,
 * then binds Socket to the reported interface by reflection. Static fields carry the selection and
 * feature flags between callers, and resetApnState puts them back to their defaults.
 */
package com.calvolia.adapter.versionlevel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.Preference;
import android.provider.Settings;
import android.text.TextUtils;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.HttpHelper;
import com.calvolia.config2.Strings;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StringUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.http.ConnectionClosedException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

/**
 * Singleton: the constructor is private and instances come only from initInstance. As a preference
 * listener, a new string value is taken as an APN id and written into the preferred-APN row.
 */
public class APNManager extends Preference implements Preference.OnPreferenceChangeListener{

	/**
	 * Operator code as mcc followed by mnc. When it is longer than 4 characters, the first 3
	 * characters become mcc and the rest become mnc, so "46001" gives "460" and "01". loadApnList
	 * parses it as an int to build its filter.
	 */
	public static String networkOperator = null;
	
	/**
	 * The preferred-APN row. apnUri starts here and is swapped for preferApn2Uri, together with
	 * apnIdColumn, only on the XT800 gsm path.
	 */
	public static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	public static final Uri preferApn2Uri = Uri.parse("content://telephony/carriers/preferapn2");
	public static final Uri carriersUri = Uri.parse("content://telephony/carriers");

	/**
	 * Holds -1 until setDefaultApnByTitle finds a matching row. resetApnState puts it back to -1.
	 */
	public static int selectedApnId = -1;//record selected apn
	/**
	 * -123 is the same value getApnIdByTitle returns for an unknown title, so "no app APN
	 * recorded" and "title not found" look the same here.
	 */
	public static int apnIdForApp  = -123;
	/**
	 * Copied from the matched row in setDefaultApnByTitle, together with apnTitle.
	 */
	public static String apnValue = "";
	public static String apnTitle = "";
	/**
	 * Shown inside quotes by showApnChangedDialog.
	 */
	public static String apnDisplayName = ""; /**the apn name will display in the dialog */
	public static String defaultApnName = "";
	
	public static String apnSavedValue = "";
	public static String apnSavedTitle = "";
	
	/**
	 * Gates restoreSysApn, recoverSysApnByRecordSpecial, checkNeedChangeOtherApn and the
	 * apnChanging flag. While false, none of them changes the preferred APN.
	 */
	public static boolean apnChangeEnabled = false;
	public static boolean apnNeedRecover = false;
	/**
	 * showApnChangedDialog needs both this and apnPromptEnabled to be true, as well as SDK 14 or
	 * later.
	 */
	public static boolean apnDialogEnabled = false;
	public static boolean apnPromptEnabled = true;
	/**
	 * Chooses the full title/name/proxy/port message in showApnInfoDialog over the short hint
	 * message.
	 */
	public static boolean apnDetailedDialog = true;
	/**
	 * Titles ending with this suffix are skipped when recoverSysApnByRecordSpecial looks for
	 * another APN to switch to.
	 */
	public static String apnSuffix = Strings.apnTitleSuffix;
	private Context context;
	
	public static APNManager instance = null;
	
	/**
	 * Column written by updateSelectedApn. It must stay paired with apnUri: "apn_id" with
	 * preferApnUri and "apn2_id" with preferApn2Uri.
	 */
	public String apnIdColumn = "apn_id";
	public Uri apnUri = preferApnUri;

	/**
	 * Apn list loaded from the carriers table
	 */
	public  int apnIds [] = null;
	/**
	 * The arrays share one index, so entry i of each array describes the same carrier row.
	 * loadApnList replaces all seven together. loadSystemDefaultApn replaces only ids, titles,
	 * proxies and ports with one-element arrays.
	 */
	public  String apnTitles [] = null;
	public  String apnAddresses [] = null;
	public String apnTypes[] = null;
	public  String apnProxies [] = null;
	public  int apnPorts [] = null;
	public  int apnCurrent [] = null;
	/**
	 * Id of the preferred APN captured by saveSysApnIntoRecord. restoreSysApn and
	 * recoverSysApnByRecordSpecial switch back to it. It stays 0 if no single preferred row was
	 * ever read.
	 */
	public static int sysApnId = 0;
	
	
	/** Current proxy address; set to null when using net interface */
	public String proxyAddress = null;
	
	/** Current proxy port; set to 0 when using net interface */
	public int proxyPort = 0;
	
	/**
	 * Set true in setDefaultApnByTitle just before the preferred row is updated, and false when
	 * that path catches a SecurityException.
	 */
	public boolean apnChanging;

	/**
	 * Keeps initNetwork from running twice. dispose clears it.
	 */
	public boolean initialized = false;
	private WifiManager wifiManager = null;
	/**
	 * The lock is reference counted, so each acquireWifiLock adds one hold and each
	 * releaseWifiLock removes at most one.
	 */
	private WifiManager.WifiLock wifiLock = null;

	private String wifiLockTag = "LocationManagerService";
	
	/**
	 * Connection state tracked by ConnectivityListener from the no-connectivity extra of each
	 * broadcast.
	 */
	public static enum ConnectionState {

		UNKNOWN, CONNECTED, NOT_CONNECTED
	};

	Uri apnGroupUri = Uri.parse("content://telephony/apgroups");
	/**
	 * Created only on OMS platforms. While it is null, connectToApnGroup returns false without
	 * trying to connect.
	 */
	ConnectivityHandler listenerHandler = null;

	/**
	 * Distinct visible group names, filled by loadApnGroups.
	 */
	public String[] apnGroupNames = null;
	public ConnectivityManager connectivityManager;
	/**
	 * Interface to bind sockets to. An empty string means the default route ("internet") and null
	 * means no interface was found. connectToApnGroup and ConnectivityHandler write it.
	 */
	public String netInterface;
	/**
	 * Starts with no permits. ConnectivityHandler adds one per CONNECTED broadcast, and
	 * connectToApnGroup drains it first so that permits left from earlier broadcasts cannot end a
	 * new wait early.
	 */
	private Semaphore semaphore = new Semaphore(0);
	/**
	 * Group that connectApnGroup connects to. setDefaultApnByTitle sets it on the OMS path.
	 */
	private String apnGroupName = "internet";

	/**
	 * Overwritten with the "type" column of the preferred row by setDefaultApnByTitle, and named
	 * in the failure log of setNetworkInterface.
	 */
	public String apnType = "cmnet";
	/**
	 * Remembers whether disableWifiForApn switched Wi-Fi off, so that restoreWifi turns it back on
	 * only in that case.
	 */
	boolean wifiWasEnabled = false;

	/**
	 * On OMS the handler is bound to the main looper, so its messages are handled on the main
	 * thread, and its listener registers the broadcast receiver at once. Any Throwable here is
	 * only printed, which can leave listenerHandler null.
	 */
	private APNManager(Context aContext) {
		super(aContext);
		context = aContext;
		
		if(PlatformInfo.isOMS()){
			try {
				listenerHandler = new ConnectivityHandler(Looper.getMainLooper(), context);
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null before initInstance and again after dispose.
	 */
	public static APNManager getInstance(){
		return instance;
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single instance. Once one exists, later
	 * context arguments are ignored.
	 */
	public synchronized static APNManager initInstance(Context context){
		if(instance == null)
			instance = new APNManager(context);

		return instance;
	}
	
	/**
	 * Runs once until dispose. It fetches the system services and logs two secure settings, then
	 * chooses what to load by model. The emulator loads only the preferred row and fixes
	 * networkOperator. On XT800, gsm switches to the second preferred-APN URI before recording,
	 * cdma records on the first, and both load the list. Every other model records the system APN,
	 * loads the list and, on OMS, the group names.
	 */
	public void initNetwork(){
		if(!initialized){
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			try{
			 // A failure here is only logged and leaves wifiLock null. releaseWifiLock checks for
			 // null, while acquireWifiLock does not.
			 wifiLock = wifiManager.createWifiLock(wifiLockTag);
			 wifiLock.setReferenceCounted(true);
			}
			catch(Exception e){
				MscLogger.logException("MSC TAG", e);
			}
			
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			try {
				// These two settings are read for logging only and change nothing.
				MscLogger.log("savedDataNetwork", Settings.Secure.getString(context.getContentResolver(),
				            "http_proxy"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				MscLogger.log("savedDataNetwork0", Settings.Secure.getString(context.getContentResolver(),
		                            "network_preference"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			MscLogger.logMessage("PlatformInfo.AndroidModel:"+PlatformInfo.androidModel);
			if(PlatformInfo.androidModel.equals("sdk"))//Emulator
			{
				// loadSystemDefaultApn runs before networkOperator is assigned. Here only
				// one-element arrays are filled, not the operator list.
				loadSystemDefaultApn();
				initialized = true;
				networkOperator = "46002";
				saveSysApnIntoRecord();
			}
			else
			{
				if(PlatformInfo.androidModel.equals("XT800"))
				{
						// A defaultDataNetwork that is neither gsm nor cdma records no system APN,
						// but the list is still loaded below.
						if(PlatformInfo.defaultDataNetwork.equals("gsm")){
							MscLogger.logMessage("Now is gsm network!");
			
							//apn2
							if(PlatformInfo.androidModel.equals("XT800"))
							{
								apnUri = preferApn2Uri;
								apnIdColumn = "apn2_id";
								saveSysApnIntoRecord();
							}
						}
						else if(PlatformInfo.defaultDataNetwork.equals("cdma")){
							MscLogger.logMessage("Now is cdma network!");
							
							saveSysApnIntoRecord();
						}

					loadApnList();
				}
				else{
					
					
					// The system APN is recorded before the list is loaded, so sysApnId reflects
					// the preferred row as it was when init started.
					saveSysApnIntoRecord();
					
					loadApnList();
					
					
					if(PlatformInfo.isOMS()){
						loadApnGroups();
						
					}
					
					
				}
				
				initialized = true;
			}
		}
	}

	private void acquireWifiLock() {
		wifiLock.acquire();
	}

	private void releaseWifiLock() {
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
	}
	
	/**
	 * The Wi-Fi manager is fetched lazily so that this works before initNetwork. Wi-Fi counts as
	 * connected only when it is enabled, has a nonzero IP address and reports a non-null BSSID.
	 * For example, Wi-Fi that is enabled but not associated has IP 0 and yields false.
	 */
	public boolean isWifiConnected() {
		
		if (wifiManager == null) {
			if(context==null){
				return false;
			}
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			final int ipAddress = wifiInfo.getIpAddress();
			final String ssid = wifiInfo.getBSSID();
			return ipAddress != 0 && ssid != null;
		}
		return false;
	}
	
	/**
	 * load the apn list of the current network operator
	 */
	protected void loadApnList()
	{
		// Queries carrier rows whose numeric column equals networkOperator parsed as an int, for
		// example "numeric=46002". A null or non-numeric operator parses to -1 and yields
		// "numeric=-1".
		int i = 0;
		Cursor mCursor = null;
		String where = null;
		try{
			int mnc = StringUtils.parseInt(networkOperator,-1);
			StringBuffer buffer = new StringBuffer();
        	buffer.append("numeric").append('=').append(mnc);
        	where = buffer.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
        	MscLogger.log("where", where);
			mCursor = context.getContentResolver().query(carriersUri, new String[] {"_id", "name", "apn", "type", "proxy", "port", "current" }, where, null, null);
			
			// A null cursor returns early and leaves the previously loaded arrays in place.
			if(mCursor == null){
				return;
			}
			
			// All seven arrays are rebuilt at the cursor's size, so the list always mirrors the
			// latest query. An exception partway through leaves the later slots null or 0.
			int size = mCursor.getCount();
			apnIds = new int[size];
			apnTitles = new String[size];
			apnAddresses = new String[size];
			apnTypes = new String[size];

			apnProxies = new String[size];
			apnPorts = new int[size];
			apnCurrent = new int[size];

			while (mCursor.moveToNext()) {
				apnIds[i] = mCursor.getInt(0);
				apnTitles[i] = mCursor.getString(1);
				apnAddresses[i] = mCursor.getString(2);
				apnTypes[i] = mCursor.getString(3);
				apnProxies[i] = mCursor.getString(4);
				apnPorts[i] = mCursor.getInt(5);
				apnCurrent[i] = mCursor.getInt(6);
				MscLogger.log("apn TEST", apnIds[i] + " ; " + apnTitles[i] + "; " + apnAddresses[i] + "; " + apnProxies[i]+"; " +apnPorts[i]);
				i++;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (mCursor != null)
				mCursor.close();
		}
	}

	/**
	 * Reads the first row of the preferred-APN URI into one-element id, proxy, port and title
	 * arrays. An empty or null cursor throws inside the try, which makes the method return false.
	 * apnAddresses, apnTypes and apnCurrent are not touched.
	 */
	private boolean loadSystemDefaultApn()
	{
		boolean ret = true;
		
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor mCursor = cr.query(apnUri, new String[] { "_id", "proxy", "port", "name", "numeric" }, null, null, null);
			mCursor.moveToFirst();
			int size = 1;
			apnProxies = new String[size];
			apnPorts = new int[size];
			apnIds = new int[size];
			apnTitles = new String[size];
			
			int i = 0;
				apnIds[i] = mCursor.getInt(0);
				apnProxies[i] = mCursor.getString(1);
				apnPorts[i] = mCursor.getInt(2);
				apnTitles[i] = mCursor.getString(3);
				
				i++;
			//close cursor
			mCursor.close();
		}
		catch (Exception e) {
			ret = false;
			e.printStackTrace();
			MscLogger.logException("getSystemDefaultApnKey()", e);
		}
		
		return ret;
	}

	/**
	 * Both null and the literal "Not Set" become "", so nullToEmpty("Not Set") always yields "".
	 */
	private static String nullToEmpty(String aValue) {
		if (aValue == null) {
			return "";
		}
		if ("Not Set".equals(aValue)) {
			return "";
		}
		return aValue;
	}

	/**
	 * Returns true only on SDK 14 and later, after posting the dialog to the UI thread; the method
	 * returns before the dialog is shown. createApn treats true as "the user must add the APN by
	 * hand" and inserts nothing. Below SDK 14 nothing is shown and false is returned.
	 */
	public boolean showApnInfoDialog(final String pTitle,final String pApnName,final String pProxyAddress,final String pPort){
		if(PlatformInfo.androidSdkVersion >= 14) 
			PlatformUtil2.runOnUiThread(new Callback(){
	
				public Object call(Object argument) {
					 AlertDialog alertDialog = new AlertDialog.Builder(
							 MscMain.getActivity()).create();
					 
					 StringBuffer buffer = new StringBuffer();
					 
					 if(apnDetailedDialog){
						 alertDialog.setTitle(Strings.apnInfoTitle);
						 buffer.append("\n");
						 buffer.append(Strings.apnTitleLabel).append(":").append(pTitle);
						 buffer.append("\n");
						 buffer.append(Strings.apnNameLabel).append(":").append(pApnName);
						 
						 // Proxy and port lines are added only when non-empty, so an APN without a
						 // proxy shows just its title and name.
						 if(!StringUtils.isEmpty((Object)pProxyAddress)){
							 buffer.append("\n");
							 buffer.append(Strings.proxyLabel).append(":").append(pProxyAddress);
						 }
						 if(!StringUtils.isEmpty((Object)pPort)){
							 buffer.append("\n");
							 buffer.append(Strings.portLabel).append(":").append(pPort);
						 }
					 }
					 else{
						 alertDialog.setTitle(Strings.apnHintTitle);
						 buffer.append(Strings.apnHintMessage+"\uff1a\u201c"+pTitle+"\u201d");
					 }
					 
					 alertDialog.setMessage(buffer.toString());
					 alertDialog.setCancelable(false);
					 // The only button opens the system APN settings in a new task. The dialog
					 // cannot be cancelled, so this button is the only way to leave it.
					 alertDialog.setButton(
							 Strings.apnSettingsButton,
							 new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Intent intent = new Intent(
												Settings.ACTION_APN_SETTINGS);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										context.startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
		
							 });
					 alertDialog.show();
					return null;
				}
				
			}, null);
		else
			return false;
		
		return true;
	}
	
	/**
	 * Shows nothing and returns false unless SDK is 14 or later and both apnDialogEnabled and
	 * apnPromptEnabled are set. Inside the posted callback, a missing activity skips the dialog
	 * without an error.
	 */
	public static boolean showApnChangedDialog(){
		
		
		if(PlatformInfo.androidSdkVersion >= 14 && apnDialogEnabled && apnPromptEnabled)
			PlatformUtil2.runOnUiThread(new Callback(){
	
				public Object call(Object argument) {
					try {
						if (MscMain.getActivity() == null)
							return null;
					
						AlertDialog alertDialog = new AlertDialog.Builder(
								 MscMain.getActivity()).create();
						alertDialog.setTitle(Strings.apnChangedTitle);
						 
						StringBuffer buffer = new StringBuffer();
						
						buffer.append(Strings.apnChangedMessage+"\""+apnDisplayName+"\"");
						alertDialog.setMessage(buffer.toString());
						alertDialog.setButton(
								 Strings.confirmButton,
								 new DialogInterface.OnClickListener() {
			
									// Opens the system APN settings and then finishes the
									// application, so confirming also ends the app.
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Settings.ACTION_APN_SETTINGS);

										PlatformUtil2.context.startActivity(intent);
										PlatformInfo.finishApplication();
									}
			
								 });
						alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
			}, null);
		else
			return false;
		
		return true;
	}
	
	/**
	 * Does nothing below SDK 14. The builder uses the manager's stored context rather than the
	 * current activity. The positive button opens APN settings and the negative button only
	 * dismisses.
	 */
	public void showApnSettingsDialog(){
		
		if(PlatformInfo.androidSdkVersion >= 14) 
			PlatformUtil2.runOnUiThread(new Callback(){
	
				public Object call(Object argument) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(false);
					builder.setMessage(Strings.apnSettingsMessage);
					builder.setPositiveButton(Strings.apnSettingsButton,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Settings.ACTION_APN_SETTINGS);
									context.startActivity(intent);
								}
							});

					builder.setNegativeButton(Strings.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.show();
					return null;
				}
				
			}, null);
	}
	
	/**
	 * 创建apn节点
	 */
	public boolean createApn(String pTitle,String pApnName,String pUserName,String pPassName,String pProxyAddress,String pPort)
	{
		// On SDK 14 and later the info dialog is shown and false is returned with no insert.
		// Otherwise osType values other than 1 and 2 insert a carrier row directly, while 1 and 2
		// take the group-based path.
		boolean ret = false;
		
		MscLogger.logMessage("APNManager.createAPN networkOperator="+networkOperator);
		//display the info dialog
		if(showApnInfoDialog(pTitle, pApnName, pProxyAddress, pPort)){
			return ret;
		}
		
		if (PlatformInfo.osType != 2
				&& PlatformInfo.osType != 1) {
			try {
				MscLogger.logMessage("APNManager.createAPN pTitle="+pTitle+";pApnName="+pApnName);
				ret = createApnAndroid(pTitle, pApnName, pUserName, pPassName, pProxyAddress, pPort);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			ret = createApnNonAndroid(pTitle, pApnName, pUserName, pPassName, pProxyAddress, pPort);
		}
		
		return ret;
	}
	
	private boolean createApnAndroid(String pTitle,String pApnName,String pUserName,String pPassName,String pProxyAddress,String pPort)
	{
		// An APN whose title is already loaded counts as success without inserting, so repeated
		// calls do not create duplicates. A preset matched by the APN name overrides the caller's
		// proxy, port, user and password.
		boolean ret = false;
		
		
		ApnPreset preset = null;
		

				
				if(apnTitles != null )
				for(int i=0;i<apnTitles.length;i++){
					if(apnTitles[i]!=null&&apnTitles[i].equals(pTitle)){
						MscLogger.logMessage("APNManager.createApn_Android faild because of apn is existed;pTitle="+pTitle);
						return true;
					}
				}
				
				preset = getApnPreset(pApnName);
				String displayName = nullToEmpty(pTitle);
				String apnName = preset == null ? pApnName : preset.name;
				// mcc and mnc start at "460" and "02". An operator code longer than 4 characters
				// replaces them in both branches. When there is a preset but the operator code is
				// short, the preset's numeric is split instead, for example "46003" gives "460"
				// and "03".
				String mcc = "460";
				String mnc = "02";

				if(preset == null){
					if(networkOperator!=null&&networkOperator.length()>4){
						mcc = networkOperator.substring(0, 3);
						mnc = networkOperator.substring(3);
					}
				}else{
					if(networkOperator!=null&&networkOperator.length()>4){
						mcc = networkOperator.substring(0, 3);
						mnc = networkOperator.substring(3);
					}else{
					
						mcc = preset.numeric.substring(0, 3);
						mnc = preset.numeric.substring(3);
					}
				}
				final ContentValues values = new ContentValues();
				// An empty title falls back to the APN name as the row's name.
				values
						.put(
								"name",
								displayName.length()<1?apnName:displayName);
				
				// On this model the APN name goes into the "ppp_digit" column instead of "apn".
				if(PlatformInfo.androidModel.equals("SCH-i909"))
					values
							.put(
									"ppp_digit",
									apnName);
				else
					values
						.put(
								"apn",
								apnName);
				
				values.put("proxy", nullToEmpty(preset != null ? preset.proxy
						: pProxyAddress));
				values.put("port", nullToEmpty(preset != null ? preset.port
						: pPort));
				// Without a preset the MMS fields are written as "" through nullToEmpty.
				values.put("mmsproxy", preset == null ?
						nullToEmpty("Not Set") : preset.mmsProxy);
				values.put("mmsport", preset == null ?
						nullToEmpty("Not Set") : preset.mmsPort);
				values.put("mmsc", nullToEmpty(preset == null ?
						nullToEmpty("Not Set") : preset.mmsc	));
				values.put("user", nullToEmpty(preset != null ? preset.user
						: pUserName));
				values.put("password", nullToEmpty(preset != null ? preset.password
						: pPassName));
				values.put("type", nullToEmpty(preset == null ? "default"
						: preset.type));
				values.put("mcc", mcc);
				values.put("mnc", mnc);
				values.put("numeric", mcc + mnc);
				values.put("current", Integer.valueOf(1));
				Uri insert = context.getContentResolver().insert(
						carriersUri, values);
				// The insert counts as success only when the reloaded list contains the requested
				// title. Otherwise the method returns false even though a row may have been
				// inserted.
				if (insert != null) {
					MscLogger.logMessage("APNManager.createApn_Android successful;numeric="+mcc + mnc);
					loadApnList();
					
					if(apnTitles != null )
					for(int i=0;i<apnTitles.length;i++){
						if(apnTitles[i]!=null&&apnTitles[i].equals(pTitle))
							return true;
					}
					
				}
		
		return ret;
	}
	
	/**
	 * Differs from the Android path: mnc defaults to "00", and a preset's numeric always wins over
	 * networkOperator. It returns false whatever insertApnRecords does.
	 */
	private boolean createApnNonAndroid(String pTitle,String pApnName,String pUserName,String pPassName,String pProxyAddress,String pPort) {
		ApnPreset preset = getApnPreset(pApnName);
		String displayName = nullToEmpty(pTitle);
		String apnName = preset == null ? pApnName : preset.name;
		String mcc = "460";
		String mnc = "00";
		if (preset == null) {
			if(networkOperator!=null&&networkOperator.length()>4){
				mcc = networkOperator.substring(0, 3);
				mnc = networkOperator.substring(3);
			}

		} else {
			mcc = preset.numeric.substring(0, 3);
			mnc = preset.numeric.substring(3);
		}
		
		this.insertApnRecords(pTitle, pUserName, pPassName, pProxyAddress,
				pPort, preset, displayName, apnName, mcc, mnc);
		return false;
	}

	/**
	 * Returns -1 without doing anything on SDK 14 and later. On OMS the method returns -1 on every
	 * path. Elsewhere, a "default" or empty title only reads back the current preferred row, while
	 * a named title switches to the loaded APN with that title. The result is 0 when that APN is
	 * already preferred, the updated-row count when it is switched, and -1 when no title matches.
	 */
	public int setDefaultApnByTitle(String pTitle){
		
		int ret = 0;
		
		if(PlatformInfo.androidSdkVersion >= 14){
			ret = -1;
			return ret;
		}

		MscLogger.log("NET", "setDefaultApnByTitle="+pTitle);

		if(PlatformInfo.isOMS())
		{
			ret = -1;
			
			if(pTitle == null
					||pTitle.equalsIgnoreCase("default")||pTitle.equals("")){

				try {
					// A default request on OMS resets the group to "internet" and then copies
					// proxy and type from the current preferred row.
					apnGroupName = "internet";
					
					String currentId = getSelectedApnKey();
					StringBuffer buffer = new StringBuffer();
		        	buffer.append("_id").append('=').append(currentId);
		        	
		        	String where = buffer.toString();
					
					ret = -1;

					Cursor mCursor = context.getContentResolver().query(carriersUri, new String[] {"_id", "name", "apn", "type", "proxy", "port", "current" }, where, null, null);

					// The proxy is cleared before the lookup, so a missing row leaves a direct
					// connection.
					proxyAddress = null;
					proxyPort = 0;
					
					if(mCursor == null){
						return -1;
					}
					
					if(mCursor.getCount()>0){
						mCursor.moveToFirst();
						selectedApnId = mCursor.getInt(0);
						proxyAddress = mCursor.getString(4);
						proxyPort = mCursor.getInt(5);
						apnType = mCursor.getString(3);
					}
					
					mCursor.close();
				} catch (Exception e) {
					MscLogger.logMessage("setDefaultApnByTitle");
					e.printStackTrace();
				}
				
				return ret;
			}
			
			if(apnTitles == null)
				loadApnList();
			if(apnAddresses == null)
				loadApnGroups();
			
			apnGroupName = pTitle;
			
			// Only "wap" and "internet" change the proxy. Any other group name keeps whatever
			// proxy was set before.
			if("wap".equals(apnGroupName)){
				proxyAddress = "10.0.0.172";
				proxyPort = 80;
			}
			else if("internet".equals(apnGroupName)){
				proxyAddress = null;
				proxyPort = 0;
			}

			return ret;
		}

		
		if(pTitle == null
				||pTitle.equalsIgnoreCase("default")||pTitle.equals("")){
			
			try {
				String currentId = getSelectedApnKey();
				StringBuffer buffer = new StringBuffer();
	        	buffer.append("_id").append('=').append(currentId);
	        	
	        	String where = buffer.toString();
				
				ret = -1;

				// Same lookup as the OMS default case, except that the proxy is not cleared first,
				// so a missing row keeps the previous proxy.
				Cursor mCursor = context.getContentResolver().query(carriersUri, new String[] {"_id", "name", "apn", "type", "proxy", "port", "current","numeric" }, where, null, null);

				if(mCursor == null){
					return -1;
				}
				
				if(mCursor.getCount()>0){
					mCursor.moveToFirst();
					selectedApnId = mCursor.getInt(0);
					proxyAddress = mCursor.getString(4);
					proxyPort = mCursor.getInt(5);
					apnType = mCursor.getString(3);
				}
				
				mCursor.close();
			} catch (Exception e) {
				MscLogger.logMessage("setDefaultApnByTitle");
				e.printStackTrace();
			}
			
			return ret;
		}
		
		
		if(apnTitles == null)
			loadApnList();



		// Read before the loop, so the match below can be compared against the APN that is
		// preferred right now.
		String currentId = getSelectedApnKey();
		MscLogger.log("NET", "current apn id" + currentId);
		if(apnTitles!=null)
		for(int i=0;i< apnTitles.length;i++){

			if(apnTitles[i]!=null&&apnTitles[i].equals(pTitle)){
				proxyAddress = apnProxies[i];
				proxyPort = apnPorts[i];
				 selectedApnId = apnIds[i] ;
				 apnValue = apnAddresses[i];
				 apnTitle = apnTitles[i];										

				 
				// Already the preferred APN: the method returns 0 without writing.
				if(currentId != null && selectedApnId == Integer.parseInt(currentId)){
					return ret;
				}
				//set apn to selected
				try {
					// apnChanging is set only when changes are enabled, Wi-Fi is not connected and
					// PlatformUtil2.getNetworkState() is nonzero. The update below runs in every
					// case.
					if(apnChangeEnabled && 
							!isWifiConnected() && PlatformUtil2.getNetworkState()!=0){
						
						apnChanging = true;
						MscLogger.log("NET", "APN is changing");
					}
					ret = updateSelectedApn(String.valueOf(selectedApnId));
					
					return ret;
				} catch (SecurityException e) {
					e.printStackTrace();
					apnChanging = false;
					MscLogger.log("NET", "APN change fail");
					
					if(PlatformInfo.androidSdkVersion >= 14) 
					PlatformUtil2.runOnUiThread(new Callback(){

						public Object call(Object argument) {
							 AlertDialog alertDialog = new AlertDialog.Builder(
									 MscMain.getActivity()).create();
							 alertDialog.setTitle(Strings.apnHintTitle);
							 alertDialog.setMessage(new StringBuffer().append(Strings.apnHintMessage).append(":").append(pTitle).toString());
							 alertDialog.setButton(
									 Strings.apnSettingsButton,
									 new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													Settings.ACTION_APN_SETTINGS);

											context.startActivity(intent);
										}

									 });
							 alertDialog.show();
							return null;
						}
						
					}, null);
					
					return ret;
				}
			}
		}
		ret = -1;
		return ret;
	}
	
	/**
	 * 获取当前所用apn节点的id
	 */
	public String getSelectedApnKey() {
		// Queries the preferred-APN URI with all columns, sorted by name, and takes column 0 of
		// the first row as the id. The result is null when there is no row or the query fails.
		String currentId=null;
		try {
			Cursor c = context.getContentResolver().query(
					apnUri, null, null, null,
					"name ASC");
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					currentId = c.getString(0);
					MscLogger.log("NET", "getSelectedApnKey " + currentId);
				}
				c.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return currentId;
	}
	
	/**
	 * Returns -1 when no preferred row exists. A key that is not numeric would throw from
	 * parseInt.
	 */
	public int getSelectedApnId()
	{
		int ret = -1;
		
		String apnKey = getSelectedApnKey();
		if (apnKey != null) {
			ret = Integer.parseInt(apnKey);
		}
		
		return ret;
	}

	/**
	 * osType 1 and 2 re-query the visible group names. Other platforms return the titles cached by
	 * the last loadApnList, which may be null.
	 */
	public String[] getApnTitles() {
		if(PlatformInfo.osType != 1 && PlatformInfo.osType != 2)
			return getInstance().apnTitles;
		else
			return loadApnGroups();
	}

	/**
	 * Writes the id into apnIdColumn of apnUri with no selection and returns the provider's
	 * updated-row count, or -1 when it throws. On the XT800 gsm path this targets apn2_id of the
	 * second preferred-APN URI.
	 */
	private int updateSelectedApn(String key) {
		int ret = -1;
		try {
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(apnIdColumn, key);
			ret = cr.update(apnUri, values, null, null);
			
			MscLogger.log("NET", "setSelectApnKey " + key +"--"+ret);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Matching ignores case because the name is lower-cased first. A null or unknown name returns
	 * null, and callers then use their own values. Fields a preset does not set stay null.
	 */
	private ApnPreset getApnPreset(String pApnName) {
		ApnPreset preset = null;
		if (pApnName != null) {
			pApnName = pApnName.toLowerCase();
		
			if ("cmwap".equals(pApnName)) {
				preset = new ApnPreset();
				preset.name = "cmwap";
				preset.proxy = "10.0.0.172";
				preset.port = "80";
				preset.mmsProxy = "10.0.0.172";
				preset.mmsPort = "80";
				preset.mmsc = "http://mmsc.monternet.com";
				preset.type = "default,mms";
				preset.numeric = "46002";
			}
			else if ("cmnet".equals(pApnName)) {
				preset = new ApnPreset();
				preset.name = "cmnet";
				preset.type = "default";
				preset.numeric = "46002";
			}
			else if ("uninet".equals(pApnName)) {
				preset = new ApnPreset();
				preset.name = "uninet";
				preset.type = "default";
				preset.numeric = "46001";
			}
			else if ("3gnet".equals(pApnName)) {
				preset = new ApnPreset();
				preset.name = "3gnet";
				preset.type = "default";
				preset.numeric = "46001";
			}
			else if ("3gwap".equals(pApnName)) {
				preset = new ApnPreset();
				preset.name = "3gwap";
				preset.proxy = "10.0.0.172";
				preset.port = "80";
				preset.mmsProxy = "10.0.0.172";
				preset.mmsPort = "80";
				preset.mmsc = "http://mmsc.myuni.com.cn";
				preset.type = "default,mms";
				preset.numeric = "46001";
			}
			else if ("uniwap".equals(pApnName)) {
				preset = new ApnPreset();
				preset.name = "uniwap";
				preset.proxy = "10.0.0.172";
				preset.port = "80";
				preset.mmsProxy = "10.0.0.172";
				preset.mmsPort = "80";
				preset.mmsc = "http://mmsc.myuni.com.cn";
				preset.type = "default,mms";
				preset.numeric = "46001";
			}
			else if ("ctwap".equals(pApnName)) {
				preset = new ApnPreset();
				preset.name = "#777";
				preset.user = "ctwap@mycdma.cn";
				preset.password = "vnet.mobi";
				preset.proxy = "10.0.0.200";
				preset.port = "80";
				preset.mmsProxy = "10.0.0.200";
				preset.mmsPort = "80";
				preset.mmsc = "http://mmsc.vnet.mobi";
				preset.type = "default,mms";
				preset.numeric = "46003";
			}
			else if ("ctnet".equals(pApnName)) {
				preset = new ApnPreset();
				preset.name = "#777";
				preset.user = "ctnet@mycdma.cn";
				preset.password = "vnet.mobi";
				preset.type = "default,dun";
				preset.numeric = "46003";
			}
			else if ("掌中宽带".equals(pApnName)) {
				preset = new ApnPreset();
				preset.name = "#777";
				preset.user = "ctnet@mycdma.cn";
				preset.password = "vnet.mobi";
				preset.type = "default,dun";
				preset.numeric = "46003";
			}
		}
		return preset;
	}
	
	/**
	 * Stops the broadcast listener, clears initialized, releases one Wi-Fi lock hold and drops the
	 * singleton, so the next initInstance builds a fresh manager. The static APN fields are left
	 * as they are; resetApnState clears those.
	 */
	public void dispose(){
		MscLogger.log("MSC TAG", "apnmanager dispose!!!!!!");
		if (listenerHandler != null)
			listenerHandler.release();

			initialized = false;
		releaseWifiLock();
		
			instance = null;
	}

	
	/**
	 * Always returns true, so the preference accepts every new value, even when the update fails
	 * or the value is not a string.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			if (newValue instanceof String) {
				updateSelectedApn((String) newValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
    /**
     * sysApnId is recorded only when the preferred query returns exactly one row. With zero or
     * several rows it keeps its previous value. The title is logged and nothing else.
     */
    public void saveSysApnIntoRecord(){
    	try {
			Cursor mCursor = context.getContentResolver().query(apnUri, new String[] {"_id", "name" }, null, null, null);
			if(mCursor != null){
				String title = null;
			
				try{
					if(mCursor.getCount() == 1){
						while (mCursor.moveToNext()) {
							sysApnId = mCursor.getInt(0);
			
							title = mCursor.getString(1);
			
							MscLogger.log("NET", "saveSysApnIntoRecord id " + sysApnId + " title " + title);
						}
			
					}
				}
				finally{
					mCursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MscLogger.logMessage("saveSysApnIntoRecord"+e);
		}
    }
    
    /**
     * A null title or a real title switches back to sysApnId. "default" (in any case) and "" do
     * nothing, because setDefaultApnByTitle never switched APNs for them.
     */
    public void restoreSysApn(String pTitle){
    	try {
    	if(!apnChangeEnabled) return;
    	
		if(pTitle == null)
			updateSelectedApn(String.valueOf(sysApnId));
		else if(!pTitle.equalsIgnoreCase("default") && !pTitle.equals(""))
			updateSelectedApn(String.valueOf(sysApnId));
    	}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 恢复系统原始节点
     */
    public void recoverSysApnByRecordSpecial(){
    	// When the current preferred id differs from the recorded one, the method simply switches
    	// back. When they match, it switches to the first loaded APN whose title is neither the
    	// provider name nor ends with apnSuffix, which moves the device away from the app's own
    	// APN. It expects apnTitles and apnIds to be at least as long as apnAddresses.
    	try {
    		if(!apnChangeEnabled) return;
    		
    		if(!apnNeedRecover) return;
    		
    		int currentId = getSelectedApnId();//读取当前id
    		
    		if(sysApnId != currentId){
    			updateSelectedApn(String.valueOf(sysApnId));
    			return;
    		}
    		
				if(apnAddresses !=null){
					for(int i=0;i< apnAddresses.length;i++){
						if(StringUtils.isEqual(apnTitles[i], AppSettings.providerName) || apnTitles[i].endsWith(apnSuffix)){
							//找到跳过
						}
						else{
							//恢复之
							updateSelectedApn(String.valueOf(apnIds[i]));
							MscLogger.log("NET", "recoverSysApnByRecordSpecial id " + apnIds[i] + " title " + apnTitles[i]);
							return;
						}
					}
				}
    		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 根据是否需要判断需不需要恢复其他的apn节点
     */
    public void checkNeedChangeOtherApn(){
    	// Recovery runs only when the recorded system APN is the APN the app itself uses.
    	if(!apnChangeEnabled) return;
    	
    	if(!apnNeedRecover) return;
    	
    	MscLogger.log("NET", "needChangeOtherApn id "+sysApnId+" apnIdForApp "+apnIdForApp);
    	if(sysApnId == apnIdForApp)
    		recoverSysApnByRecordSpecial();
    }
 
    /**
     * wifiManager is non-null whenever isWifiConnected returned true, because that method fetches
     * the manager first.
     */
    public void disableWifiForApn(){
    	//disable wifi
    	wifiWasEnabled = isWifiConnected();
    	if(wifiWasEnabled){
    		wifiManager.setWifiEnabled(false);
    	}
    	
    }
    
    public void restoreWifi(){   	
    	//restore wifi
    	if(wifiWasEnabled){
    		wifiManager.setWifiEnabled(true);
    	}
    }
    
	/**
	 * Sets HttpHelper.networkType to 1 or -1 and takes or drops one Wi-Fi lock hold. Because the
	 * lock is reference counted, two enable calls need two disable calls before the lock is freed.
	 */
	public void setNetworkEnabled(boolean enabled) {
		if (enabled) {
			HttpHelper.networkType = 1;
			acquireWifiLock();
		} else {
			HttpHelper.networkType = -1;
			releaseWifiLock();
		}
	}
	
	/**
	 * A positive timeout waits at most that many milliseconds for a permit. Zero or a negative
	 * value blocks until one arrives. Interruption returns false.
	 */
	public boolean waitForNetwork( long timeout) {
		boolean ret = false;
		
		try {
			if (timeout > 0) {
				ret = semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
			} else {
				semaphore.acquire();
				ret = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Connects to the group named by apnGroupName, which setDefaultApnByTitle sets.
	 */
	private boolean connectApnGroup(int apnId, long timeout) {
		boolean result = false;

		MscLogger.logMessage("connect apngroupName:" + apnGroupName);

		result = connectToApnGroup(apnGroupName, timeout);
		
		return result;
	}
	
	private void releaseSemaphore(){
			semaphore.release();
	}
	
	/**
	 * 为socket绑定网络接口
	 */
	public static boolean setNetworkInterface() 
	throws ConnectionPoolTimeoutException, ConnectException,IllegalArgumentException, 
	ConnectionClosedException, IOException
	{
		// Only osType 1 and 2 bind an interface, waiting up to 10000 ms. Other platforms return
		// true at once.
		boolean result = true;

		if (PlatformInfo.osType == 1
				|| PlatformInfo.osType == 2) {
			result = APNManager.getInstance().connectApnGroup(APNManager.selectedApnId, 10000);
			if (!result) {
				MscLogger.log("MSC LOG", "Set network interface failed for: " + APNManager.getInstance().apnType);
			}
		}
		
		return result;
	}

	/**
	 * Collects the type of every group row with this name, in query order. connectToApnGroup tries
	 * them one by one. A failed query or no match gives an empty array, not null.
	 */
	private String[] loadApnGroupTypes(String apnGroupName) {
		String[] apnGroupTypes = null;
		
		Cursor mCursor = null;
		try {
			String selection = "name=?";
			String[] selectionArgs = new String[] { apnGroupName };
			String[] APPGROUP_PROJECTION = new String[] {
				"_id", "name", "type", "visible" 
			};
			
			mCursor = context.getContentResolver().query(apnGroupUri,
					APPGROUP_PROJECTION, selection, selectionArgs, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		 Vector <String>types  = new  Vector<String> ();
		try {

			while (mCursor != null && mCursor.moveToNext()) {
				int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				String name = mCursor.getString(mCursor.getColumnIndex("name"));
				String _types = mCursor.getString(mCursor.getColumnIndex("type"));

				if (name.equals(apnGroupName)) {
					types.addElement(_types);
				}

				MscLogger.logMessage("loadApnGroup id:" + id + ";name:" + name
						+ ";type:" + _types);

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (mCursor != null)
				mCursor.close();
		}
		apnGroupTypes = new String[types.size()];
		types.copyInto(apnGroupTypes);
		
		return apnGroupTypes;
	}
	
	/**
	 * On osType 2 the first visible group with the name wins. Elsewhere the row must also match
	 * both mnc and mcc. The result is null when nothing matches or the query fails.
	 */
	private String getTypeByApnGroupName(String pName,String pMcc,String pMnc){
		String type = null;
		Cursor mCursor = null;
		
		if(PlatformInfo.osType == 2)
		{
			String selection = "visible=1 and name=?";
			String[] selectionArgs = new String[] { pName };
			String[] APPGROUP_PROJECTION = new String[] {
					"_id", "name", "type", "visible" };
			try {
				mCursor = context.getContentResolver().query(apnGroupUri,
						APPGROUP_PROJECTION, selection, selectionArgs, null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				while (mCursor != null && mCursor.moveToNext()) {
					int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
					String name = mCursor.getString(mCursor.getColumnIndex("name"));
					String _type = mCursor.getString(mCursor.getColumnIndex("type"));
										
					MscLogger.logMessage("getTypeByApnGroupName id:" + id + ";name:" + name
							+ ";type:" + _type);
					
					if(name != null && name.equals(pName)){
						type = _type;
						break;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (mCursor != null)
					mCursor.close();
			}
			return type;
		}
		
		String selection = "visible=1 and name=?";
		String[] selectionArgs = new String[] { pName };
		String[] APPGROUP_PROJECTION = new String[] {
				"_id", "name", "numeric", "type", "mnc", "mcc", "editable",
				"visible" };
		

		try {
			mCursor = context.getContentResolver().query(apnGroupUri,
					APPGROUP_PROJECTION, selection, selectionArgs, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			while (mCursor != null && mCursor.moveToNext()) {
				int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				String name = mCursor.getString(mCursor.getColumnIndex("name"));
				String _type = mCursor.getString(mCursor.getColumnIndex("type"));
				String editable = mCursor.getString(mCursor.getColumnIndex("editable"));
				String numeric = mCursor.getString(mCursor.getColumnIndex("numeric"));
				String mnc = mCursor.getString(mCursor.getColumnIndex("mnc"));
				String mcc = mCursor.getString(mCursor.getColumnIndex("mcc"));
									
				MscLogger.logMessage("getTypeByApnGroupName id:" + id + ";name:" + name
						+ ";type:" + _type+";numeric:"+numeric+";mnc:"+mnc+";mcc:"+mcc+";editable:"+editable);
				 
				if(name != null && name.equals(pName) && (mnc!=null&&pMnc!=null)&&pMnc.equals(mnc)&&mcc!=null){
					if(mcc.equals(pMcc)){
						
						type = _type;
						break;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (mCursor != null)
				mCursor.close();
		}
		 
		return type;
	}
	
	/**
	 * Matches carrier rows on apn, mcc and mnc together. A failed or null query is caught and
	 * reported as "not existing".
	 */
	private boolean apnExists(String pName,String mcc,String mnc) {
		boolean exists = false;
		Cursor mCursor = null;
		try {
			String selection = "apn=? and mcc=? and mnc=?";
			String[] selectionArgs = new String[] { pName, mcc, mnc };
			String[] APN_PROJECTION = new String[] { "_id", "name", "apn",
					"type", "proxy", "port", "current", "visible" };

			mCursor = context.getContentResolver().query(carriersUri,
					APN_PROJECTION, selection, selectionArgs, null);

			exists = mCursor.getCount() > 0;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (mCursor != null)
				mCursor.close();
		}
		
		return exists;
	}

	/**
	 * insert apn records for mnc 00, 02 and 07 and reload the apn list
	 * @param mnc records are only inserted when it is one of 00,02,07
	 */
	private void insertApnRecords(String pTitle,String pUserName,
			String pPassName, String pProxyAddress, String pPort,
			ApnPreset preset, String displayName, String apnName, String mcc,
			String mnc) 
	{
		// Any mnc other than "00", "02" or "07" only reloads the list. Otherwise the loop below
		// inserts one row for each of those three codes, whichever of them was passed in, and
		// skips codes that already have a matching row.
		if(mnc==null||(!mnc.equals("00")&&!mnc.equals("02")&&!mnc.equals("07"))) {
			loadApnList();
			return;
		}
		
		String mncForCal = mnc;
		
		for(int i=0;i<3;i++){
			if(i==0)
				mncForCal = "00";
			else if(i==1)
				mncForCal = "02";
			else if(i==2)
				mncForCal = "07";
		
			String type = (pProxyAddress != null && pProxyAddress.equals("10.0.0.172") && pPort != null && pPort
					.equals("80"))||"cmwap".equalsIgnoreCase(apnName) ? "wap" : "internet";				
			type = getOrCreateApnGroup(pTitle, mcc, mncForCal, type);
			if(apnExists(apnName, mcc, mncForCal))
				continue;
			
			final ContentValues values = new ContentValues();
			
			values.put(
					"apn",
					apnName);
			values.put("proxy", nullToEmpty(preset == null ? pProxyAddress : preset.proxy));
			values.put("port", nullToEmpty(preset == null ? pPort : preset.port));
			values.put("mmsproxy", preset == null ? "Not Set" : preset.mmsProxy);
			values.put("mmsport", preset == null ? "Not Set" : preset.mmsPort);
			values.put("mmsc", nullToEmpty(preset == null ? "Not Set" : preset.mmsc));
			values.put("user", nullToEmpty(preset == null ? pUserName : preset.user));
			values.put("server", nullToEmpty("Not Set"));
			
			values.put("type", type);
			values.put("current", "1");
			values.put("sort", "1");

			
			values.put("password", nullToEmpty(preset == null ? pPassName : preset.password));
			
			// Same wap test as above. An empty display name falls back to "cmwap" for wap rows and
			// "cmnet" for the rest.
			if((pProxyAddress != null && pProxyAddress.equals("10.0.0.172") && pPort != null && pPort
					.equals("80"))||"cmwap".equalsIgnoreCase(apnName)){

				values.put("name", displayName != null&&!displayName.equals("") ?displayName:"cmwap");

			}else{
				values.put("name", displayName != null&&!displayName.equals("") ?displayName:"cmnet");
			}
			
			values.put("mcc", mcc);
			values.put("mnc", mncForCal);
			values.put("numeric", mcc + mncForCal);
			values.put("visible", Integer.valueOf(1));
			values.put("preloaded", Integer.valueOf(0));

			try {
				context.getContentResolver().insert(
						carriersUri, values);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
		loadApnList();
	}

	/**
	 * Returns the type stored in the group table, not the type passed in. When no group matches,
	 * one is inserted (mcc, mnc and numeric only on osType 1) and the lookup runs again. The
	 * result is null if the group still cannot be found.
	 */
	private String getOrCreateApnGroup(String pApnName, String pMcc, String pMnc, String type) {

		String selectedType =  getTypeByApnGroupName(pApnName, pMcc, pMnc);

		if(selectedType == null)
		{
			ContentValues values = new ContentValues();
			values.put("name", pApnName);
			if(PlatformInfo.osType == 1)
			{
				values.put("mcc", pMcc);
				values.put("mnc", pMnc);
				values.put("numeric", pMcc + pMnc);
			}
			
			values.put("visible", Integer.valueOf(1));
			values.put("type", type);
			
			try {
				context.getContentResolver().insert(
						apnGroupUri, values);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			selectedType = getTypeByApnGroupName(pApnName, pMcc, pMnc);
		}

		return selectedType;
	}

	/**
	 * Returns the distinct visible group names in query order. On failure it returns the names
	 * from the previous successful call, or null.
	 */
	public String[] loadApnGroups() {
		Cursor mCursor = null;
		try {
			String selection = "visible=1";
			String[] APPGROUP_PROJECTION = new String[]{
				"_id", "name", "type", "visible" 
			};

			mCursor = context.getContentResolver().query(apnGroupUri, APPGROUP_PROJECTION, selection, null, null);

			Vector apgroups = new Vector();
			while (mCursor.moveToNext()) {
				int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				String name = mCursor.getString(mCursor.getColumnIndex("name"));
				String type = mCursor.getString(mCursor.getColumnIndex("type"));

				if (!apgroups.contains(name))
					apgroups.addElement(name);

				MscLogger.logMessage("loadApnGroup id:" + id + ";name:" + name
						+ ";type:" + type);

			}
			apnGroupNames = new String[apgroups.size()];
			apgroups.copyInto(apnGroupNames);
			mCursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			if (mCursor != null)
				mCursor.close();
		}
		
		return apnGroupNames;
	}

	/**
	 * 启动连接来得到或者绑定指定的接口
	 * 
	 * @param pApnName
	 * @param timeout
	 */
	private boolean connectToApnGroup(String pApnName, long timeout) {

		if (pApnName == null || listenerHandler == null) {
			return false;
		}

		// Clears permits left by earlier broadcasts so that only a CONNECTED event after this
		// request can end the wait.
		semaphore.drainPermits();
		int result = 0;
		String[] types = loadApnGroupTypes(pApnName);
		String type = null;
		if (types != null) {
			for (int i = 0; i < types.length; i++) {
				type = types[i];
				// Each type is requested in turn. Result 0 ends the loop. Result 1 is retried once
				// after 5 seconds, and the loop ends if the retry returns 0. The last type and
				// result decide what happens after the loop.
				result =  connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, type);

				MscLogger.logMessage("startUsingNetworkFeature1 type:=" + type + ";result:=" + result);
				
				if (result == 1) {
					try{
					Thread.sleep(5000);
					result =  connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, type);
					
					if (result == 0) {
						break;
					}
					MscLogger.log("startUsingNetworkFeature2 type:=" , type + ";result:=" + result);
					}
					catch (Exception e) {
						e.printStackTrace();
						MscLogger.logMessage("startUsingNetworkFeature exception:" + e.getMessage());
					}
				}
				else {
					if (result == 0) {
						break;
					}
				}
			}

		}

		// Result 0 with "internet" means the default route and no proxy. Any other type takes the
		// interface name of a connected network whose ap type matches. Result 1 waits for
		// ConnectivityHandler to set netInterface. Other results leave netInterface unchanged.
		switch (result) {
		case 0:
			if (TextUtils.equals("internet",type)) {
				//use internet string to designate default apn
				netInterface = "";
				proxyAddress = null;
				proxyPort = 0;
				
				break;
			}
			else {
				NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
				for (NetworkInfo info : infos) {
					String apType = getApType(info);
					if (TextUtils.equals(type, apType) && info.isConnected()) {
						netInterface = getInterfaceNameOf(info);
						break;
					}
				}
			}
			break;
		case 1:
			//wait for the notification
			waitForNetworkChange(timeout);
			break;
		}
		// A non-empty name binds Socket to that interface, while "" passes null to setInterface.
		// Success is judged only by netInterface being non-null afterwards.
		if (netInterface != null) {
			if (netInterface.length() > 0)
				setSocketInterface(Socket.class, netInterface);
			else
				setSocketInterface(Socket.class, null);
		}
		else {
			MscLogger.logMessage("connect failed, no interface name return");
		}
		MscLogger.logMessage("mNetInterface:" + netInterface);

		return netInterface != null;
	}

	/**
	 * The wait is split into slices of timeout/100 ms, at least 1 ms each, with at most 99 slices.
	 * For example, 10000 ms gives 100 ms slices and about 9.9 s in all, and 50 ms gives 1 ms
	 * slices. A non-positive timeout uses 300 ms slices.
	 */
	private  void waitForNetworkChange(long timeout) {
		long waitTime;
		if (timeout <= 0)
			waitTime = 300;
		else {
			if (timeout <= 100) {
				waitTime = 1;
			}
			else {
				waitTime = timeout / 100;
			}
		}
		MscLogger.log("waitNotification", String.valueOf(timeout));

		int tryTimes = 1;
		boolean success = false;
		int maxTryTimes = 100;

		// without a positive timeout, wait until the network is notified
		while (tryTimes < maxTryTimes) {
			success = waitForNetwork(waitTime);

			if (!success) {
				if (timeout > 0) {
					tryTimes++;
				}
			}
			else {
				break;
			}
		}
	}
	
	/**
	 * Calls the method by reflection. The result is null whenever the call does not yield a
	 * String.
	 */
	private String getApType(NetworkInfo info) {
		Object result = PlatformUtil2.invokeMethod(info, "getApType", null,
				null);
		if (result instanceof String)
			return (String) result;
			
		return null;
	}
	
	private String getInterfaceNameOf(NetworkInfo info) {
		Object result = PlatformUtil2.invokeMethod(info,
				"getInterfaceName", null, null);
		if (result instanceof String)
			return (String) result;
		return null;
	}

	/**
	 * Calls setInterface(String) on clz through PlatformUtil2.invokeMethod. null is passed as is.
	 */
	private static void setSocketInterface(Class<?> clz, String interfaceName) {
		if (interfaceName == null) {
			PlatformUtil2.invokeMethod(clz, "setInterface", 
					new Class[] { String.class }, new String[] { interfaceName });
		}
		else {
			PlatformUtil2.invokeMethod(clz, "setInterface",
					new Class[] { String.class }, new String[] { interfaceName });
		}
	}
	
	/**
	 * Bridges connectivity broadcasts to the semaphore. The constructor creates the listener,
	 * registers this handler for message 1 and starts listening, in that order, so broadcasts
	 * always have a target.
	 */
	private class ConnectivityHandler extends Handler {
		private ConnectivityListener mListener;

		public ConnectivityHandler(Looper aLooper, Context aContext) {
			super(aLooper);
			mListener = new ConnectivityListener(aContext);
			mListener.registerHandler(this, 1);
			mListener.startListening();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// CONNECTED sets netInterface ("" for the "internet" ap type, otherwise the reported
			// interface name) and then releases one permit, which wakes waitForNetwork. The
			// DISCONNECTED branches read the reason but change nothing.
			case 1: // network state changed
				String apType;
				String reason;

				if (mListener != null) {
					NetworkInfo info = mListener.getNetworkInfo();
					if (info != null) {
						apType = getApType(info);
						NetworkInfo.State state = info.getState();

						if (state == NetworkInfo.State.CONNECTED) {
							
							if (TextUtils.equals("internet", apType)) {
								//use internet init default net interface
								netInterface = "";
							}
							else {
								netInterface = getInterfaceNameOf(info);
							}
							releaseSemaphore();

						}
						else if (state == NetworkInfo.State.DISCONNECTED) {
							
							NetworkInfo.DetailedState detailedState = info
									.getDetailedState();
							reason = info.getReason();
							if (detailedState == NetworkInfo.DetailedState.FAILED) {
							}
							else if (TextUtils.equals(reason, "deactivedByNetwork")) {
							}
							else if (TextUtils.equals(reason, "roamingOn")) {
							}
						}
					}
				}
				else {
					return;
				}
				break;
			default:
				break;
			}
			
		}

		public void release() {
			mListener.stopListening();
		}
	}
	
	/**
	 * Keeps the latest broadcast's network info and forwards each relevant broadcast to the
	 * registered handler as an empty message. The handler then reads getNetworkInfo, so a later
	 * broadcast can overwrite the info before an earlier message is handled.
	 */
	public class ConnectivityListener {

		private Context context;
		private String reason;
		private boolean failover;
		private ConnectionState state;
		private NetworkInfo networkInfo;
		private NetworkInfo otherNetworkInfo;
		private ConnectivityReceiver receiver = new ConnectivityReceiver();
		private Handler targetHandler;
		private int targetWhat;

		private boolean listening;

		public ConnectivityListener(Context ctx) {
			state = ConnectionState.UNKNOWN;
			context = ctx;
		}

		/**
		 * The listening flag makes repeated start calls register the receiver only once.
		 */
		public synchronized void startListening() {
			if (!listening) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(receiver, filter);
				listening = true;
			}
		}

		/**
		 * Unregisters only if currently listening, and clears the context and the cached broadcast
		 * data.
		 */
		public synchronized void stopListening() {
			MscLogger.log("NetworkConnectivityListener", "stopListening... may set the mNetworkInfo to null? :" + listening);
			if (listening) {
				context.unregisterReceiver(receiver);
				context = null;
				networkInfo = null;
				otherNetworkInfo = null;
				failover = false;
				reason = null;
				listening = false;
			}
		}

		public void registerHandler(Handler target, int what) {
			targetHandler = target;
			targetWhat = what;
		}

		public NetworkInfo getNetworkInfo() {
			return networkInfo;
		}

		private class ConnectivityReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Broadcasts with another action, or that arrive after stopListening, are logged
				// and dropped.
				if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || 
						listening == false) {
					MscLogger.log("NetworkConnectivityListener", "onReceived() called with "
							+ state.toString() + " and " + intent);
					return;
				}

				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

				if (noConnectivity) {
					state = ConnectionState.NOT_CONNECTED;
				}
				else {
					state = ConnectionState.CONNECTED;
				}

				networkInfo = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				otherNetworkInfo = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

				reason = intent
						.getStringExtra(ConnectivityManager.EXTRA_REASON);
				failover = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_IS_FAILOVER, false);

				MscLogger.log(
						"NetworkConnectivityListener",
						"onReceive(): mNetworkInfo=" + networkInfo 
							+ " mOtherNetworkInfo = "
						+ (otherNetworkInfo == null ? "[none]" : otherNetworkInfo
								+ " noConn=" + noConnectivity) + " mState="
						+ state.toString());

				// Sent for every accepted broadcast, whether or not it reports connectivity.
				targetHandler.sendMessage(Message.obtain(targetHandler,
						targetWhat));
			}

		}
	}
	
	

	/**
	 * Returns the id of the first loaded APN with this exact title, or -123 when the title is
	 * null, the list is not loaded or no title matches.
	 */
	public int getApnIdByTitle(String title){
		if(title != null 
				&& apnTitles != null){
			
			for(int i=0;i<apnTitles.length;i++){
				if(apnTitles[i]!=null&&apnTitles[i].equals(title)){
					return apnIds[i];
				}
			}
		}
		
		return -123;
		
	}
	
	/**
	 * 记录使用该apn的id
	 * @param title 匹配原生参数pTitle
	 */
	public void recordApnIdForApp( String title ){
		// A null title leaves apnIdForApp unchanged, and an unknown title sets it to -123.
		if(title != null){
			apnIdForApp = getApnIdByTitle(title);
			
	    	MscLogger.log("NET", "recordApnIdForApp id "+apnIdForApp);
		}
	}
	
	/**
	 * Plain holder filled by getApnPreset. Fields a preset does not set are null, and callers pass
	 * them through nullToEmpty or write them as null.
	 */
	protected static class ApnPreset {
		String name;
		String user;
		String password;
		String proxy;

		String port;

		String mmsProxy;

		String mmsPort;

		String mmsc;

		String type;

		String numeric;
		
	}
	
	/**
	 * Restores the static selection and dialog flags to their initial values. sysApnId,
	 * networkOperator, apnValue and apnTitle are left unchanged.
	 */
	public static void resetApnState(){
		apnIdForApp = -123;
		selectedApnId = -1;

		apnNeedRecover = false;
		apnChangeEnabled = false;
		apnDialogEnabled = false;
		apnPromptEnabled = true;
		apnDetailedDialog = true;		
		apnDisplayName="";
	}
}
