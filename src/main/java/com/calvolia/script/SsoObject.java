/*
 * Script object for a registration check and a device-management app. evalNative reports whether a
 * one-byte flag file on external storage reads "1" and whether a fixed package is installed; it
 * can also launch that package and start an info request through PlatformUtil2. A script callback
 * stored by evalNative is later run on a new thread by dispatchCallback with three values and the
 * handle captured under key 890000.
 */
package com.calvolia.script;

import android.content.Intent;
import android.os.Environment;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.util.PackageUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SsoObject extends g {

	public final static g nativeProto = new g(
			g.OBJECT_PROTOTYPE).addNative("isRegistered", 890001, 0)
			.addNative("startMDM", 890002, 0).addNative("isInstalledMDM",
					890003, 0).addNative("getSSOInfo", 890004, 0)
			.addNative("onGetSSOInfoEnd", 890005, -1);

	private Object handle = null;
	private f callback = null;
	
	
	/**
	 * Built once, when the class loads, from the external storage directory.
	 */
	private static String registerPath = Environment.getExternalStorageDirectory().getPath() + "/NQ/register";

	public SsoObject() {
		super(nativeProto);
	}

	public void evalNative(int methodId, b_2 args, int p2, int len) {
		switch (methodId) {
			case 890000:{
				handle = ScriptBridge.processor.processSrc((byte)42, null, null, this, null);	
				break;
			}
			case 890001: {// isRegistered
				args.a(p2, readRegisterFlag());
				break;
			}
			case 890002: {// startMDM
				launchMdm();
				break;
			}
			case 890003: {// isInstalledMDM
				boolean flag = PackageUtils.isAppInstalled(PlatformUtil2.context,
						"com.nq.mdm");
				args.a(p2, flag);
				break;
			}
			case 890004: {// getSSOInfo
				PlatformUtil2.getPackageName2(this);
				break;
			}
			case 890006: {// onGetSSOInfoEnd
				this.callback = (f) args.e(p2);
				break;
			}
			default:
				super.evalNative(methodId, args, p2, len);
				break;
		}

	}
	
	/**
	 * Does nothing when no callback has been stored; otherwise slots 0 and 1 hold the handle, slot
	 * 2 the function and the three values follow, so index - 3 passes a count of 3.
	 */
	public void dispatchCallback(final Object obj1, final Object obj2, final Object obj3) {
		new Thread(new Runnable() {
			public void run() {
				if (callback != null) {
					b_2 args = new b_2();
					args.a(0, handle);// scope
					args.a(1, handle);// this
					args.a(2, callback);// fn
					int index = 3;
					args.a(index++, obj1);
					args.a(index++, obj2);
					args.a(index++, obj3);
					
					callback.a(args, 1, index - 3);
				}
				
			}
		}).start();

	}
	
	/**
	 * Reads only the first byte: a file holding "1" or "10" gives true, an empty file gives length
	 * -1 and false, and a missing or unreadable file gives false.
	 */
	public final static boolean readRegisterFlag() {
		File file = new File(registerPath);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				byte[] buff = new byte[1];
				int length = fis.read(buff);
				String flagStr = length > 0 ? new String(buff, 0, length) : null;
				return flagStr != null && flagStr.equals("1");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		} 
		return false;
	}

	/**
	 * Any exception from starting the activity is printed and ignored.
	 */
	private void launchMdm() {
		Intent intent = PlatformUtil2.context.getPackageManager()
				.getLaunchIntentForPackage("com.nq.mdm");
		try {
			PlatformUtil2.context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public String toString() {
		return "[object SDNHSSO]";
	}	

}
