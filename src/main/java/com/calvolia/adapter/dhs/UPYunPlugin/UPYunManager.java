package com.calvolia.adapter.dhs.UPYunPlugin;

import com.calvolia.adapter.dhs.DHS_UPYun;
import com.calvolia.plugin.Plugin;

import java.util.Hashtable;

import sdk.upyun.UpYun;

/**
 * The UPYun script object's plugin: 2 sets a parameter {key, value} (bucket, user, password,
 * file, savePath), 3 uploads the file to the bucket on a new thread and reports to the owner's
 * onResult: 0 and the file's URL, or -1 and the reason.
 */
public class UPYunManager implements Plugin {
	private DHS_UPYun owner;
	private final Hashtable<String, String> params = new Hashtable<String, String>();

	public void initialize(Object config) {
		owner = (DHS_UPYun) ((Object[]) config)[0];
	}

	public Object process(String command, Object arg) {
		if ("2".equals(command)) {
			String[] kv = (String[]) arg;
			if (kv[0] != null && kv[1] != null) {
				params.put(kv[0], kv[1]);
			}
		} else if ("3".equals(command)) {
			final Hashtable<String, String> params = new Hashtable<String, String>(this.params); // as set when upload() was called
			new Thread(new Runnable() {
				public void run() {
					String file = params.get("file");
					if (file == null || params.get("bucket") == null) {
						owner.onResult(-1, "bucket and file are needed");
						return;
					}
					try {
						UpYun storage = new UpYun(params.get("bucket"), params.get("user"), params.get("password"));
						String savePath = params.get("savePath");
						owner.onResult(0, storage.upload(file, savePath != null ? savePath
								: "/" + new java.io.File(file).getName()));
					} catch (java.io.IOException e) {
						owner.onResult(-1, e.getMessage());
					}
				}
			}).start();
		}
		return null;
	}
}
