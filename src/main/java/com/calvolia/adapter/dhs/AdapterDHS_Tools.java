package com.calvolia.adapter.dhs;

/**
 * Delivers the device callbacks that ScriptBridge.invoke queued for the script thread to the
 * script object that asked for them.
 */
public class AdapterDHS_Tools {

	/**
	 * obj is the script object, param what its native side sent: 21 push message (DHS_APS), 22
	 * Wi-Fi scan complete (DHS_WIFI), 23 {state, text} of speech recognition (DHS_STT), 27 sensor
	 * change (DHS_Senser), 35 {longitude, latitude, province, district} from the map (DHS_ArcGis).
	 * Other commands are not device callbacks and give null.
	 */
	public static Object executeFunction(Object frame, Object obj, int cmd, Object param) {
		Object[] values = param instanceof Object[] ? (Object[]) param : null;
		switch (cmd) {
		case 21:
			((DHS_APS) obj).onPush(param);
			break;
		case 22:
			((DHS_WIFI) obj).onScanComplete();
			break;
		case 23:
			((DHS_STT) obj).onResult(((Integer) values[0]).intValue(), (String) values[1]);
			break;
		case 27:
			((DHS_Senser) obj).onChanged();
			break;
		case 35:
			((DHS_ArcGis) obj).onResult(String.valueOf(values[0]), String.valueOf(values[1]),
					(String) values[2], (String) values[3]);
			break;
		default:
			break;
		}
		return null;
	}
}
