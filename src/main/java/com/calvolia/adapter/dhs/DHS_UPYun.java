/*
 * Exposes an upload plugin to scripts. ID_INIT loads the plugin class by name and hands it this
 * object, SetParam forwards two strings under command "2", and upload sends command "3" with no
 * data. A result callback set by the script is later run on a new thread by onResult with a code
 * and a text result.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.script.ScriptBridge;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_UPYun extends g {

	public static final int ID_INIT = 1100000;

	public static final int ID_SETPARAM = 1100001;

	public static final int ID_ONRESULT = 1100002;

	public static final int ID_SET_ONRESULT = 1100003;
	
	public static final int ID_UPLOAD = 1100004;

	/**
	 * Maps script-visible names to ids. The numbers match how many arguments each method reads,
	 * for example SetParam reads self+2 and self+3.
	 */
	public static final g _PROTOTYPE = (new g(OBJECT_PROTOTYPE))
			.addNative("onResult", ID_ONRESULT, -1)
			.addNative("SetParam", ID_SETPARAM, 2)
			.addNative("upload", ID_UPLOAD, 0);

	private Plugin plugIn;
	
	private Object window = null;

	private f mOnResult = null;

	public DHS_UPYun() {
		super(_PROTOTYPE);
	}

	@Override
	public void evalNative(int id, b_2 args, int self, int returnInStack) {

		switch (id) {
		case ID_INIT:
			window =(Object) ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			// plugIn stays null if loading fails, and SetParam and upload then do nothing.
			plugIn = (Plugin) PluginLoader.newInstance2("com.calvolia.adapter.dhs.UPYunPlugin.UPYunManager");
			if (plugIn != null)
				plugIn.initialize(new Object[]{this});
			break;

		case ID_SETPARAM:
			String[] param = { args.f(self + 2), args.f(self + 3) };
			if (plugIn != null)
				plugIn.process(String.valueOf(2), param);
			break;

		case ID_ONRESULT:
			args.a(self, mOnResult);
			break;

		case ID_SET_ONRESULT: 
			window =(Object) ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			// The callback comes from slot self itself, not from self+2 as the method arguments
			// do.
			mOnResult = (f) args.e(self);
			break;
			
		case ID_UPLOAD:
			if (plugIn != null)
				plugIn.process(String.valueOf(3), null);
			break;
			
		default:
			super.evalNative(id, args, self, returnInStack);
			break;
		}

	}

	/**
	 * The callback runs on a new thread, so it can run at the same time as script calls on other
	 * threads. Slots 0 and 1 hold window, slot 2 holds the callback, and slots 3 and 4 hold the
	 * code and the result.
	 */
	public void onResult(final int pCode, final String pResult) {
		if (mOnResult != null) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
			b_2 args = new b_2();
					args.a(0, window);
					args.a(1, window);
					args.a(2, mOnResult);
					args.a(3, pCode);
					args.a(4, pResult);
					mOnResult.a(args, 1, 2);
			MscLogger.log("msc", "DHS_UPYun OnResult");
		}
			});
			thread.start();
		}
	}

}
