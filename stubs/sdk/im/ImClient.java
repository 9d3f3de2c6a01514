// Stand-in for the instant messaging SDK behind the MscIM object (a vendor download served by no
// registry; its real API is not reproduced here). The messaging service is not installed in this
// build: create answers null.
package sdk.im;

import android.content.Context;

public class ImClient {
	/** Receives the client's events. */
	public interface Listener {
		void onEvent(int type, String text);
	}

	/** The client, or null when the messaging service is not installed. */
	public static ImClient create(Context context, Listener listener) {
		return null;
	}

	public boolean login(String[] params) {
		return false;
	}

	public void showButton(boolean show) {
	}

	public boolean notifyOnline(String text) {
		return false;
	}

	public void disconnect() {
	}
}
