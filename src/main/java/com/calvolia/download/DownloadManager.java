package com.calvolia.download;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.config.BaseManager;
import com.calvolia.config.CommandHandler;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.UiManager;
import com.calvolia.script.Application;
import com.calvolia.script.DownloadTask;
import com.calvolia.script.Downloader;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.File;
import java.util.Vector;

/**
 * The engine's download manager ("downloadmananger"): it keeps the downloads of the running app,
 * one at a time, in a queue that survives a restart (record store "&lt;appid&gt;_down"), and resumes
 * an unfinished one from where its file ends.
 */
public class DownloadManager extends BaseManager {
	private static DownloadManager instance;
	public final Queue queue = new Queue();
	private String appId;

	public DownloadManager(CommandHandler core) {
		super(core, "downloadmananger", 4);
		instance = this;
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	/** Unfinished downloads (waiting or running) and finished ones, oldest first. */
	public static class Queue {
		final Vector<DownloadRequest> pending = new Vector<DownloadRequest>();
		final Vector<DownloadRequest> done = new Vector<DownloadRequest>();

		/** Number of unfinished downloads. */
		public int getCount() {
			return pending.size();
		}

		public DownloadRequest findRequest(boolean finished, DownloadTask task) {
			for (DownloadRequest r : finished ? done : pending) {
				if (r.task == task) {
					return r;
				}
			}
			return null;
		}

		/**
		 * Takes a download out of the unfinished (isNew) or finished list, stopping it first;
		 * deleteFile also removes what was downloaded.
		 */
		public void removeRequest(boolean isNew, boolean deleteFile, DownloadRequest r) {
			r.stop(-3);
			(isNew ? pending : done).remove(r);
			if (deleteFile) {
				new File(r.filePath).delete();
			}
			save(r.appId);
			instance.startNext();
		}

		DownloadRequest find(Vector<DownloadRequest> list, String url) {
			for (DownloadRequest r : list) {
				if (StringUtils.isEqual(r.url, url)) {
					return r;
				}
			}
			return null;
		}
	}

	/**
	 * Queue checks for the transport: "isDownloading" (url) gives "true"/"false", "isDownloaded"
	 * (url) the finished download of that url or null, "deltask" and "deleteFile" (a download)
	 * drop it from the lists and delete its file.
	 */
	public Object invoke(String cmd, Object arg) {
		if ("isDownloading".equals(cmd)) {
			return String.valueOf(queue.find(queue.pending, (String) arg) != null);
		} else if ("isDownloaded".equals(cmd)) {
			return queue.find(queue.done, (String) arg);
		} else if ("deltask".equals(cmd) && arg instanceof DownloadRequest) {
			if (queue.pending.contains(arg))
				((DownloadRequest) arg).stop(-3);
			queue.done.remove(arg);
			queue.pending.remove(arg);
			save(((DownloadRequest) arg).appId);
			startNext();
		} else if ("deleteFile".equals(cmd) && arg instanceof DownloadRequest) {
			new File(((DownloadRequest) arg).filePath).delete();
		}
		return null;
	}

	/**
	 * Queues a download of url to filePath (a file name under the download folder when it is no
	 * path); a url already queued is not queued twice. Returns the queued download.
	 */
	public DownloadRequest add(String url, String filePath, DownloadTask task) {
		DownloadRequest r = queue.find(queue.pending, url);
		if (r != null) {
			return r;
		}
		if (StringUtils.isEmpty(filePath)) {
			String name = url.substring(url.lastIndexOf('/') + 1);
			filePath = name.indexOf('=') >= 0 ? name.substring(name.lastIndexOf('=') + 1) : name;
		}
		if (!filePath.startsWith("/")) {
			filePath = AppSettings.downloadPath + filePath;
		}
		r = new DownloadRequest(appId != null ? appId : AppSettings.extraInfo, url, filePath, task);
		queue.pending.addElement(r);
		save(r.appId);
		startNext();
		return r;
	}

	/** Removes the finished downloads and their records, keeping the files. */
	public void clearLog() {
		queue.done.removeAllElements();
		save(appId);
	}

	void startNext() {
		for (DownloadRequest r : queue.pending) {
			if (r.state == 1) {
				return;
			}
		}
		for (DownloadRequest r : queue.pending) {
			if (r.state == 0) {
				r.start();
				return;
			}
		}
	}

	void onFinished(DownloadRequest r) {
		if (r.state == 2) {
			queue.pending.remove(r);
			queue.done.addElement(r);
		}
		save(r.appId);
		startNext();
	}

	/** Pauses the running download of the app that stops; it goes on at the next start. */
	public void onAppEvent(String event, String stoppedAppId) {
		if ("stopapp".equals(event)) {
			for (DownloadRequest r : queue.pending) {
				if (r.state == 1 && StringUtils.isEqual(r.appId, stoppedAppId)) {
					r.stop(0);
				}
			}
		}
	}

	/** Loads the app's stored downloads and resumes the unfinished ones. */
	public void onAppStart(String startedAppId) {
		appId = startedAppId;
		queue.pending.removeAllElements();
		queue.done.removeAllElements();
		Object rs = RecordStore.openRecord(startedAppId + "_down", false);
		if (rs != null) {
			String[] records = RecordStore.readRecords(rs);
			RecordStore.close(rs);
			for (int i = 0; records != null && i < records.length; i++) {
				String[] f = StringUtils.split(records[i], "$3$");
				if (f == null || f.length < 4) {
					continue;
				}
				DownloadRequest r = new DownloadRequest(startedAppId, f[0], f[1], null);
				r.size = StringUtils.parseLong(f[2], -1);
				r.state = "2".equals(f[3]) ? 2 : 0;
				r.task.setFileSize(r.size);
				r.task.setDownloadedSize(r.getDone());
				r.task.setState(r.state);
				r.task.setComplete(r.state == 2);
				(r.state == 2 ? queue.done : queue.pending).addElement(r);
			}
		}
		startNext();
	}

	/** Writes the queue of an app: one record "url$3$path$3$size$3$state" per download. */
	static synchronized void save(String forAppId) {
		if (instance == null || forAppId == null) {
			return;
		}
		try {
			RecordStore.deleteRecordStore(forAppId + "_down");
			Object rs = RecordStore.openRecord(forAppId + "_down", true);
			Vector<DownloadRequest> all = new Vector<DownloadRequest>(instance.queue.done);
			all.addAll(instance.queue.pending);
			for (DownloadRequest r : all) {
				if (forAppId.equals(r.appId)) {
					RecordStore.addRecord(rs, r.url + "$3$" + r.filePath + "$3$" + r.size + "$3$" + (r.state == 2 ? 2 : 0));
				}
			}
			RecordStore.close(rs);
		} catch (Exception e) {
			MscLogger.logException("download save", e);
		}
	}

	/** Tells the script's Downloader listener that a task changed. */
	static void notifyScript(DownloadTask task) {
		Downloader d = Application.getDownloader();
		if (d != null) {
			d.call(task);
		}
	}

	/** Shows the downloads as a list page: file name, bytes done of size, state. */
	public void showList() {
		Object page = DomUtils.createElement(null, "msc");
		DomUtils.setAttribute(page, "id", "_downloadlist_");
		DomUtils.setAttribute(page, "type", "form");
		Object head = DomUtils.createElement(page, "head");
		DomUtils.addChild(page, head, 2);
		Object title = DomUtils.createElement(head, "title");
		DomUtils.addChild(title, Strings.helpTitle, 4);
		DomUtils.addChild(head, title, 2);
		Object body = DomUtils.createElement(page, "body");
		DomUtils.addChild(page, body, 2);
		Object list = DomUtils.createElement(body, "listbox");
		DomUtils.setAttribute(list, "dock", "fill");
		Vector<DownloadRequest> all = new Vector<DownloadRequest>(queue.pending);
		all.addAll(queue.done);
		for (DownloadRequest r : all) {
			Object item = DomUtils.createElement(list, "listitem");
			DomUtils.addChild(item, new File(r.filePath).getName() + "  " + r.getDone() + "/" + (r.size < 0 ? "?" : String.valueOf(r.size))
					+ "  " + (r.state == 2 ? "100%" : r.state == 1 ? "..." : String.valueOf(r.state)), 4);
			DomUtils.addChild(list, item, 2);
		}
		DomUtils.addChild(body, list, 2);
		UiManager.pushFrame(FrameManager.createFrame(page, "mod:downloadlist.xml", (byte) 2, null), "_blank");
	}
}
