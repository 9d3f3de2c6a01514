/*
 * Exposes download commands to scripts. Each command builds a DownloadTask, passes it to
 * processCmd with a command code and returns it so scripts can follow progress. The onStateChange
 * listener is stored by case 170004 and read by 170003. notifyListener calls it with the context
 * that call obtained from processSrc code 42.
 */
package com.calvolia.script;

import com.calvolia.net2.Callback;
import com.calvolia.settings.AppSettings;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class Downloader extends g implements Callback {
	public static final g downloaderPrototype = new g(g.OBJECT_PROTOTYPE)
			.addNative("download",            170001,            2)
			.addNative("onStateChange",       170003,           -1)
			.addNative("showDownloadManager", 170002,            0)
			.addNative("downloadIncremental", 170005,            2)
			.addNative("downloadFile",        170006,            1)
			.addNative("deleteDownloadLog",   170007,            1);
	
	protected Object  context = null;
	protected f listener = null;
	
	public Downloader() {
		super( downloaderPrototype );
	}
	
	public void evalNative(int id, b_2 args, int javascriptStackFramePtr, int numArgs){
		switch( id ){
			// Both ids read the url at +2 and the path at +3. download issues code 40 and sets the
			// context first, while downloadFile marks the task complete and issues code 94 without
			// touching context.
			case 170001: case 170006:{
				String url = args.f(javascriptStackFramePtr+2);
				String filePath = args.f(javascriptStackFramePtr+3);
				
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.setUrl(url);
				
				if (id == 170001) {
					// call runs first so that context is set before the command is issued.
					// notifyListener hands that context to the listener.
					call(downloadTask);
					ScriptBridge.processor.processCmd(null, (byte) 40,
							new Object[]{new String[]{url,filePath}, downloadTask});
				} else {
					downloadTask.setComplete(true);
					ScriptBridge.processor.processCmd(null, (byte) 94, 
							new Object[]{new String[]{url, filePath}, downloadTask});
				}
				args.a(javascriptStackFramePtr, downloadTask);
			}
			    break;
			case 170002:
				ScriptBridge.processor.processCmd(null, (byte) 15, null);
				break;
			case 170003:
				args.a(javascriptStackFramePtr, listener);
				break;
			case 170004:
				listener = (f)(args.e(javascriptStackFramePtr));
				break;
			case 170005:{			
				// Example: with one argument "" the path falls back to AppSettings.extraInfo and
				// incrementalArea stays null; with two, the second becomes incrementalArea. With
				// zero, both defaults remain.
				String filePath = AppSettings.extraInfo; //default value
				String incrementalArea = null;
				DownloadTask downloadTask = new DownloadTask();
				// The url is set to "" because the incremental command takes no url.
				downloadTask.setUrl("");
				downloadTask.setComplete(true);
				
				boolean mark = false;
				if (numArgs == 1) {
					mark = true;
				} else if (numArgs > 1) {
					mark = true;
					incrementalArea = args.f(javascriptStackFramePtr+3);
				}
				
				if (mark) {
					filePath = args.f(javascriptStackFramePtr+2);
					if (filePath == null || filePath.equals("")) {
						filePath = AppSettings.extraInfo;
					}
				}
				
				ScriptBridge.processor.processCmd(null, (byte) 92,
						new Object[]{new String[]{filePath, incrementalArea}, downloadTask});
				args.a(javascriptStackFramePtr, downloadTask);
				break;
			}
			case 170007:
				// deleteDownloadLog is registered with one argument, but none is read; code 109 is
				// sent with a null payload.
				ScriptBridge.processor.processCmd(null, (byte) 109, null);
				break;
			default:
				super.evalNative(id, args, javascriptStackFramePtr, numArgs);
		}
	}
	
	/**
	 * context comes from the last call with a non-null value and is null before that.
	 */
	public void notifyListener(Object isQueued) {
		if (listener != null) {
			b_2 calls = new b_2();
			calls.a(0, context);
			calls.a(1, context);
			calls.a(2, listener);
			// Slot 3 carries the value passed in; slots 0 and 1 both get context.
			calls.a(3, (Object)isQueued);
			listener.a(calls, 1, 1);
		}
	}

	@Override
	public Object call(Object success) {
		if (success != null) {
			context = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
			ScriptBridge.invoke(context, Application.getDownloader(), 7, success);
		}
		return null;
	}
	
	public String toString(){ return "[object Downloader]"; }
}
