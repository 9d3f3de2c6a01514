/*
 * Wraps the Android WifiManager as a lazily created singleton that uses the main activity's
 * context. startMonitoring registers two broadcast receivers and a repeating scan timer, and
 * stopMonitoring removes all three. Both methods read and flip the shared registered flag, so a
 * repeated start adds nothing. The state receiver keeps wifiState as a small code from
 * mapWifiState, and the scan receiver passes scan completions to the current frame's script, at
 * most once a minute. The query methods return null, an empty string or -1 while Wi-Fi is off;
 * otherwise they join saved configurations with the latest scan results through matches to build
 * AccessPointInfo lists.
 */
package com.calvolia.adapter.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calvolia.adapter.dhs.DHS_WIFI;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.script.ScriptBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiController {
	private static WifiController instance;
	/**
	 * Holds the code from mapWifiState (0 off, 1 on, 2 turning off, 3 turning on, 4 unknown); it
	 * stays 0 until the first state broadcast after registration.
	 */
	private int wifiState;
	/**
	 * True while both receivers and scanTimer are live; the synchronized start and stop methods
	 * are the only writers.
	 */
	private boolean registered;

	public int getWifiState() {
		return wifiState;
	}

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1, which mapWifiState turns into 4.
			WifiController.this.wifiState = mapWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
		}
	};
	private Context context;
	/**
	 * Time of the last forwarded scan event; starting at 0 lets the first broadcast through.
	 */
	long lastScanTime = 0;
	Timer scanTimer;
	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long now = System.currentTimeMillis();
			// Throttles script callbacks to one per 60 s; e.g. results at 0 s and 40 s forward
			// only the first, and one at 70 s is forwarded again.
			if ((now - lastScanTime) > 60000L) {
				// The callback goes to the script of whichever frame is current when the broadcast
				// arrives.
				ScriptBridge.invoke(UiManager.getCurrentFrame().scriptHandle, DHS_WIFI.getInstance(), 22, null);
				lastScanTime = now;
			}
		}
	};

	private WifiController() {
		this.context = MscMain.getActivity();
	}

	public synchronized static WifiController getInstance() {
		if (instance == null) {
			instance = new WifiController();
		}
		return instance;
	}

	// monitoring wifi state and scan result
	public synchronized boolean startMonitoring() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off nothing is registered and false is returned, so monitoring has to be
		// started again once Wi-Fi is on.
		if (!wifiManager.isWifiEnabled()) {
			return false;
		}
		// Already registered: returns true without adding duplicate receivers or a second timer.
		if (registered) {
			return true;
		}
		context.registerReceiver(stateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		registered = true;
		scanTimer = new Timer();
		// First scan request after 5 s, then every 120 s; each run rechecks that Wi-Fi is on, and
		// finished scans arrive at scanReceiver through the scan-results broadcast.
		scanTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wm.isWifiEnabled()) {
					wm.startScan();
				}
			}
		}, 5000, 120000);
		return true;
	}

	public synchronized boolean stopMonitoring() {
		// Like startMonitoring, this returns false while Wi-Fi is off and nothing is registered.
		// Registered receivers and the timer are removed even when Wi-Fi is off.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled() && !registered) {
			return false;
		}
		// Wi-Fi is on but monitoring never started: there is nothing to undo, and it still counts
		// as success.
		if (!registered) {
			return true;
		}
		context.unregisterReceiver(stateReceiver);
		context.unregisterReceiver(scanReceiver);
		// Nulling the field lets a later startMonitoring create a fresh Timer, since a cancelled
		// java.util.Timer cannot schedule again.
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
		registered = false;
		return true;
	}

	public boolean isWifiEnabled2() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	// WifiInfo
	public String getSsid() {
		// Returns the empty string while Wi-Fi is off instead of querying the connection.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			return "";
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getSSID();
	}

	public int getConnectedNetworkId() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			// -1 is the same value selectNetwork ignores, so passing this result straight to
			// selectNetwork does nothing while Wi-Fi is off.
			return -1;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getNetworkId();
	}

	// network
	// give the chosen network top priority,
	// then save the configuration and reconnect
	public void selectNetwork(int id) {
		// Negative ids are ignored, including the -1 that getConnectedNetworkId returns when Wi-Fi
		// is off.
		if (id < 0) {
			return;
		}
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			return;
		}
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		for (int i = networks.size() - 1; i >= 0; i--) {
			WifiConfiguration config = networks.get(i);
			if (config != null) {
				WifiConfiguration changeWifiConfig = new WifiConfiguration();
				changeWifiConfig.networkId = config.networkId;
				changeWifiConfig.priority = 0;
			}
		}
		WifiConfiguration setPrioWifiConfig = new WifiConfiguration();
		setPrioWifiConfig.networkId = id;
		setPrioWifiConfig.priority = 1000000;
		wifiManager.updateNetwork(setPrioWifiConfig);
		wifiManager.saveConfiguration();
		// The true argument disables the other saved networks, so the reconnect that follows aims
		// at this one.
		wifiManager.enableNetwork(id, true);
		wifiManager.reconnect();
	}

	// get configured network list
	public List<AccessPointInfo> getSavedNetworks() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			// null, not an empty list, signals Wi-Fi off, so callers have to check for it.
			return null;
		}
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		List<ScanResult> scanResults = wifiManager.getScanResults();
		List<AccessPointInfo> ret = new ArrayList<AccessPointInfo>();
		// One entry per saved configuration, in the order the system returns them, whether or not
		// it appears in the scan.
		for (int i = 0; i < configuredNetworks.size(); i++) {
			WifiConfiguration configuredWifiConfig = configuredNetworks.get(i);
			ret.add(buildConfiguredNetwork(scanResults, configuredWifiConfig));
		}
		return ret;
	}

	private static AccessPointInfo buildConfiguredNetwork(List<ScanResult> scanResults,
			WifiConfiguration configuredWifiConfig) {
		AccessPointInfo network = new AccessPointInfo();
		network.setPriority(configuredWifiConfig.priority);
		network.setSecurity(configSecurity(configuredWifiConfig));
		network.setHasPassword(hasPassword(configuredWifiConfig));
		network.setNetworkId(configuredWifiConfig.networkId);
		// There is no break: if several scan results match, the last one's BSSID and SSID win; if
		// none match, both keep AccessPointInfo's defaults.
		for (int i = 0; i < scanResults.size(); i++) {
			ScanResult scanResult = scanResults.get(i);
			if (matches(scanResult, configuredWifiConfig)) {
				network.setBssid(scanResult.BSSID); // BSSID
				network.setSsid(scanResult.SSID); // SSID
			}
		}
		return network;
	}

	/**
	 * Maps Android state constants to the codes kept in wifiState; e.g. WIFI_STATE_ENABLING gives
	 * 3, and the -1 default from a missing extra gives 4.
	 */
	public int mapWifiState(int wifiState) {
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLING:
			return 2;
		case WifiManager.WIFI_STATE_DISABLED:
			return 0;
		case WifiManager.WIFI_STATE_ENABLING:
			return 3;
		case WifiManager.WIFI_STATE_ENABLED:
			return 1;
		default:
			return 4;
		}
	}

	// Networks in your vicinity
	public List<AccessPointInfo> getScanResults() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			return null;
		}
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		List<ScanResult> scanResults = wifiManager.getScanResults();
		List<AccessPointInfo> ret = new ArrayList<AccessPointInfo>();
		// One entry per scan result, so a network seen on several BSSIDs appears several times,
		// each filled from any matching saved configuration.
		for (int i = 0; i < scanResults.size(); i++) {
			ScanResult scanResult = scanResults.get(i);
			AccessPointInfo network = buildScanNetwork(scanResult, configuredNetworks);
			ret.add(network);
		}
		return ret;
	}

	private static AccessPointInfo buildScanNetwork(ScanResult scanResult,
			List<WifiConfiguration> configuredNetworks) {
		AccessPointInfo network = new AccessPointInfo();
		network.setBssid(scanResult.BSSID);
		network.setSsid(scanResult.SSID);
		// Without a matching configuration, priority, security, the password flag and networkId
		// keep AccessPointInfo's defaults; with several matches the last one wins.
		for (int i = 0; i < configuredNetworks.size(); i++) {
			WifiConfiguration configWifiConfig = configuredNetworks.get(i);
			if (matches(scanResult, configWifiConfig)) {
				network.setPriority(configWifiConfig.priority);
				network.setSecurity(configSecurity(configWifiConfig));
				network.setHasPassword(hasPassword(configWifiConfig));
				network.setNetworkId(configWifiConfig.networkId);
			}
		}
		return network;
	}

	private static boolean hasPassword(WifiConfiguration wifiConfig) {
		// TextUtils.isEmpty treats null as empty, so unset keys count as absent; any one of the
		// pre-shared key or the four WEP slots makes this true.
		return !TextUtils.isEmpty(wifiConfig.preSharedKey) || !TextUtils.isEmpty(wifiConfig.wepKeys[0])
				|| !TextUtils.isEmpty(wifiConfig.wepKeys[1]) || !TextUtils.isEmpty(wifiConfig.wepKeys[2])
				|| !TextUtils.isEmpty(wifiConfig.wepKeys[3]);
	}

	private static boolean matches(ScanResult scanResult, WifiConfiguration wifiConfig) {
		// A configuration without a BSSID matches any access point. The SSID is compared both raw
		// and in double quotes, because saved Android configurations store it quoted. The security
		// labels are compared with ==, which relies on both helpers returning the same string
		// literals.
		return (scanResult != null && wifiConfig != null
				&& (wifiConfig.BSSID == null || wifiConfig.BSSID.equals(scanResult.BSSID))
				&& (wifiConfig.SSID.equals(scanResult.SSID) || wifiConfig.SSID.equals(quote(scanResult.SSID)))
				&& securityOf(scanResult) == configSecurity(wifiConfig));
	}

	private static String securityOf(ScanResult scanResult) {
		// Order matters: a capabilities string holding both PSK and EAP is classed as PSK; e.g.
		// "[WPA2-PSK-CCMP][ESS]" gives "WPA/WPA2 PSK", and "[ESS]" gives "OPEN".
		if (scanResult.capabilities.contains("WEP")) {
			return "WEP";
		} else if (scanResult.capabilities.contains("PSK")) {
			return "WPA/WPA2 PSK";
		} else if (scanResult.capabilities.contains("EAP")) {
			return "EAP";
		} else {
			return "OPEN";
		}
	}

	private static String configSecurity(WifiConfiguration wifiConfig) {
		// Key-management bit 1 gives PSK; otherwise bit 2 or 3 gives EAP; with neither, a non-null
		// first WEP key gives WEP, else OPEN. E.g. only bit 2 set gives "EAP", and no bits with
		// wepKeys[0] null gives "OPEN".
		return wifiConfig.allowedKeyManagement.get(1) ? "WPA/WPA2 PSK"
				: !wifiConfig.allowedKeyManagement.get(2) && !wifiConfig.allowedKeyManagement.get(3)
				? wifiConfig.wepKeys[0] != null ? "WEP" : "OPEN" : "EAP";
	}

	private static String quote(String str) {
		return "\"" + str + "\"";
	}
}
