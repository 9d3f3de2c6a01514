package com.calvolia.adapter.dhs.plugin;

import android.content.Context;

import com.calvolia.plugin.Plugin;

import sdk.h3c.VpnClient;

/**
 * The H3CVPN script object's plugin over the H3C VPN client: 0 login {user, password, gateway,
 * interface}, 1 is online, 2 logout, 3 connect {user, password} (through the gateway of the last
 * login), 4 a URL rewritten for the tunnel. Without the client every command answers false and
 * URLs stay as they are.
 */
public class H3CVPNManager implements Plugin {
	private VpnClient client;
	private String gateway;
	private String iface;

	public void initialize(Object config) {
		client = VpnClient.connect((Context) config);
	}

	public Object process(String command, Object arg) {
		String[] p = arg instanceof String[] ? (String[]) arg : null;
		switch (Integer.parseInt(command)) {
		case 0:
			gateway = p[2];
			iface = p[3];
			return Boolean.valueOf(client != null && client.login(p[0], p[1], p[2], p[3]));
		case 1:
			return Boolean.valueOf(client != null && client.isOnline());
		case 2:
			return Boolean.valueOf(client != null && client.logout());
		case 3:
			return Boolean.valueOf(client != null && gateway != null && client.login(p[0], p[1], gateway, iface));
		case 4:
			return client == null || arg == null ? arg : client.transform(String.valueOf(arg));
		default:
			return null;
		}
	}
}
