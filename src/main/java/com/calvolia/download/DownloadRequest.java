package com.calvolia.download;

import com.calvolia.adapter.MscLogger;
import com.calvolia.net.NetManager;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.script.DownloadTask;
import com.calvolia.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One file download: it asks the server for the file segment by segment (a resumable request)
 * and appends what arrives to the file, so a broken download goes on from the file's length.
 * States as the script's DownloadTask shows them: 0 waiting, 1 downloading, 2 done, -1 failed,
 * -3 aborted.
 */
public class DownloadRequest implements ReceiveHandler, NetStateListener {
	public final String appId;
	public final String url;
	public final String filePath;
	public DownloadTask task;
	public long size = -1;
	public int state = 0;
	HttpRequest2 request;
	private OutputStream out;

	DownloadRequest(String appId, String url, String filePath, DownloadTask task) {
		this.appId = appId;
		this.url = url;
		this.filePath = filePath;
		this.task = task != null ? task : new DownloadTask();
		this.task.setUrl(url);
		this.task.setFilePath(filePath);
	}

	/** Bytes already in the file. */
	public long getDone() {
		return new File(filePath).length();
	}

	/**
	 * Sends the request for what is still missing to the app's server (the url is its action);
	 * a break is resumed by the transport from the bytes already received.
	 */
	void start() {
		long done = getDone();
		if (size > 0 && done >= size) {
			finish(2);
			return;
		}
		request = RequestFactory.createHttpRequest(appId);
		request.setUrl(url);
		request.noDownloadCheck = true;
		request.compressed = true;
		request.setRedirectCount(1);
		request.cacheControl = "no-cache";
		request.bytesReceived = done;
		request.offset = done;
		if (done > 0) {
			request.addParam("range", "bytes=" + done + "-" + (done + HttpRequest2.maxBufferSize - 1));
		}
		request.listener = this;
		request.responseHandler = this;
		setState(1);
		NetManager.getInstance().RequestNetCmd(request, appId);
	}

	/** Stops the transfer; the file keeps what arrived. */
	void stop(int newState) {
		if (request != null) {
			NetManager.cancelRequest(request, true);
			request = null;
		}
		closeFile();
		setState(newState);
	}

	public void processReceiveCmd(String[] names, String[] values, int commandLength, int status, HttpRequest2 req) {
		for (int i = 0; names != null && i < names.length; i++) {
			String name = names[i] == null ? "" : names[i].toLowerCase();
			if ("content-range".equals(name) && values[i].indexOf('/') > 0) {
				size = StringUtils.parseLong(values[i].substring(values[i].indexOf('/') + 1).trim(), size);
			} else if ("content-length".equals(name) && size < 0 && req.offset == 0) {
				size = StringUtils.parseLong(values[i].trim(), size);
			}
		}
		task.setFileSize(size);
		DownloadManager.save(appId);
	}

	public void processReceiveData(byte[] data, int length) throws Throwable {
		if (out == null) {
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file, true);
		}
		out.write(data, 0, length);
		out.flush();
		task.setDownloadedSize(getDone());
	}

	public void processReceiveOver(Object error) {
		closeFile();
		if (error != null) {
			return;
		}
		task.setDownloadedSize(getDone());
		finish(size < 0 || getDone() >= size ? 2 : -1);
	}

	/**
	 * Only a final failure ends the download here (2 error, 11 network lost, 12 send failed, 1 and
	 * 10 time-outs); the transport retries the other cases itself.
	 */
	public void netState(byte code, HttpRequest2 req) {
		if (state == 1 && (code == 2 || code == 11 || code == 12 || code == 1 || code == 10)) {
			MscLogger.log("download", "download failed:" + url + " state " + code);
			closeFile();
			finish(-1);
		}
	}

	private void finish(int newState) {
		request = null;
		if (newState == 2) {
			task.setComplete(true);
		}
		setState(newState);
		DownloadManager.getInstance().onFinished(this);
	}

	private void setState(int newState) {
		state = newState;
		task.setState(newState);
		DownloadManager.notifyScript(task);
	}

	private void closeFile() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out = null;
		}
	}
}
