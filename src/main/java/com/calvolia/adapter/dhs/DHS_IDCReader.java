/*
 * Connects script to an ID-card reader plugin, which is loaded by class name during ID_INIT. Init
 * also captures the window value and gives the plugin the context and this object, so the plugin
 * can report back through onResult. connect and read send operation codes 3 and 4 and return
 * nothing to script. close, sleep, weak and getDevice send codes 5 to 8 and return the plugin's
 * answer, or -1 when no plugin was loaded.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_IDCReader extends g {

	public static final int ID_INIT = 1200000;
	public static final int ID_ONRESULT = 1200001;
	public static final int ID_SET_ONRESULT = 1200002;
	public static final int ID_CONNECT = 1200003;
	public static final int ID_READ = 1200004;
	public static final int ID_CLOSE = 1200005;
	public static final int ID_SLEEP = 1200006;
	public static final int ID_WEAK = 1200007;
	public static final int ID_GET_DEVICE = 1200008;

	/**
	 * ID_INIT and ID_SET_ONRESULT have no names registered here, so they are reached only by their
	 * ids.
	 */
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("onResult", ID_ONRESULT, -1)
			.addNative("connect", ID_CONNECT, 0)
			.addNative("read", ID_READ, 0)
			.addNative("close", ID_CLOSE, 0)
			.addNative("sleep", ID_SLEEP, 0)
			.addNative("weak", ID_WEAK, 0)
			.addNative("getDevice", ID_GET_DEVICE, 0);

	private Plugin plugIn;
	private Object window = null;
	private f mOnResult = null;

	public DHS_IDCReader() {
		super(DHS_IDCReader._PROTOTYPE);
	}

	@Override
	public void evalNative(int pNativeId, b_2 pArgs, int pOffset,
						   int pNumArgs) {
		switch (pNativeId) {
		case ID_INIT: {
			// Captured here as well as at registration; whichever of the two runs last decides the
			// window value that onResult passes.
			window = ScriptBridge.processor.processSrc((byte) 42,
					null, null, this, null);
			plugIn = (Plugin) PluginLoader
					.newInstance2("com.calvolia.adapter.dhs.IDCReaderPlugin.IDCReaderManager");
			if (plugIn != null) {
				plugIn.initialize(new Object[] { PlatformUtil2.context, this });
			}
		}
			break;
		case ID_ONRESULT:
			pArgs.a(pOffset, mOnResult);
			break;
		case ID_SET_ONRESULT: {
			window = ScriptBridge.processor.processSrc((byte) 42,
					null, null, this, null);
			mOnResult = (f) pArgs.e(pOffset);
		}
			break;
		case ID_CONNECT:
			if (plugIn != null) {
				plugIn.process(String.valueOf(3), null);
			}
			break;
		case ID_READ:
			if (plugIn != null) {
				plugIn.process(String.valueOf(4), null);
			}
			break;
		case ID_CLOSE:
			// The -1 is boxed to an Integer and returned as is when init loaded no plugin.
			Object closeResult = -1;
			if (plugIn != null) {
				closeResult = plugIn
						.process(String.valueOf(5), null);
			}
			pArgs.a(pOffset, closeResult);
			break;
		case ID_SLEEP:
			Object sleepResult = -1;
			if (plugIn != null) {
				sleepResult = plugIn
						.process(String.valueOf(6), null);
			}
			pArgs.a(pOffset, sleepResult);
			break;
		case ID_WEAK:
			Object weakResult = -1;
			if (plugIn != null) {
				weakResult = plugIn
						.process(String.valueOf(7), null);
			}
			pArgs.a(pOffset, weakResult);
			break;
		case ID_GET_DEVICE:
			Object getDeviceResult = -1;
			if (plugIn != null) {
				getDeviceResult = plugIn.process(String
						.valueOf(8), null);
			}
			pArgs.a(pOffset, getDeviceResult);
			break;
		default:
			super.evalNative(pNativeId, pArgs, pOffset, pNumArgs);
			break;
		}
	}

	/**
	 * Each call starts its own thread, so several results can reach the script at once and in no
	 * fixed order. window and mOnResult are read when the thread runs, not when onResult is
	 * called.
	 */
	public void onResult(final int pCode, final Object pResult) {
		if (mOnResult != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					b_2 arg = new b_2();
					arg.a(0, window);
					arg.a(1, window);
					arg.a(2, mOnResult);
					arg.a(3, pCode);
					arg.a(4, pResult);
					mOnResult.a(arg, 1, 2);
					MscLogger.log("msc", "DHS_IDCReader OnResult");
				}
			}).start();

		}
	}


}
