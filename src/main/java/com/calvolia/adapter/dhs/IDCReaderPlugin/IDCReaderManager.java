package com.calvolia.adapter.dhs.IDCReaderPlugin;

import android.content.Context;

import com.calvolia.adapter.dhs.DHS_IDCReader;
import com.calvolia.plugin.Plugin;

import java.util.Map;

import sdk.idcreader.IdCardReader;

/**
 * The IDCReader script object's plugin over the ID card reader device: 3 connect and 4 read answer
 * through the owner's onResult (0 and the card's fields, or -1 and the reason), 5 close, 6 sleep,
 * 7 wake and 8 the device name answer directly (-1 without a reader).
 */
public class IDCReaderManager implements Plugin {
	private Context context;
	private DHS_IDCReader owner;
	private IdCardReader reader;

	public void initialize(Object config) {
		Object[] c = (Object[]) config;
		context = (Context) c[0];
		owner = (DHS_IDCReader) c[1];
	}

	public Object process(String command, Object arg) {
		switch (Integer.parseInt(command)) {
		case 3:
			reader = IdCardReader.open(context);
			owner.onResult(reader != null ? 0 : -1, reader != null ? "connected" : "no reader");
			return null;
		case 4:
			Map<String, String> card = reader == null ? null : reader.read();
			owner.onResult(card != null ? 0 : -1, card != null ? card : (Object) "no card");
			return null;
		case 5:
			if (reader == null) {
				return Integer.valueOf(-1);
			}
			reader.close();
			reader = null;
			return Integer.valueOf(0);
		case 6:
			return Integer.valueOf(reader != null && reader.sleep() ? 0 : -1);
		case 7:
			return Integer.valueOf(reader != null && reader.wake() ? 0 : -1);
		case 8:
			return reader == null ? (Object) Integer.valueOf(-1) : reader.getDevice();
		default:
			return null;
		}
	}
}
