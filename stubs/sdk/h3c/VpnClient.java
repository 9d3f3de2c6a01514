// Stand-in for the H3C SSL VPN client SDK (a vendor download served by no registry; its real API
// is not reproduced here). The VPN client is not installed in this build: connect answers null.
package sdk.h3c;

import android.content.Context;

public class VpnClient {
	/** The VPN client, or null when it is not installed. */
	public static VpnClient connect(Context context) {
		return null;
	}

	public boolean login(String user, String password, String gateway, String iface) {
		return false;
	}

	public boolean isOnline() {
		return false;
	}

	public boolean logout() {
		return false;
	}

	/** A URL of the protected network rewritten to go through the tunnel. */
	public String transform(String url) {
		return url;
	}
}
