package com.calvolia.adapter.dhs.plugin;

import android.content.Context;

import com.calvolia.adapter.dhs.DHS_JQPrinter;
import com.calvolia.plugin.Plugin;

import sdk.jq.JQPrinter;

/**
 * The JQPrinter script object's plugin over the JQ Bluetooth printer: 0 and 1 name and address of
 * the printer, 2 scan (forget the open printer so the next open looks again), 3 to 6 print text,
 * a 1-D barcode, a picture and feed the paper, 8 open (true when connected), 9 close. Print
 * commands without an open printer are dropped.
 */
public class JQPrinterManager implements Plugin {
	private Context context;
	private String name;
	private String address;
	private JQPrinter printer;

	public void initialize(Object config) {
		context = (Context) config;
	}

	public Object process(String command, Object arg) {
		switch (Integer.parseInt(command)) {
		case DHS_JQPrinter.SETREMOTEDEVICENAME:
			name = (String) arg;
			break;
		case DHS_JQPrinter.SETREMOTEDEVICEADDRESS:
			address = (String) arg;
			break;
		case DHS_JQPrinter.SCAN:
			close();
			break;
		case DHS_JQPrinter.NOTETEXT:
			if (printer != null) {
				DHS_JQPrinter.TextParameter t = (DHS_JQPrinter.TextParameter) arg;
				printer.text(t.text, t.x, t.fontSize, t.isBold, t.isReverse, t.isUnderLine, t.rotate, t.isEnlargeWidth,
						t.isEnlargeHeight);
			}
			break;
		case DHS_JQPrinter.NOTEBARCODE1D:
			if (printer != null) {
				DHS_JQPrinter.BarcodeParameter b = (DHS_JQPrinter.BarcodeParameter) arg;
				printer.barcode(b.text, b.x, b.height, b.isCharsePos);
			}
			break;
		case DHS_JQPrinter.NOTEGRAPHIC:
			if (printer != null) {
				DHS_JQPrinter.GraphicParameter g = (DHS_JQPrinter.GraphicParameter) arg;
				printer.graphic(g.imagePath, g.x);
			}
			break;
		case DHS_JQPrinter.NOTEFEED:
			if (printer != null) {
				boolean[] f = (boolean[]) arg;
				printer.feed(f[0], f[1]);
			}
			break;
		case DHS_JQPrinter.OPEN:
			if (printer == null) {
				printer = JQPrinter.open(context, name, address);
			}
			return Boolean.valueOf(printer != null);
		case DHS_JQPrinter.CLOSE:
			close();
			break;
		default:
			break;
		}
		return null;
	}

	private void close() {
		if (printer != null) {
			printer.close();
			printer = null;
		}
	}
}
