// Stand-in for the JQ Bluetooth receipt printer SDK (a vendor download served by no registry; its
// real API is not reproduced here). No printer is reachable in this build: open answers null.
package sdk.jq;

import android.content.Context;

public class JQPrinter {
	/** The printer named or addressed, connected; null when none can be reached. */
	public static JQPrinter open(Context context, String name, String address) {
		return null;
	}

	public void text(String text, int x, int fontSize, boolean bold, boolean reverse, boolean underline, int rotate,
			boolean wide, boolean tall) {
	}

	public void barcode(String text, int x, int height, boolean showText) {
	}

	public void graphic(String imagePath, int x) {
	}

	public void feed(boolean cut, boolean feed) {
	}

	public void close() {
	}
}
