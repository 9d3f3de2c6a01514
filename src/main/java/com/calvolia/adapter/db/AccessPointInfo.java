package com.calvolia.adapter.db;

/**
 * One Wi-Fi network as WifiController reports it: seen in a scan, saved, or both. A network that
 * is not saved keeps networkId -1.
 */
public class AccessPointInfo {
	private String bssid;
	private String ssid;
	private int priority;
	private String security;
	private int networkId = -1;
	private boolean hasPassword;

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public boolean hasPassword() {
		return hasPassword;
	}

	public void setHasPassword(boolean hasPassword) {
		this.hasPassword = hasPassword;
	}
}
