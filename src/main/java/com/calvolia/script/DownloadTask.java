/*
 * Holds the state of one download for scripts, which can read its size, progress, state, url, path
 * and type, or call abort. The download code sets the fields through the setters. abort clears the
 * details and removes the matching request from the DownloadManager queue.
 */
package com.calvolia.script;

import com.calvolia.download.DownloadManager;
import com.calvolia.download.DownloadRequest;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class DownloadTask extends g {

	public static final g downloadTaskPrototype = new g(g.OBJECT_PROTOTYPE)
			.addNative("fileSize",       410001,       -1)
			.addNative("downloadedSize", 410002,       -1)
			.addNative("state",          410003,       -1)
			.addNative("url",            410004,       -1)
			.addNative("filePath",       410005,       -1)
			.addNative("fileType",       410006,       -1)
			.addNative("abort",          410007,        0);
	
	private long fileSize;
	private long downloadedSize;
	private int state;
	private boolean complete;
	private String url;
	private String filePath;
	private String fileType;
	
	public DownloadTask(){
		super(downloadTaskPrototype);
	}
	
	public void evalNative(int index, b_2 args, int l, int nargs){
		switch( index ){
			case 410001:
				args.a(l, fileSize);
				break;
			case 410002:
				args.a(l, downloadedSize);
				break;
			case 410003:
				args.a(l, state);
				break;
			case 410004:
				args.a(l, url);
				break;
			case 410005:
				args.a(l, filePath);
				break;
			case 410006:
				args.a(l, fileType);
				break;
			case 410007:
				abort();
				break;
			default:
				super.evalNative(index, args, l, nargs); 
		}
	}
	
	/**
	 * A null url, path or type is ignored, so the previous value stays.
	 */
	public void setUrl(String url) {
		if (url != null) {
			this.url = url;
		}
	}
	
	public String getUrl() {
        return this.url;
    }
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
	
	public void setFilePath(String filePath) {
		if (filePath != null) {
			this.filePath = filePath;
		}
	}
	
	public void setFileType(String fileType) {
		if (fileType != null) {
			this.fileType = fileType;
		}
	}
	
	public boolean isComplete() {
        return complete;
    }
	
	public void setComplete(boolean complete) {
        this.complete = complete;
    }
	
	/**
	 * Leaves state and complete untouched, so a script still sees the last state after an abort.
	 */
	private void reset() {
		this.fileSize = 0;
		this.downloadedSize = 0;
		this.url = null;
		this.filePath = null;
		this.fileType = null;
	}
	
	/**
	 * Does nothing when state is -3. State 2 makes isNew false; any other state keeps it true. The
	 * fields are cleared before the queue is searched, with !isNew as the lookup flag and isNew as
	 * the first removal flag.
	 */
	public void abort() {
		if(state == -3)
			return;
        boolean isNew = true;
		if (state == 2) {
			isNew = false;
		}
		reset();
		// When the manager has no queue, only the fields are reset.
		if(DownloadManager.getInstance().queue != null){
			DownloadRequest request = DownloadManager.getInstance().queue.findRequest(!isNew, this);
			if (request != null) {
				DownloadManager.getInstance().queue.removeRequest(isNew, false, request);
			}
		}
	}
	
	public String toString(){ return "[object DownloadTask]"; }
}
