// Stand-in for the ID card reader device SDK (Bluetooth/USB reader; a vendor download served by
// no registry; its real API is not reproduced here). No reader is attached in this build: open
// answers null.
package sdk.idcreader;

import android.content.Context;

import java.util.Map;

public class IdCardReader {
	/** The attached reader, or null. */
	public static IdCardReader open(Context context) {
		return null;
	}

	/** The card's fields (name, number, address, ...), or null when no card is read. */
	public Map<String, String> read() {
		return null;
	}

	public boolean sleep() {
		return false;
	}

	public boolean wake() {
		return false;
	}

	public String getDevice() {
		return null;
	}

	public void close() {
	}
}
