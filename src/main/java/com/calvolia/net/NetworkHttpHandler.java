/*
 * Runs HTTP requests for the app by wrapping each queued request in an HttpWork that runs on its
 * own thread. Each work builds the URL, adds gzip, cookie, encoding and form headers, sends, maps
 * the status code, then streams the body to the request's listener, decrypting it, writing it to a
 * cache file or fetching it in byte ranges where needed. ALT requests instead keep the connection
 * open and read length-prefixed frames in a loop. Failures go through reSend, which stores the
 * request with a backoff time in the resend vector; the ReSendThread task, registered with
 * GestureDispatcher, feeds due requests back through addTask2List. Work threads, dispatcher tasks
 * and callers share questDataList (also the lock for queue changes), exeVector, the waiting
 * vectors, and flags such as waitReLogin, netWorking and the static poll settings.
 */
package com.calvolia.net;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.HttpHelper;
import com.calvolia.adapter.service.MessageNetworkHttp;
import com.calvolia.adapter.versionlevel.APNManager;
import java.util.zip.GZIPInputStream;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.config.MscCore;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.ContentView;
import com.calvolia.lcdui.ImageRequest;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Core;
import com.calvolia.net2.Disposable;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.script.CallbackHolder;
import com.calvolia.script.UploadTaskObject;
import com.calvolia.script.XMLHttpRequest;
import com.calvolia.script.Uploader;
import com.calvolia.security.AesCrypto;
import com.calvolia.security.RsaCipher;
import com.calvolia.settings.AppSettings;
import com.calvolia.upload.UploadManager;
import com.calvolia.upload.UploadResponseHandler;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;
import com.calvolia.util.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * init must run before requests are executed so that callback and the shared buffer exist;
 * connecteClose and dispose tear down queued work and the dispatcher tasks.
 */
public class NetworkHttpHandler extends NetWork {
	
	public static final String CONTENT_LENGTH = "Content-Length";
	
    /**
     * Static, so shared by every handler instance: set when a poll should be sent, and cleared by
     * PolSendThread once nextPolTime has passed.
     */
    protected static boolean needSendPol = false;
	/**
	 * Created lazily by reSend, gzipReSend or httpRequest and registered with GestureDispatcher to
	 * drain the waiting vectors below.
	 */
	ReSendThread reSendThread;
	/**
	 * HttpRequest2 objects waiting for their lastTime to pass; connecteClose sets it to null and
	 * reSend or gzipReSend recreate it.
	 */
	Vector resend = new Vector();
	/**
	 * Resumable downloads that used up their retries; ReSendThread requeues them only after
	 * resetWaitRequests restarts their interval.
	 */
	Vector wait = new Vector();
	/**
	 * Requests parked by httpRequest while a relogin is pending; ReSendThread requeues them once
	 * waitReLogin clears.
	 */
	Vector waitReloginRequset = new Vector();
	/**
	 * Requests parked by httpRequest while APNManager reports an APN change; ReSendThread requeues
	 * them when it ends.
	 */
	Vector waitApnChangeRequest = new Vector();
	/**
	 * Set by the first invalid-session response and cleared on later successes, errors and
	 * resetRequestDatas; while true, ReSendThread holds back resends and non-USR requests are
	 * parked.
	 */
	boolean waitReLogin = false;	

	private static final String TAG = "NetworkHttpHandler";
	/**
	 * True while an ALT long link is reading; reSend clears it and cancels the ALT request once
	 * its retries are used up.
	 */
	private static boolean LONG_LINK_ENABLE = false;
	private static final String HTTPURLHEAD = "http://";
	private static final String HTTPSURLHEAD = "https://";
	/**
	 * Earliest time for the next poll, set to now plus LopTime.
	 */
	private static long nextPolTime = 0;
	/**
	 * Poll delay in milliseconds: 60 000 ms.
	 */
	private static long LopTime = 60 * 1000;
	public PolSendThread mPolSendThread;
	public Core callback = null;
	private final static String COOKIES = "cookie";
	private static final String USER_AGENT = "User-Agent";
	private static final String TEMP1 = "application/x-www-form-urlencoded";
	private static final String TEMP2 = "MSC3.0";
	private static final String CHAR_ASK = "?";
	/**
	 * Start time of the most recent send, set in httpRequest.
	 */
	public static long runtime = 0;
	private static final String CONTENT_TYPE = "Content-Type";
	/**
	 * Status code handled together with 463, 803, 207 and 100 as an invalid session.
	 */
	private static final int INVALIDCOOK = 20403;
	/**
	 * Cleared by gzipReSend, after which this handler stops asking for gzip.
	 */
	private boolean useGZIP = true;
	/**
	 * Loop flag for the long-link reader; disposeLongLink clears it so the loop ends after its
	 * current frame.
	 */
	private boolean longLinkRunning = true;
	/**
	 * False after an invalid session or resetRequestDatas(false); ReSendThread does nothing while
	 * it is false.
	 */
	private boolean netWorking = true;
	/**
	 * The HttpWork holding the current ALT long link, kept so disposeLongLink can close it.
	 */
	HttpWork longLink = null;
	
	public boolean hasUrlHead(String url) {
		return url.indexOf("://")>0;
	}
	
	@Override
	public void init(Object o) {
		// The callback defaults to the MscCore instance; baos is created once with bufferSize and
		// kept across calls.
		if(callback==null)
			callback = MscCore.getInstance();
		if (baos == null)
			baos = new ByteArrayOutputStream(bufferSize);
	}

	@Override
	public void execSyncEvent(Object event) {
		// The work is marked as executing before its thread starts, so addTask2List and the cancel
		// methods can find it in exeVector and remove it.
		exeVector.addElement(event);
		HttpWork work = (HttpWork) event;

		MscLogger.logAtLevel(TAG, "network",
				"exeTask url:" + work.requestData.getUrl());

		work.processCmd();

	}

	@Override
	public void addTask2List(HttpRequest2 data) {
		synchronized (questDataList) {
			HttpWork works = null;

			MscLogger.logAtLevel(TAG, "network", "addTask url:" + data.getUrl());

			boolean findRequest = false;

			// A request that allows cookies cancels and removes every queued work whose request
			// also allows cookies, including an earlier work for this same request, so only the
			// new work built below stays queued.
			if (data.isAllowCookies()) {

				for (int i = questDataList.size() - 1; i >= 0; i--) {
					HttpWork work = questDataList.elementAt(i) != null ? (HttpWork) questDataList
							.elementAt(i) : null;
					if (work != null) {
						if (work.requestData != null) {

							if (work.requestData.equals(data))
								findRequest = true;
							if (work.requestData.isAllowCookies()) {
								work.requestData.stopRetries();
								GestureDispatcher.getInstance().unregister(
										work.requestData);
								work.cancelCurrentConection();
								questDataList.removeElementAt(i);
								exeVector.removeElement(work);
							}
						}
					}
				}
			} else {

				// Otherwise an existing work for an equal request is reused instead of queuing a
				// duplicate; the scan runs down to index 0, so the earliest match wins.
				for (int i = questDataList.size() - 1; i >= 0; i--) {
					if (questDataList.elementAt(i) != null) {
						HttpWork work = (HttpWork) questDataList.elementAt(i);

						if (work.requestData != null
								&& work.requestData.equals(data)) {
							works = work;
							findRequest = true;
						}

					}
				}

			}

			if (works == null)
				works = new HttpWork(data);
			
			// A request that was already queued, or a chunked one, is reset before it runs again.
			if(findRequest||data.chunked)
				data.reset();		

			if (questDataList != null && !questDataList.contains(works))
				questDataList.addElement(works);
			// Removing the work from exeVector marks it as not running, so a re-queued work can be
			// executed again; notifyAll wakes any thread waiting on questDataList.
			if (exeVector != null && exeVector.contains(works))
				exeVector.removeElement(works);
			questDataList.notifyAll();
		}
	}

	@Override
	public void cancelAll() {
		if (questDataList != null) {
			synchronized (questDataList) {
				// Each pass cancels the last element, which cancelRequest removes, so the loop
				// empties the list from the end using the size taken before any removal.
				for (int i = questDataList.size() - 1; i >= 0; i--) {
					HttpWork work = (HttpWork) questDataList.lastElement();

					cancelRequest(work);
				}
			}
		}
	}

	/**
	 * Cancels every queued work except the one for t, including works whose request is null;
	 * handleInvalidSession uses it to clear the queue around the failing request.
	 */
	public void cancelOthers(HttpRequest2 t) {

		if (questDataList != null) {
			synchronized (questDataList) {
				for (int i = questDataList.size() - 1; i >= 0; i--) {
					HttpWork work = (HttpWork) questDataList.elementAt(i);
					if (work.requestData == null || !work.requestData.equals(t)) {
						cancelRequest(work);
					}
				}
			}

		}

	}
	
	/**
	 * Unregisters the request, drops it from resend, removes the work from both lists and wakes
	 * one waiter, then aborts the connection and streams through cancelCurrentConection, which
	 * also clears the work's request.
	 */
	private void cancelRequest(HttpWork work) {
		GestureDispatcher.getInstance().unregister(work.requestData);
		if (resend != null) {
			resend.removeElement(work.requestData);
		}
		
		synchronized (questDataList) {
			questDataList.removeElement(work);
			exeVector.removeElement(work);
			questDataList.notify();
		}
		
		work.cancelCurrentConection();
	}
	
	@Override
	public void run() {
		
	}

	@Override
	public void connecteClose() {
		// Cancels every queued work, drops the resend vector and unregisters both dispatcher
		// tasks; reSend and gzipReSend rebuild the vector if requests arrive later.
		cancelAll();
		resend = null;
		if (reSendThread != null)
			GestureDispatcher.getInstance().unregister(reSendThread);
		if (mPolSendThread != null)
			GestureDispatcher.getInstance().unregister(mPolSendThread);

	}

	/**
	 * Used when the gzip stream cannot be opened: gzip is switched off for this handler and the
	 * request goes again one second later, unless it is already waiting.
	 */
	public synchronized void gzipReSend(HttpRequest2 data) {
		if (data != null) {
			useGZIP = false;
			if (resend == null)
				resend = new Vector();
			if (!resend.contains(data)) {
				if (reSendThread == null)
					reSendThread = new ReSendThread();
				data.lastTime = System.currentTimeMillis()
						+ (1 * 1000);
				resend.addElement(data);
				GestureDispatcher.getInstance().register(reSendThread);
			}
		}
	}

	/**
	 * Decides whether and when a failed request goes again, ignoring requests already in resend.
	 * The handler gets state 6 first, and mode 7 requests stop there. Most branches wait
	 * downloadTimeout seconds times 2^interval / 2, then add one to interval: with downloadTimeout
	 * 30, intervals 1, 2 and 3 wait 30 s, 60 s and 120 s.
	 */
	@Override
	public synchronized void reSend(HttpRequest2 data) {
		if (data != null) {
			if (resend == null)
				resend = new Vector();
			if (!resend.contains(data)) {
				if (data.responseHandler != null)
					data.responseHandler.netState((byte) 6, data);
				if (data.getMode() == 7)
					return;
				// Retries stop here; the request is sent again only when ReSendThread passes it to
				// addTask2List.
				data.stopRetries();
				// This branch covers requests that are not resumable downloads, meaning not
				// redirect count 1 and not a do=download URL that has a response and is not yet
				// oneShot; resumable downloads take the two branches at the end.
				if (data.getRedirectCount() != 1
						&& (data.response == null
								|| data.getUrl() == null
								|| !data.getUrl().endsWith("do=download") || data.oneShot)) {
					// ALT requests retry while interval is below getReconnectCount + 1; after that
					// an active long link is cancelled and polling takes over through a
					// PolSendThread, created only when none exists.
					if ("ALT".equals(data.getMethod())) {
						if (data.interval < getReconnectCount(data.getAppId())
								+ 1) {
							data.lastTime = System.currentTimeMillis()
									+ (AppSettings.downloadTimeout * 1000L * (1 << data.interval) / 2);
							data.interval += 1;
							resend.addElement(data);
							MscLogger
									.log(TAG, "resend add ALT request");
						} else {
							if (LONG_LINK_ENABLE) {
								LONG_LINK_ENABLE = false;
								cancelRequest(data, true);
							}

							if (mPolSendThread == null) {
								mPolSendThread = new PolSendThread();

								needSendPol = true;
								GestureDispatcher.getInstance().register(
										mPolSendThread);
							}
							MscLogger.log(TAG,
									"resend start POL request");

						}
					} else if (data.compressed) {
						data.cookieEnabled = true;
						if (data.interval >= getReconnectCount(data.getAppId())
								+ 1) {
							data.setMode((byte) 2);
							data.startTime = System.currentTimeMillis();
							data.stopRetries();
							GestureDispatcher.getInstance().unregister(
									data);
							if (data.listener != null)
								data.listener.processReceiveOver(null);
							data.responseHandler.netState((byte) 2, data);
							cancelRequest(data, true);
						} else {
							data.lastTime = System.currentTimeMillis()
									+ (AppSettings.downloadTimeout * 1000L * (1 << data.interval) / 2);
							data.interval += 1;
							data.setUseCache(true);
							if (!String.valueOf(data.bytesReceived).equals(
									"0")) {

								// Example: bytesReceived 1000, maxBufferSize 4096, offset 0 and
								// bytesSent 10000 give end 5095 and range bytes=1000-5095; with
								// bytesSent 3000 the end is capped at 2999.
								long end = ((data.bytesReceived + HttpRequest2.maxBufferSize
										+ data.offset) >= data.bytesSent) ? (data.bytesSent - 1)
										: (data.bytesReceived + HttpRequest2.maxBufferSize
												+ data.offset - 1);
								StringBuffer range = new StringBuffer();
								range.append("bytes=").append(
										data.bytesReceived).append('-').append(
										end);
								MscLogger.log(TAG, "file received:"
										+ range.toString());
								data.addParam("range", range.toString());
								data.retryable = false;
							}
							resend.addElement(data);
						}
					} else {
						// SUS requests send command 60 to the callback before the retry decision
						// below.
						if ("SUS".equals(data.getMethod())) {
							callback.processCmd(null, (byte) 60, data);
						}
						// Uploads use their own limit, getMaxPending + 1, and their own delay:
						// 15000 * 2^interval / 2 ms while interval is 3 or less (15 s, 30 s and 60
						// s for 1, 2 and 3), then a flat 60 s.
						if (data.getParent() instanceof Uploader && data.responseHandler instanceof UploadResponseHandler) {
							if (data.interval < UploadManager.getMaxPending()+1) {
								if (data.interval <=3) {
									data.lastTime = System.currentTimeMillis()
											+ (15000 * (1 << data.interval) / 2);
								}else {
									data.lastTime = System.currentTimeMillis()+60000;
								}
								data.interval += 1;
								resend.addElement(data);
							}else if (data.interval >= UploadManager.getMaxPending() + 1) {
								// Once the upload limit is reached, the request fails with mode 2,
								// and the owner is told -2.
								data.setUseCache(false);
								data.setMode((byte) 2);
								data.startTime = System.currentTimeMillis();
								data.stopRetries();
								GestureDispatcher.getInstance().unregister(
										data);
								// Assumes body is an Object[] whose first element is the upload
								// task. It is marked -2, and the same -2 goes to the owner through
								// call.
								if(((Object[])data.body)[0]!=null && ((Object[])data.body)[0] instanceof UploadTaskObject)
								((UploadTaskObject)((Object[])data.body)[0]).setState(-2);
								if (data.responseHandler != null){
									data.responseHandler
									.netState(data.getMode(), data);
								}
								
								data.getParent().call(new Object[]{String.valueOf(-2),((Object[])data.body)[0]});
							}

						} else if (data.isUseCache()
								&& data.interval < getReconnectCount(data.getAppId()) + 1) {
							data.lastTime = System.currentTimeMillis()
							+ (AppSettings.downloadTimeout * 1000L * (1 << data.interval) / 2);
							data.interval += 1;
							resend.addElement(data);
						}

					}
				} else if (data.interval >= getReconnectCount(data.getAppId()) + 1) {
					wait.addElement(data);
					data.responseHandler.netState((byte) 2, data);
				} else {
					data.lastTime = System.currentTimeMillis()
							+ (AppSettings.downloadTimeout * 1000L * (1 << data.interval) / 2);
					data.interval += 1;
					data.setUseCache(true);
					if (!String.valueOf(data.bytesReceived).equals("0")) {
						data.addParam("range", "bytes=" + data.bytesReceived);
						data.retryable = false;
						data.setRedirectCount(1);
					}
					resend.addElement(data);
				}
				// ReSendThread is created once and registered with GestureDispatcher after every
				// retry decision, so the queue keeps being drained.
				if (reSendThread == null) {
					reSendThread = new ReSendThread();
					MscLogger.log(TAG, "reSend init reSendThread");
				}
				GestureDispatcher.getInstance().register(reSendThread);

			}

		}
	}

	@Override
	public void cancelRequest(HttpRequest2 t, boolean killNetwork) {

		synchronized (questDataList) {
			// Scans from the end. Works whose request is already null are cancelled along the way.
			// The first work for t is cancelled, with its request disposed first when killNetwork
			// is true, and the scan stops.
			for (int i = questDataList.size() - 1; i >= 0; i--) {

				HttpWork work = (HttpWork) questDataList.elementAt(i);

				HttpRequest2 requestData = work.requestData;
				MscLogger.logAtLevel(TAG, "network",
						"cancelTask url:" + t.getUrl());

				if (requestData == null) {
					cancelRequest(work);
				}
				else if (requestData.equals(t)) {

					if (killNetwork) {
						requestData.dispose();
					}
					cancelRequest(work);
					break;
				}
			}
		}
	}

	/**
	 * Makes every resend and wait entry due at once (lastTime 0) and restarts its backoff at
	 * interval 1; wait entries then pass ReSendThread's check when getReconnectCount returns at
	 * least 1.
	 */
	public void resetWaitRequests() {
		if (resend != null) {
			for (int i = 0; i < resend.size(); i++) {
				HttpRequest2 data = (HttpRequest2) resend.elementAt(i);
				data.lastTime = 0;
				data.setUseCache(true);
				data.interval = 1;
			}
		}
		if (wait != null) {
			for (int i = 0; i < wait.size(); i++) {
				HttpRequest2 data = (HttpRequest2) wait.elementAt(i);
				data.lastTime = 0;
				data.setUseCache(true);
				data.interval = 1;
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		disposeLongLink();
		disposePolThread();

	}
	
	/**
	 * Unregisters the poll task and clears the poll flag; a later ALT failure or invalid session
	 * can create a new one.
	 */
	public void disposePolThread(){
		if (mPolSendThread != null){
			GestureDispatcher.getInstance().unregister(mPolSendThread);
			mPolSendThread = null;
			needSendPol = false;
		}
	}

	/**
	 * Stops the long-link loop, aborts its connection (which also clears that work's request) and
	 * drops the streams.
	 */
	public void disposeLongLink() {
		if (longLink != null) {
			longLinkRunning = false;
			longLink.destroyNetwork();
			longLink.is = null;
			longLink.os = null;
			longLink = null;
		}
	}

	@Override
	public void resetRequestDatas(boolean state) {
		MscLogger.log(TAG, "resetRequestDatas:" + state);
		netWorking = state;
		waitReLogin = false;
		if (netWorking){
			resetWaitRequests();
		}
		else {
			notifyNetErr();
		}

	}

	/**
	 * Resend entries get state 8 and wait entries state 2. Each is disposed and removed unless it
	 * is an ALT request or a resumable download, which stay queued. The loops run from the end so
	 * that removals do not skip entries.
	 */
	private void notifyNetErr() {
		if (resend != null) {
			for (int i = resend.size() - 1; i > -1; i--) {
				HttpRequest2 data = (HttpRequest2) resend.elementAt(i);
				if (data.responseHandler != null)
					data.responseHandler.netState((byte) 8,
							data);
				if (!"ALT".equals(data.getMethod())
						&& data.getRedirectCount() != 1
						&& (data.response == null
								|| data.getUrl() == null
								|| !data.getUrl().endsWith("do=download") || data.oneShot)) {
					data.dispose();
					resend.removeElement(data);
				}
			}
		}
		if (wait != null) {
			for (int i = wait.size() - 1; i > -1; i--) {
				HttpRequest2 data = (HttpRequest2) wait.elementAt(i);
				if (data.responseHandler != null)
					data.responseHandler.netState((byte) 2, data);
				if (!"ALT".equals(data.getMethod())
						&& data.getRedirectCount() != 1
						&& (data.response == null
								|| data.getUrl() == null
								|| !data.getUrl().endsWith("do=download") || data.oneShot)) {
					data.dispose();
					wait.removeElement(data);
				}
			}
		}

	}

	@Override
	public void setWaitLogin(boolean waitReLogin) {
		this.waitReLogin = waitReLogin;
	}

	/**
	 * Carries one request through send and receive on its own thread and reports progress to the
	 * request's responseHandler through the on* callbacks, which set the request mode. httpHandler
	 * is the connection handle from HttpHelper, and is and os are its streams. rc holds the status
	 * code, with 206 normalised to 200. wholeLength and receivedLength track ranged downloads
	 * across segment requests.
	 */
	public class HttpWork implements Disposable, IFTransferStateListener,
			Runnable {
		private int rc;
		private Object httpHandler = null;
		public HttpRequest2 requestData = null;
		MscApplication mMscApp = null;
		
		protected InputStream is = null;
		protected OutputStream os = null;
		long wholeLength = -1;
		long receivedLength = 0;
		boolean receDataError = false;

		HttpWork(HttpRequest2 requestData) {
			this.requestData = requestData;
			// mMscApp stays null when no app matches the appId; the code that uses it checks for
			// that.
			mMscApp = AppManager.findApp(this.requestData.getAppId());
		}

		/**
		 * Each run gets a fresh thread; the 100 ms sleep holds the caller briefly after the start.
		 */
		void processCmd() {
			try {
				new Thread(this).start();
				Thread.sleep(100);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the response headers into extraParams and request fields and settles the total
		 * length. It passes the headers to the listener once, reads the body through receiveData,
		 * then either finishes the request or asks for the next byte range.
		 */
		private void receiveDataDeal(HttpRequest2 task) throws Throwable {
			ArrayList headers = HttpHelper.getHeaders(httpHandler);

			// extraParams is cleared so that a new segment or retry keeps only this response's
			// headers.
			if (task.extraParams != null)
				task.extraParams.clear();
			else
				task.extraParams = new HashMap();

			int size = headers.size();
			String[] keys = new String[size];
			String[] values = new String[size];
			long datalen = 0;
			String acceptRanges = "";
			String contentType = "";
			boolean containsRange = false;
			for (int i = 0; i < size; i++) {
				String[] array = (String[]) headers.get(i);
				keys[i] = array[0];
				values[i] = array[1];
				if (keys[i] != null) {
					// Header names are matched case-insensitively by lowering both sides.
					if (keys[i].toLowerCase().equals(CONTENT_LENGTH.toLowerCase())) {
						datalen = StringUtils.parseInt(values[i], 0);
					} else if (keys[i].toLowerCase().equals("content-range")) {
						// Example: content-range bytes 0-4095/10000 sets wholeLength to 10000; a
						// value without '/' leaves it unchanged but still marks the response as
						// ranged.
						String range = values[i];
						int index = range.indexOf('/');
						if (index >= 0)
							wholeLength = StringUtils.parseInt(range.substring(index + 1),
									0);
						containsRange = true;
					} else if (keys[i].toLowerCase().equals("accept-ranges")) {
						acceptRanges = values[i];
					} else if (keys[i].toLowerCase().equals(
							CONTENT_TYPE.toLowerCase())) {
						contentType = values[i];
					} else if (keys[i].toLowerCase()
							.equals("cache-control")) {
						task.cacheControl = values[i];
					} else if (keys[i].toLowerCase().equals(
					"last-modified")) {
						System.out.println("last-modified:" + values[i]);
						task.expires = values[i];
					}
					else if (keys[i].toLowerCase().equals(
					"dhencode")) {
						System.out.println("dhencode:" + values[i]);
						// The dhencode header becomes encodeMode, which receiveData uses to choose
						// the decryption.
						task.encodeMode = values[i];
					}

					task.extraParams.put(keys[i], values[i]);

					StringBuffer buffer = new StringBuffer();
					buffer.append("http heads:").append(keys[i]).append(':')
							.append(values[i]);
					MscLogger.log("NetworkHttpHandler", buffer.toString());
				}
			}

			// Cached and flags 1 responses without a body get a unique file name, .png for image
			// content types and .xml otherwise; receiveData appends it to the cache directory.
			if ((task.isCacheable() || task.flags == 1) && task.body == null) {
				if (!StringUtils.isEmpty(contentType)
						&& contentType.startsWith("image/")) {
					task.body = task.createUniqueId(".png");
				} else {
					task.body = task.createUniqueId(".xml");
				}
			}

			// Unless the server sent Accept-Ranges: bytes, the total is this response's
			// Content-Length, replacing any content-range total; the -1 check covers responses
			// without content-range. bytesSent then holds the expected total.
			if (acceptRanges == null || !"bytes".equals(acceptRanges)) {
				wholeLength = datalen;
			}
			if (wholeLength == -1)
				wholeLength = datalen;
			
			task.bytesSent = wholeLength;


			ReceiveHandler listener;
			// Chunked requests get a listener from callback command 58 for this work; the others
			// use the request's own listener.
			if (task.chunked) {
				listener = (ReceiveHandler) NetworkHttpHandler.this.callback
						.processSrc((byte) 58, null,
								null, this, null);
			} else {
				listener = task.listener;
			}
			
			// active lets the headers reach the listener only once per request, so later range
			// segments do not repeat them; flags 1 requests never get them.
			if (requestData.active) {
				if(listener != null && requestData.flags != 1)
					listener.processReceiveCmd(keys, values, 0, rc, task);
				
				requestData.active = false;
			}
				
			
			// paused is set by cancelCurrentConection, so a request cancelled meanwhile stops
			// here.
			if(task.response != null && task.paused) {
				cancelRequest(this);
				return;
			}
			
			long timings = System.currentTimeMillis();
		
			boolean pause = false;
			// Redirect count 1 marks a resumed download: data is read only while bytesReceived is
			// below bytesSent; otherwise the request is already complete and is marked oneShot.
			if(task.getRedirectCount() == 1) {
				if(task.bytesReceived < task.bytesSent) {
					pause = receiveData(task, listener);
				} else {
					requestData.oneShot =  true;
				}
			} else {
				pause = receiveData(task, listener);
			}
			
			MscLogger.log("NetworkHttpHandler","time:"+(System.currentTimeMillis()-timings));
			receivedLength = requestData.bytesReceived - requestData.offset;
			
			// Without content-range, the body is finished after one read, except that a paused
			// request using the cache returns without finishing.
			if (containsRange == false) {
				if(pause && task.isUseCache())
					return;
				
				receiveDataOver(task, listener);
			} else {
				// Example: wholeLength 10000, offset 0, 4096 bytes received and maxBufferSize 4096
				// give end 8191 and range bytes=4096-8191, and the final end is capped at
				// wholeLength - 1. The streams are closed and the handle released before
				// httpRequest runs again on this same thread, so each segment is a new HTTP
				// request.
				if(receivedLength + requestData.offset >= wholeLength) {
					receiveDataOver(task, listener);
				} else { 
					// A paused ImageRequest also returns here, even when it does not use the
					// cache.
					if(pause && (task instanceof ImageRequest || task.isUseCache()))
						return;
					
					StringBuffer range = new StringBuffer();
					
					long end = ((receivedLength + HttpRequest2.maxBufferSize + requestData.offset) >= wholeLength) ? (wholeLength - 1)
							: (receivedLength + HttpRequest2.maxBufferSize + requestData.offset - 1);
					range.append("bytes=").append(requestData.bytesReceived)
							.append('-').append(end);
					task.addParam("range", range.toString());
					MscLogger.log("NetworkHttpHandler", "file received:"
							+ range.toString());
					MscLogger.log("NetworkHttpHandler",
							"send next segment:" + "whole size:"
									+ wholeLength + " this segment:"
									+ range.toString());
					StreamUtil.closeQuietly(is);
					StreamUtil.closeQuietly(os);
					is = null;
					os = null;
					dispose();
					httpRequest();
				}
			}
		}

		/**
		 * Finishes a request. A retry-enabled download with a response is marked oneShot the first
		 * time; a non-retry request is marked oneShot unconditionally. Then come mode 3, the
		 * listener's end and, for cached bodies, command 82. The work is removed from the queue
		 * unless the redirect count is 5.
		 */
		private void receiveDataOver(HttpRequest2 task, ReceiveHandler listener) {
			if(requestData.retryEnabled) {
				
				if (requestData.response != null 
						&& task.getUrl() != null 
						&& task.getUrl().endsWith("do=download")
						&& !requestData.oneShot) {
					requestData.oneShot = true;
				}
			} else {
				requestData.oneShot = true;
			}
			
			onCmdComplete(task);
			
			listener.processReceiveOver(null);

			if (task.isCacheable() || task.flags == 1) {
				if (NetworkHttpHandler.this.callback != null)
					NetworkHttpHandler.this.callback
							.processCmd(null, (byte) 82,
									task);
			}
			if(requestData.getRedirectCount() != 5)
				cancelRequest(this);
		}
		
		/**
		 * Streams the body through a bufferSize buffer, flushing to the listener and the cache
		 * file whenever the buffer fills and at end of stream. Returns false once the stream ends
		 * or the work was cancelled; returns true when reading stopped on an error or a resend, or
		 * when the request has no listener.
		 */
		public boolean receiveData(HttpRequest2 task, ReceiveHandler listener)
				throws Throwable {
			OutputStream cacheOS = null;
			Object cacheHandler = null;

			// Cached and flags 1 bodies go to a file named by task.body, under the directory from
			// callback command 82 or under DisplayConfig.resourceRoot. The file is opened to
			// append at its current size, so a resumed download continues it.
			if (task.isCacheable() || task.flags == 1) {
				try {
					NetworkHttpHandler.this.callback.processCmd(null,
							(byte) 83, task);
					String cacheDir = null;
					if (task.isCacheable()) {
						cacheDir = (String) NetworkHttpHandler.this.callback.processSrc(
								(byte) 82, null, null,
								this, null);
					} else if (task.flags == 1) {
						task.cacheControl = "prefetch";
						cacheDir = DisplayConfig.resourceRoot;
					}
					String filePath = cacheDir + (String) task.body;
					cacheHandler = FileUtil.open(filePath);
					if (!FileUtil.exists(cacheHandler))
						FileUtil.create(cacheHandler);
					cacheOS = FileUtil.openOutputStream(cacheHandler, true,
							FileUtil.fileSize(cacheHandler));
					// A private response keeps its Last-Modified value as expires, or the current
					// time formatted when that header is absent.
					if ("private".equals(task.cacheControl)) {
						task.expires = task.extraParams
								.get("Last-Modified");
						if (task.expires == null) {
							task.expires = StringUtils.formatTime(
									System.currentTimeMillis(),
									(byte) 4);
						}
					}
				} catch (IOException e) {
					MscLogger.log("NetworkHttpHandler",
							"create cacheObj" + e);
				}
			}
			byte[] totaldata = new byte[NetWork.bufferSize];
			int count = 0;
			if (task.listener != null) {
				// The loop runs as long as the request keeps a listener. Example with bufferSize
				// 4096: reads of 1500, 1500 and 1096 fill the buffer and flush 4096 bytes; if the
				// stream then ends after 1000 more, those 1000 are flushed at end of stream.
				while (task.listener != null) {
					if (totaldata == null) {
						totaldata = new byte[NetWork.bufferSize];
					}
					int read = 0;
					try {
						if (is == null || requestData == null) {
							MscLogger.log("NetworkHttpHandler","user cancel this request!!!!");
							return false;
						}
						read = is.read(totaldata, count, NetWork.bufferSize
								- count);
					} catch (IOException e1) {
						e1.printStackTrace();
						if (httpHandler != null) {
							if (task.isUseCache()) {
								if (task.isCacheable()) {
									try {
										cacheOS.close();
										FileUtil.delete(cacheHandler);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								reSend(task);
							} else {
								MscLogger.log("NetworkHttpHandler",
										"receive data OnCmdError..");
								if(requestData.flags == 1) return true;
								
								MscLogger.log("NetworkHttpHandler", "receiveData IOException");
								onCmdError(task); 
							}
							return true;
						}
						read = 0;
					}
					// End of stream: the bytes still in the buffer are counted, passed on and
					// cached before the loop ends.
					if (read < 0) {
						if (count > 0) {
							task.bytesReceived = task.bytesReceived + count;
							
							if(requestData.flags != 1) {
								try {
									// encodeMode "1" decrypts with AES and "2" with RSA, only the
									// count bytes read. The listener (and the cache) get the
									// decrypted length.
									if(requestData.encodeMode.equals("1")) {
                                    	totaldata = AesCrypto.decryptBytes(java.util.Arrays.copyOf(totaldata, count), StringUtils.getSecretKey(), "utf-8");
                                    	count = totaldata.length;
                                    	listener.processReceiveData(totaldata, totaldata.length);
                                	} else if (requestData.encodeMode.equals("2")) {
                                		totaldata = new RsaCipher(2, 1024).decryptFromHex(java.util.Arrays.copyOf(totaldata, count), "utf-8");
                                		count = totaldata.length;
                                		listener.processReceiveData(totaldata, totaldata.length);
                                	} else {
            							listener.processReceiveData(totaldata, count);
                                	}
								} catch (Throwable t) {
									t.printStackTrace();
									receDataError = true;
									return true;
								}
							}
							
							if (task.isCacheable() || task.flags == 1) {
								try {
									cacheOS.write(totaldata, 0, count);
								} catch (IOException e) {
									receDataError = true;
									e.printStackTrace();
									return true;
								}
							}
						}
						break;
					} else {
						count = count + read;
						if (count == totaldata.length) {
							// A full buffer is added to bytesReceived before decryption, so
							// bytesReceived counts bytes on the wire while count becomes the
							// decrypted length.
							task.bytesReceived = task.bytesReceived + count;
							
							if(requestData.flags != 1) {
								try {
									// The same decryption choice as at end of stream, applied to
									// the whole full buffer.
									if(requestData.encodeMode.equals("1")) {
										totaldata = AesCrypto.decryptBytes(totaldata, StringUtils.getSecretKey(), "utf-8");
										count = totaldata.length;
										listener.processReceiveData(totaldata, totaldata.length);
									} else if (requestData.encodeMode.equals("2")) {
										totaldata = new RsaCipher(2, 1024).decryptFromHex(totaldata, "utf-8");
										count = totaldata.length;
										listener.processReceiveData(totaldata, totaldata.length);
									} else {
										listener.processReceiveData(totaldata, count);
									}

								} catch (Throwable t) {
									receDataError = true;
									t.printStackTrace();
									return true;
								}
							}
							
							if (task.isCacheable() || task.flags == 1) {
								try {
									cacheOS.write(totaldata, 0, count);
								} catch (IOException e) {
									receDataError = true;
									e.printStackTrace();
									return true;
								}

							}
							// The buffer is dropped rather than reused because decryption may have
							// replaced it with an array of another length; the top of the loop
							// allocates a fresh bufferSize buffer.
							count = 0;
							totaldata = null;
						}
						
						// Called after every read, so startTime keeps moving while data arrives.
						onReceiveData(task);
					}
				}
				if (task.isCacheable() || task.flags == 1){
					try {
						cacheOS.close();
						FileUtil.close(cacheHandler);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return false;
			} else {
				MscLogger.log("NetworkHttpHandler","request rece is null!!!!");
				return true;
			}
		}

		/**
		 * Offline requests fail here, and requests made during a relogin or an APN change are
		 * parked; the rest have their host and path split and go to sendAndReceive.
		 */
		private void httpRequest() {
			String methodMainUrl = null;
			// Without network, only redirect counts 1 and 5 still try; the others fail with mode
			// 11 and are cancelled.
			if (!MscMain.networkAvailable&&requestData!=null && requestData.getRedirectCount() != 1
					&& requestData.getRedirectCount() != 5) {
				requestData.failed = true;
				onNetWorkError(requestData);
				cancelRequest(requestData, true);
			} else {
				try {

					if (requestData == null) {
						MscLogger.log("NetworkHttpHandler",
								"requestData is null!!");
						UiManager.getInstance().primaryPanel.refreshContent();
					} else if (waitReLogin
							&& !"USR".equals(requestData.getMethod())
							&& !waitReloginRequset.contains(requestData)) {
						requestData.stopRetries();
						waitReloginRequset.addElement(requestData);
						MscLogger.log("NetworkHttpHandler",
								"requestData is null!!!");
						UiManager.getInstance().primaryPanel.refreshContent();
						onCmdComplete(requestData);
					} else {
						APNManager manager = APNManager.getInstance();
						// While the APN changes, the request is parked and reported complete; the
						// resend task is created and registered here if none exists, so that it
						// can release the request later.
						if (manager != null && manager.apnChanging) {
							if(reSendThread==null){
								reSendThread = new ReSendThread();
								GestureDispatcher.getInstance().register(reSendThread);
								MscLogger.log("NetworkHttpHandler", "httpRequest init reSendThread");
							}
							if (!waitApnChangeRequest.contains(requestData)) {
								requestData.stopRetries();
								waitApnChangeRequest.addElement(requestData);
								MscLogger.log("NetworkHttpHandler", "APN changing requestData waitting");
								onCmdComplete(requestData);
								return;
							}
						}
						runtime = System.currentTimeMillis();
						String url = requestData.getHost();
						if (requestData == null) {
							MscLogger.log("NetworkHttpHandler",
									"requestData is null!!!!!!");
							UiManager.getInstance().primaryPanel.refreshContent();
						} else {
							// The scheme is stripped (7 or 8 characters) and recorded in
							// ContentView.useHttps.
							if (url != null && url.startsWith(HTTPURLHEAD)) {
								url = url.substring(7);
								ContentView.useHttps = false;
							} else if (url != null && url.startsWith(HTTPSURLHEAD)) {
								ContentView.useHttps = true;
								url = url.substring(8);
							}
							int index = 0;
							if (url != null && !"".equals(url)) {
								index = url.indexOf("/");
							}

							String methodSubUrl = null;
							if (url != null){
								methodSubUrl = url.substring(index + 1);
							}
							if (index < url.length() && index >= 0) {
								methodMainUrl = url.substring(0, index);
							}
							MscLogger.log("NetworkHttpHandler", "mainUrl="
									+ methodMainUrl + ";" + "subUrl="
									+ methodSubUrl);
							// GET parameters follow a '?', which is added only when the path does
							// not already end with one.
							if ("HTTP_GET"
									.equals(requestData.getRequestType())) {
								if (methodSubUrl != null && !methodSubUrl.endsWith(CHAR_ASK)) {
									methodSubUrl += CHAR_ASK;
								}
								methodSubUrl += Util.getGetModeContent(requestData);
							}

							// onCmdSend registers the request with GestureDispatcher and sets mode
							// 0 before the connection is made.
							onCmdSend(requestData);
							sendAndReceive(methodMainUrl, methodSubUrl, requestData
									.getTimeout());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					
					if (requestData != null) {
						requestData.failed = true;
					}
					MscLogger.logException("NetworkHttpHandler", e);
					MscLogger.log("NetworkHttpHandler", "httpWorks:"
							+ e.getMessage());
				}
			}
		}
		
		/**
		 * Synchronized on the work, so two runs of the same work do not overlap.
		 */
		@Override
		public synchronized void run() {
			MscLogger.log("NetworkHttpHandler", "start link ...");
			httpRequest();
			// receDataError belongs to this work, so only this work's request is failed by it.
			if (receDataError) {
				receDataError = false;
				onCmdError(requestData);
				if (requestData != null) {
					cancelRequest(requestData, true);
					requestData = null;
				}
			}
		}

		/**
		 * Checks the cache entry from callback command 83, a string split on $3$ into file name,
		 * cache-control and a third field. Returns true when there is no entry, or when the file
		 * exists and has not expired. Returns false when the file is missing, a prefetch entry is
		 * checked without flags 2, max-age has passed or parsing fails.
		 */
		private boolean isCacheValid() {
			Object obj = NetworkHttpHandler.this.callback.processSrc(
					(byte) 83, requestData, null, this,
					null);

			if (obj != null) {
				try {
					String[] temp = StringUtils.split((String) obj,
							"$3$");
					
					String cacheDir = null;
					
					if("prefetch".equals(temp[1])) {
						if(requestData.flags != 2) return false;
						cacheDir = DisplayConfig.resourceRoot;
					} else {
						cacheDir = (String) NetworkHttpHandler.this.callback.processSrc(
								(byte) 82, null, null,
								this, null);
					}
					
					String filePath = cacheDir + temp[0];

					requestData.cacheControl = temp[1];
					if (requestData.cacheControl.toLowerCase().startsWith(
							"max-age")) {
						requestData.expires = temp[2];
					}
					if (!FileUtil.exists(filePath)) {
						return false;
					}
					if (requestData.isCacheable()
							&& requestData.cacheControl.toLowerCase()
									.startsWith("max-age")) {
						// Example: a third field of 60 gives 60 000 ms; a file name starting
						// 100000- checked at 170000 ms is 70 000 ms old, so the file is deleted
						// and the entry is invalid.
						int gracePeriodMS = 1000 * StringUtils.parseInt(
								(String) temp[2], 0);
						long currentTime = System.currentTimeMillis();
						String timeStamp = temp[0].substring(0, temp[0]
								.indexOf('-'));
						long lastModified = Long.parseLong(timeStamp);
						if (gracePeriodMS <= currentTime - lastModified) {
							MscLogger.log("NetworkHttpHandler",
									"cache max age =" + temp[2] + " invalid");
							FileUtil.delete(filePath);
							return false;
						} else {
							MscLogger.log("NetworkHttpHandler", "after "
									+ ((gracePeriodMS - currentTime + lastModified) / 1000)
									+ "s invalid");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MscLogger.log("NetworkHttpHandler", "isCacheValid"
							+ e);
					return false;
				}
			}
			return true;
		}

		/**
		 * Creates the connection, answers from the cache when possible, sets headers, sends, and
		 * maps the status code. It then reads the body, as a long link for ALT or through
		 * receiveDataDeal otherwise. Every exit passes through the finally block, which closes the
		 * streams.
		 */
		private void sendAndReceive(String methodMainUrl, String methodSubUrl,
				int timeout) {
			// set when the connection must be torn down once the streams are closed
			boolean destoryHttp = false;
			try {
				try {
					MscLogger.log("NetworkHttpHandler", "CreateNetwork start");
					requestData.failed = false;
					httpHandler = HttpHelper.createRequest(methodMainUrl,
							methodSubUrl, timeout);
					if (httpHandler == null) {
						MscLogger.log("NetworkHttpHandler",
								"CreateNetwork OnCmdError..");
						onCmdError(requestData);
						return;
					}

					Object obj = NetworkHttpHandler.this.callback.processSrc(
							(byte) 83, requestData, null,
							this, null);

					// A valid private entry is revalidated with If-Modified-Since set to its
					// stored time; another valid entry is served from the file by useCache, and
					// the work is cancelled without sending. An invalid entry is passed to
					// callback command 83.
					if (requestData.isCacheable() || obj != null) {
						if (isCacheValid())
						{
							String[] temp = StringUtils.split((String) obj,
									"$3$");
							if (temp != null) {
								if ("private".equals(temp[1]))
								{
									requestData.cacheControl = temp[1];
									if (obj != null) {
										String timestamp = temp[2];
										HttpHelper.addHeader(httpHandler,
												"If-Modified-Since",
												timestamp);
									}
								} else if (useCache()) {
									cancelRequest(this);
									return;
								}
							}
						} else {
							NetworkHttpHandler.this.callback.processCmd(null,
									(byte) 83,
									requestData);
						}
					}

					MscLogger.log("NetworkHttpHandler", "CreateNetwork end");

					String boundary;
					// isAborted selects a multipart body with a fresh boundary, which
					// sendPostModeContent also receives; with maxRetries 0, no Content-Type header
					// is sent in either case.
					if (requestData.isAborted()) {
						boundary = Util.getBoundry();
						if (requestData.maxRetries != 0) {
							HttpHelper.addHeader(httpHandler,
									CONTENT_TYPE,
									"multipart/form-data;boundary="
											+ boundary);
						}

					} else {
						if (requestData.maxRetries != 0) {
							HttpHelper.addHeader(httpHandler,
									CONTENT_TYPE, TEMP1);
						}
						boundary = null;
					}

					// gzip is requested unless it was switched off by gzipReSend, the request is
					// ALT or POL, or the device is one of the listed models.
					if (useGZIP
							&& !StringUtils.isEqual("ALT", requestData
									.getMethod())
							&& !StringUtils.isEqual("POL", requestData
									.getMethod())
							&& !StringUtils.isEqual(PlatformInfo.androidModel, "HTC T328w")
							&& !StringUtils.isEqual(PlatformInfo.androidModel, "HTC T528w")
							&& !StringUtils.isEqual(PlatformInfo.androidModel, "HTC oneX")) {
						HttpHelper.addHeader(httpHandler, "Accept-Encoding",
								"gzip");
					}
					HttpHelper.addHeader(httpHandler, USER_AGENT, TEMP2);
					// The stored cookie for the app is sent; without one, the request gets a
					// nocookie parameter instead.
					String sessionID = NetworkHttpHandler.this.getCookie(requestData
							.getAppId());
					if (!StringUtils.isEmpty((Object) sessionID)) {
						MscLogger.logAtLevel("NetworkHttpHandler", "cookie",
								"MySession present");
						HttpHelper.addHeader(httpHandler, COOKIES, sessionID);
					} else {
						MscLogger.logAtLevel("NetworkHttpHandler", "cookie",
								"no cookie");
						requestData.addParam("nocookie", Boolean
								.valueOf(true));
					}

					// formParams entries are sent as request headers.
					if (requestData.formParams != null) {
						for (Map.Entry<String, String> me : requestData.formParams.entrySet()) {
							HttpHelper.addHeader(httpHandler, me.getKey(),
									me.getValue());
						}
					}
					long mPostStartTime = System.currentTimeMillis();
					if ("HTTP_GET".equals(requestData.getRequestType())) {
						HttpHelper.setMethod(httpHandler, "GET");
					} else if ("HTTP_POST".equals(requestData.getRequestType())) {
						HttpHelper.setMethod(httpHandler, "POST");
					}

					if ("ALT".equals(requestData
							.getMethod())) {
						HttpHelper.addHeader(httpHandler, "Connection",
								"keep-alive");
					}

					// The current app's dheEncode of 1 or 2 adds a dhencode header and stores the
					// mode in rangeStart; rangeStart also adds the header when the app sets none,
					// for example after an earlier attempt took it from the URL.
					if (AppManager.currentApp != null) {
						String dheEencode = AppManager.currentApp.dheEncode;
						
						if(dheEencode.equals("1")) {
							HttpHelper.addHeader(httpHandler, "dhencode", "1");
							requestData.rangeStart = "1";
						} else if (dheEencode.equals("2")) {
							HttpHelper.addHeader(httpHandler, "dhencode", "2");
							requestData.rangeStart = "2";
						}
					}
					
					if(requestData.rangeStart.equals("1"))
					{
						HttpHelper.addHeader(httpHandler, "dhencode", "1");
					} else if (requestData.rangeStart.equals("2"))
					{
						HttpHelper.addHeader(httpHandler, "dhencode", "2");
					}
					
					// A dhencode URL parameter is moved into a header: a?x=1&dhencode=2 becomes
					// a?x=1 with header dhencode 2. Only the &-prefixed form is removed from the
					// URL.
					String url = requestData.getUrl();
					if (url.contains("dhencode=1")) {
						url = url.replace("&dhencode=1", "");
						requestData.setUrl(url);
						HttpHelper.addHeader(httpHandler, "dhencode", "1");
						requestData.rangeStart = "1";
					} else if (url.contains("dhencode=2")) {
						url = url.replace("&dhencode=2", "");
						requestData.setUrl(url);
						HttpHelper.addHeader(httpHandler, "dhencode", "2");
						requestData.rangeStart = "2";
					}

					// A refused send retries through reSend while the request uses the cache and
					// is under the reconnect limit; otherwise it fails and is removed.
					try {
						boolean flag = HttpHelper.send(httpHandler);

						if ("ALT"
								.equals(requestData.getMethod())) {
							HttpHelper.setSocketTimeout(httpHandler);
						}
						if (!flag) {
							if (requestData != null && requestData.isUseCache()
									&& requestData.interval < NetworkHttpHandler.this.getReconnectCount(requestData.getAppId()) + 1
							) {
								reSend(requestData);
							} else {
								onCmdError(requestData);
								cancelRequest(this);
							}
							return;
						}

					} catch (Exception ce) {
						ce.printStackTrace();
						if (requestData != null && requestData.isUseCache()
								&& requestData.interval < NetworkHttpHandler.this.getReconnectCount(requestData.getAppId()) + 1
						) {
							destoryHttp = true;
							reSend(requestData);
						} else {
							onCmdError(requestData);
						}
						return;
					}

					try {
						// The body is written after send, then the status code is read; an
						// XMLHttpRequest listener receives that code.
						os = HttpHelper.getOutputStream(httpHandler);
						Util
								.sendPostModeContent(httpHandler, requestData, os,
										boundary);
						rc = HttpHelper.getStatusCode2(httpHandler);
						if (requestData.listener instanceof XMLHttpRequest)
							((XMLHttpRequest) requestData.listener).setStatus(rc);
						MscLogger.log("NetworkHttpHandler", "CertificateException:"
								+ requestData.isAsync());
						MscLogger.log("NetworkHttpHandler", "connect usetime:"
								+ (System.currentTimeMillis() - mPostStartTime));
						MscLogger.log("NetworkHttpHandler", "ResponseCode:" + rc);
						if (requestData.isAsync()) {
							waitReLogin = false;
							onCmdError(requestData);
							return;
						} else if (rc == INVALIDCOOK || rc == 463 || rc == 803 || rc == 207 || rc == 100) {
							if (mMscApp != null)
								mMscApp.started = true;

							handleInvalidSession();
							return;
						} else if (rc == -1 || rc == 464 || rc == 404 || rc == 403
								|| rc == 401) {
							waitReLogin = false;
							onCmdError(requestData);
							if (requestData.getMethod() == "ALT" && mMscApp != null) {
								MscLogger.log("NetworkHttpHandler",
										"sendAndReceiver ALT resposeCode 464");
								mMscApp.homeRequestSent = false;
							}
							return;
						} else if (rc == 500 || rc == 502) {
							waitReLogin = false;
							onCmdError(requestData);
							return;
						} else if (rc == 206 || rc == 200) {
							if (mMscApp != null && mMscApp.started && !"ALT".equals(requestData.getMethod())
									&& !"POL".equals(requestData.getMethod()))
								mMscApp.started = false;
							rc = 200;
							netWorking = true;
							MscLogger.log("NetworkHttpHandler", "continue send!!!");
						}
					} catch (Throwable t) {
						t.printStackTrace();
						
						if(t.toString().equalsIgnoreCase("java.net.SocketTimeoutException")) {
							if (NetWork.isTimeoutRelogin())
								callback.processCmd(null,
										(byte) 17,
										requestData);
						}
						
						if (requestData != null) {
							MscLogger.logAtLevel("NetworkHttpHandler", "network",
									"request url:" + requestData.getUrl());
						}
						if (requestData != null) {
							requestData.failed = true;
						}
						waitReLogin = false;
						if (HttpHelper.isRetryableError(t)) {
							return;
						}
						// When the app enables it, a non-unknown-host error on QRY, USR or a
						// cookie request fails with mode 12, is cancelled, drops this connection
						// and fires callback event 1.
						if (!HttpHelper.isUnknownHostError(t) && (AppManager.currentApp != null
								? AppManager.currentApp.dealSendErrorEnabled : false)) {
							boolean b = requestData.isAllowCookies();
							String method = requestData.getMethod();
							if (("QRY".equals(method)) || ("USR".equals(method)) || b) {
								MscLogger.log("network", method + " waiting " + b
								+ " isUnknownHostException ");
							
								onCmdSendError(requestData);
								cancelRequest(requestData, true);
								destroyNetwork();
								CallbackHolder.getInstance().fireEvent(1);
								return;
							}
						}
						if (requestData != null
								&& ("ALT").equals(requestData.getMethod())) {
							reSend(requestData);
							return;
						}
						// A failed poll is retried after LopTime when timeout relogin is on;
						// otherwise it is cancelled and the poll task is dropped.
						if (requestData != null
								&& ("POL").equals(requestData.getMethod())) {
							GestureDispatcher.getInstance().unregister(
									requestData);
							if (NetWork.isTimeoutRelogin()) {
								needSendPol = true;
								
								nextPolTime = System.currentTimeMillis()
										+ LopTime;
								return;
							}
							cancelRequest(requestData, true);
							mPolSendThread = null;
							needSendPol = false;
							return;
						}
						// A request that is not a resumable download retries when it uses the
						// cache and is under the limit, or when it is an upload. Otherwise it
						// reports timeout mode 10 or 1, or an error, and is cancelled. Resumable
						// downloads go to reSend.
						if (requestData.getRedirectCount() != 1
								&& (requestData.response == null
										|| requestData.getUrl() == null
										|| !requestData.getUrl().endsWith("do=download") || requestData.oneShot)) {
							if (requestData != null
									&& requestData.isUseCache() && (
									(requestData.interval < NetworkHttpHandler.this.getReconnectCount(requestData.getAppId()) + 1)
									|| (requestData.getParent() instanceof Uploader &&
											requestData.responseHandler instanceof UploadResponseHandler)
									)) {
								reSend(requestData);
								return;
							}
							if(HttpHelper.isOperationTimeoutError(t)) 
								onCmdTimeOut(requestData, (byte) 10);
							else if(HttpHelper.isTimeoutError(t))
								onCmdTimeOut(requestData, (byte) 1);
							else {
								MscLogger.log("NetworkHttpHandler",
										"send and receiver error");
								onCmdError(requestData);
							}
							cancelRequest(requestData, true);
							if(os != null) 
							{
								os.close();
							}
							os = null;
							return;
						}
						reSend(requestData);
						return;
					}

					// A successful response restarts the backoff for the next failure.
					requestData.interval = 1;
					// A Login-Success header of true, in any case, is passed to setCookie together
					// with the Set-Cookie headers for this app.
					String tmp = HttpHelper.getHeader(httpHandler, "Login-Success");
					boolean l = StringUtils.equalsIgnoreCase(tmp, "true");
					setCookie(requestData.getAppId(), HttpHelper
							.getSetCookieHeaders(httpHandler), l);
					String gzip;
					if (httpHandler != null) {
						gzip = HttpHelper.getHeader(httpHandler, "content-encoding");
					} else {
						gzip = null;
					}
					// GZIPInputStream reads the gzip header when it is built, so a body that is
					// not gzip fails here, and gzipReSend sends the request again without gzip.
					try {
						if (gzip != null && "gzip".equals(gzip.toLowerCase())) {
							MscLogger.log("NetworkHttpHandler",
									"gzip");
							is = new GZIPInputStream(
									HttpHelper
											.getInputStream(httpHandler));
						} else {
							is = HttpHelper
									.getInputStream(httpHandler);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						gzipReSend(requestData);
						MscLogger.log("NetworkHttpHandler",
								"nonsupport gzip");
						return;
					}
					// A 304 for a private entry is served from the cache file, or resent if that
					// fails.
					if ("private".equals(requestData.cacheControl)
							&& rc == 304) {
						if (useCache()) {
							cancelRequest(this);
						} else {
							reSend(requestData);
						}
						return;
					}
					if (is == null) {
						requestData.listener
								.processReceiveOver(null);
						return;
					}
					MscLogger.log("NetworkHttpHandler",
							"data length:" + is.available());
					// Redirect count 2 schedules a poll LopTime from now; redirect count 3 ends
					// the work without reading the body.
					if(requestData.getRedirectCount() == 2 )
					{
						needSendPol = true;         
						nextPolTime = System
								.currentTimeMillis()
								+ LopTime;
					}
					if (requestData.getRedirectCount() == 3) {
						cancelRequest(this);
						return;
					}
					// An ALT response keeps the connection open and reads frames until it fails;
					// longLink records this work unless maxRetries is 2.
					if ("ALT"
							.equals(requestData.getMethod())) {
						if (requestData.maxRetries != 2 && mMscApp != null) {
							mMscApp.homeRequestSent = true;
							longLink = this;
						}
						receiveDataDealByLongLink(requestData);
						onCmdComplete(requestData);
						return;
					}
					receiveDataDeal(requestData);
					MscLogger.log("NetworkHttpHandler",
							"send and receive time:"
									+ (System
											.currentTimeMillis() - mPostStartTime));
				} catch (OutOfMemoryError e) {
					MscLogger.logException("NetworkHttpHandler", e);
					if (requestData != null)
						requestData.failed = true;
					onCmdError(requestData);
				} catch (Throwable e) {
					e.printStackTrace();
					MscLogger.logException("NetworkHttpHandler", e);
					if (requestData != null) {
						requestData.failed = true;
						onCmdError(requestData);
					}
				}
			} finally {
				// Runs on every path: both streams are closed, and the connection is aborted only
				// when a send exception queued a retry.
				if (is != null) {
					try {
						is.close();
						is = null;
					} catch (Exception ex) {
						ex.getMessage();
					}
				}
				if (os != null) {
					try {
						os.close();
						os = null;
					} catch (Exception ex) {
						ex.getMessage();
					}
				}
				if (destoryHttp) {
					destroyNetwork();
				}
			}
		}
	
		/**
		 * Replays a stored response to the listener instead of sending; skipped when maxRetries is
		 * 1 or cache-control is fresh. The entry's fourth field holds stored headers as pairs
		 * split by $4$, with key and value split by $5$: k1$5$v1$4$k2$5$v2 gives two headers, and
		 * a part without exactly two pieces is skipped. Returns true after a replay, or at once
		 * for flags 1.
		 */
		private boolean useCache() {
			boolean useCache = false;
			if (requestData.maxRetries != 1
					&& !requestData.cacheControl.equals("fresh")) {
				Object obj = NetworkHttpHandler.this.callback.processSrc(
						(byte) 83, requestData, null,
						this, null);
				if (obj != null) {
					try {
						String[] temp = StringUtils.split((String) obj,
								"$3$");
						
						String filePath = null;
						
						if("prefetch".equals(temp[1])) {
							if(requestData.flags != 2) return false;
							filePath = DisplayConfig.resourceRoot;
						} else {
							filePath = (String) NetworkHttpHandler.this.callback.processSrc(
									(byte) 82, null, null,
									this, null);
						}
						
						filePath = filePath + temp[0];
						
						requestData.body = temp[0];
						
						requestData.expires = temp[2];
						
						if (!FileUtil.exists(filePath)) {
							return false;
						}
						
						String[] keys, values;

						if (requestData.extraParams != null)
							requestData.extraParams.clear();
						else
							requestData.extraParams = new HashMap();
						
						// With fewer than four fields, the listener gets empty header arrays; a
						// fourth field that splits to null gives null arrays.
						if (temp.length >= 4) {
							String str = temp[3];
							String[] strArray = StringUtils.split(str,
									"$4$");
							if (strArray != null) {
								Vector keyList = new Vector(2), valueList = new Vector(
										2);
								for (int i = 0; i < strArray.length; i++) {
									String[] temp2 = StringUtils.split(
											strArray[i],
											"$5$");
									if (temp2.length == 2) {
										keyList.addElement(temp2[0]);
										valueList.addElement(temp2[1]);

										requestData.extraParams.put(temp2[0],
												temp2[1]);
									}
								}
								keys = new String[keyList.size()];
								keyList.copyInto(keys);
								values = new String[valueList.size()];
								valueList.copyInto(values);
							}
							
							else {
								keys = null;
								values = null;
							}
						}

						else {
							keys = new String[0];
							values = new String[0];
						}
						
						if(requestData.flags == 1) return true;
						
						requestData.listener.processReceiveCmd(keys, values, 0,
								200, requestData);
						InputStream in = FileUtil.openInputStream(FileUtil.open(filePath));
						
						// The file is replayed in 10 240-byte chunks; a listener error on one
						// chunk is logged, and the remaining chunks still go out.
						byte[] data = new byte[10240];
						int length = 0;
						while ((length = in.read(data)) > 0) {
							try {
								requestData.listener.processReceiveData(data,
										length);
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
						in.close();

						// A prefetch file is used once: with flags 2 it is deleted and command 83
						// is sent for the request.
						if ("prefetch".equals(temp[1])) {
							MscLogger.logAtLevel(TAG, "cache", "url("
									+ requestData.getUrl() + ")use prefetch file");
							if (requestData.flags == 2) {
								FileUtil.delete(filePath);
								MscLogger.logAtLevel(TAG, "cache", "delete prefetch");
								NetworkHttpHandler.this.callback.processCmd(null,
										(byte) 83,
										requestData);
							}
							
						} else {
							MscLogger.logAtLevel(TAG, "cache", "url("
									+ requestData.getUrl() + ")use cache!!!");
						}
						useCache = true;
					} catch (IOException e) {
						MscLogger.log("NetworkHttpHandler",
								"handleCacheRequest" + e);
						return false;
					}
					// processReceiveOver runs only after a successful replay; a missing file or an
					// IOException returns false before it.
					requestData.listener.processReceiveOver(null);
				}
			}
			return useCache;
		}

		/**
		 * Aborts the connection and clears requestData, so later code on this work that checks
		 * requestData treats the request as gone.
		 */
		private void destroyNetwork() {
			if (httpHandler != null) {
				try {
					HttpHelper.abort(httpHandler);
					httpHandler = null;
				} catch (IOException e) {
				}

			}
			requestData = null;
			StringUtils.collectGarbage();
		}

		/**
		 * For ALT or POL with the service started, the request is cancelled and polling stops.
		 * Otherwise the request is marked to use the cache and retries are stopped. netWorking
		 * goes false, which pauses ReSendThread until resetRequestDatas.
		 */
		private void handleInvalidSession() {
			boolean rm = false;
			if (NetManager.isStartedService()
					&& ("ALT"
							.equals(requestData.getMethod()) || "POL"
							.equals(requestData.getMethod()))) {
				cancelRequest(requestData, true);
				GestureDispatcher.getInstance().unregister(requestData);
				if (mPolSendThread != null) {
					GestureDispatcher.getInstance().unregister(mPolSendThread);
					mPolSendThread = null;
					needSendPol = false;
				}
			} else {
				requestData.setUseCache(true);
				netWorking = false;
				requestData.stopRetries();
				GestureDispatcher.getInstance().unregister(requestData);
					// Only the first invalid-session response sets waitReLogin and so gets rm;
					// later ones are cancelled until the flag clears.
					if (waitReLogin == false) {
						waitReLogin = true;
						rm = true;
					}
				if (rm) {
					// When the app has a pending request, a resumed download is cancelled and any
					// other request waits in resend. The rest of the queue is then cancelled, and
					// command 17 is sent when timeout relogin is on.
					if(AppManager.currentApp.pendingRequest != null) { 
						if(requestData.getRedirectCount() == 1) {
							cancelRequest(requestData, true);
						} else {
							reSend(requestData);
						}
					}
					
					cancelOthers(requestData);
					if (NetWork.isTimeoutRelogin())
						callback.processCmd(null,
								(byte) 17, requestData);
				} else {
					cancelRequest(requestData, true);
				}
			}

		}

		/**
		 * requestData may already be null when this runs. Setting paused is what stops
		 * receiveDataDeal on this work.
		 */
		public void cancelCurrentConection() {
			// Errors while aborting or closing are logged; the streams and the request are cleared
			// regardless.
			try {
				if (httpHandler != null) {
					HttpHelper.abort(httpHandler);
				}
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			os = null;
			is = null;

			if (requestData != null)
				requestData.paused = true;
			requestData = null;

			dispose();
			StringUtils.collectGarbage();
		}

		/**
		 * Reads ALT frames until the stream ends or longLinkRunning is cleared, delivering each
		 * frame's payload to the listener as a full receive cycle with the original headers. An
		 * IOException, including end of stream, resends the request unless a relogin is pending,
		 * in which case it is completed and disposed.
		 */
		private void receiveDataDealByLongLink(HttpRequest2 task) {
			try {
				LONG_LINK_ENABLE = true;
				ArrayList headers = HttpHelper.getHeaders(httpHandler);
				int size = headers.size();
				String[] keys = new String[size];
				String[] values = new String[size];
				for (int i = 0; i < size; i++) {
					String[] array = (String[]) headers.get(i);
					keys[i] = array[0];
					values[i] = array[1];
				}
				if (task != null && task.listener != null) {
					task.listener.processReceiveCmd(keys, values, 0, rc, task);

					longLinkRunning = true;
					while (longLinkRunning) {
						if (longLinkRunning == true) {
							// frame: 4-byte length, 1-byte type, two 4-byte ints (the second is the
							// size of the bytes that follow), then length - 9 payload bytes
							byte[] cmdLength = new byte[4];
							if (is.read(cmdLength) <= -1) {
								MscLogger
										.logMessage("receiveDataDealByLongLink is can't read date throw IOException");
								throw new IOException();
							}
							int count = byte2int(cmdLength);
							onReceiveData(task);

							byte[] bCmdH = new byte[1];
							if (is.read(bCmdH) >= 0) {
								byte cmdH = bCmdH[0];

								MscLogger.log(TAG, "type " + (int) cmdH);
								// Frames of any other type are skipped by going straight to the
								// next length read.
								if (cmdH != 0X01 && cmdH != 0X00) {
									continue;
								}
								// The first int is read but not used; the second counts bytes that
								// are read in chunks and discarded, and a negative count ends the
								// link.
								byte[] btype = new byte[4];
								is.read(btype);
								byte2int(btype);
								btype = new byte[4];
								is.read(btype);
								int fileCount = byte2int(btype);
								if (fileCount < 0) {
									throw new IOException();
								}
								btype = new byte[Math.min(fileCount, NetWork.bufferSize)];
								int remaining = fileCount;
								while (remaining > 0) {
									int skipped = is.read(btype, 0, Math.min(remaining, btype.length));
									if (skipped < 0)
										break;
									remaining -= skipped;
								}

								// Example: count 20 gives an 11-byte payload; a count of 9 or
								// less, or of 999999 or more, delivers nothing. The payload read
								// loops until the buffer is full or the stream ends.
								if (count > 9 && count < 999999) {
									int payloadLength = count - 9;
									byte[] payload = new byte[payloadLength];
									int currReadNum = is.read(payload, 0, payloadLength);
									int hasReadNum = 0;
									for (; currReadNum != -1; currReadNum = is.read(payload, hasReadNum, payloadLength - hasReadNum)) {
										hasReadNum += currReadNum;
										if (hasReadNum == payloadLength)
											break;
									}
									
									task.listener.processReceiveCmd(keys, values, 0, rc, task);
									try {
										task.listener.processReceiveData(payload, payload.length);
									} catch (Throwable t) {
										t.printStackTrace();
									}

									task.listener.processReceiveOver(null);
								}
							}
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				MscLogger.log(TAG, "ALT type=" + task.maxRetries
						+ " receiveDataDealByLongLink " + e.toString());
				if (task != null && task.listener != null) {
					if (waitReLogin == false) {
						reSend(task);
						MscLogger.log(TAG, "receiveDataDealByLongLink resend ALT");
					} else {
						onCmdComplete(task);
						task.dispose();
						MscLogger
								.log(TAG,
										"receiveDataDealByLongLink MySession is null don't resend ALT");
					}
				} else {
					MscLogger.log(TAG, "receiveDataDealByLongLink ALT reuqest has destroied");
				}
			}

		}

		/**
		 * Big-endian: the bytes 0, 0, 1, 2 give 258; the array needs at least four bytes.
		 */
		private int byte2int(byte[] bb) {
			return (bb[3] & 0xff) | ((bb[2] & 0xff) << 8)
					| ((bb[1] & 0xff) << 16) | ((bb[0] & 0xff) << 24);
		}

		/**
		 * Marks the request done with mode 3, unregisters it and stops retries before telling the
		 * handler.
		 */
		@Override
		public synchronized void onCmdComplete(HttpRequest2 loadDataRequest) {
			if (loadDataRequest != null) {

				loadDataRequest.setMode((byte) 3);
				GestureDispatcher.getInstance().unregister(loadDataRequest);
				loadDataRequest.stopRetries();
				if (loadDataRequest.responseHandler != null)
					loadDataRequest.responseHandler.netState(loadDataRequest
							.getMode(), loadDataRequest);
			}

		}

		/**
		 * Reports mode 9 without unregistering the request.
		 */
		public synchronized void onCmdSent(HttpRequest2 loadDataRequest) {
			if (loadDataRequest != null) {
				loadDataRequest.setMode((byte) 9);
				if (loadDataRequest.responseHandler != null)
					loadDataRequest.responseHandler.netState(loadDataRequest
							.getMode(), loadDataRequest);
			}
		}

		/**
		 * Mode 11 for a missing network: the request is unregistered, and the listener ends with
		 * null.
		 */
		public synchronized void onNetWorkError(HttpRequest2 loadDataRequest) {
			if (loadDataRequest != null) {
				loadDataRequest.setMode((byte) 11);
				GestureDispatcher.getInstance().unregister(loadDataRequest);
				if (loadDataRequest.responseHandler != null)
					loadDataRequest.responseHandler.netState(loadDataRequest
							.getMode(), loadDataRequest);
				if (loadDataRequest.listener != null)
					loadDataRequest.listener.processReceiveOver(null);
			}
		}

		/**
		 * Does nothing when the connection was aborted, so a cancelled work reports no error;
		 * otherwise it sets mode 2, resets startTime, stops retries and ends the listener with
		 * ERROR.
		 */
		@Override
		public synchronized void onCmdError(HttpRequest2 loadDataRequest) {

			if (loadDataRequest != null) {
			if(HttpHelper.isAborted(httpHandler)) return;
			loadDataRequest.setMode((byte) 2);
			loadDataRequest.startTime = System.currentTimeMillis();
			loadDataRequest.stopRetries();
			GestureDispatcher.getInstance().unregister(loadDataRequest);
			if (loadDataRequest.responseHandler != null) {
				loadDataRequest.responseHandler.netState(loadDataRequest
						.getMode(), loadDataRequest);
			}
			if (loadDataRequest.listener != null)
				loadDataRequest.listener.processReceiveOver("ERROR");
			}
		}

		/**
		 * Same as onCmdError but with mode 12, used by sendAndReceive for send errors on QRY, USR
		 * and cookie requests.
		 */
		public synchronized void onCmdSendError(HttpRequest2 loadDataRequest) {
			if (loadDataRequest != null) {
			if(HttpHelper.isAborted(httpHandler)) return;
			loadDataRequest.setMode((byte) 12);
			loadDataRequest.startTime = System.currentTimeMillis();
			loadDataRequest.stopRetries();
			GestureDispatcher.getInstance().unregister(loadDataRequest);
			if (loadDataRequest.responseHandler != null) {
				loadDataRequest.responseHandler.netState(loadDataRequest
						.getMode(), loadDataRequest);
			}
			if (loadDataRequest.listener != null)
				loadDataRequest.listener.processReceiveOver("ERROR");
			}
		}

		/**
		 * Start of a send: the request is registered with the dispatcher, with mode 0, startTime
		 * set to now and retryCount 0.
		 */
		@Override
		public synchronized void onCmdSend(HttpRequest2 loadDataRequest) {
			if (loadDataRequest != null) {
				GestureDispatcher.getInstance().register(loadDataRequest);
				loadDataRequest.setMode((byte) 0);
				loadDataRequest.startTime = System.currentTimeMillis();
				loadDataRequest.retryCount = 0;
				if (loadDataRequest.responseHandler != null) {
					loadDataRequest.responseHandler.netState(loadDataRequest
							.getMode(), loadDataRequest);
				}
			}
		}

		/**
		 * Sets the given timeout mode (10 or 1 from sendAndReceive) without calling the listener.
		 */
		@Override
		public synchronized void onCmdTimeOut(HttpRequest2 loadDataRequest,
				byte type) {
			if (loadDataRequest != null) {
				loadDataRequest.setMode(type);
				loadDataRequest.stopRetries();
				GestureDispatcher.getInstance().unregister(loadDataRequest);

				if (loadDataRequest.responseHandler != null) {
					loadDataRequest.responseHandler.netState(loadDataRequest
							.getMode(), loadDataRequest);
				}
			}
		}

		/**
		 * Called on each read: keeps mode 0, sets retryCount to -1 and moves startTime to now.
		 */
		public synchronized void onReceiveData(HttpRequest2 loadDataRequest) {
			if (loadDataRequest != null) {
				loadDataRequest.setMode((byte) 0);
				loadDataRequest.retryCount = -1;
				loadDataRequest.startTime = System.currentTimeMillis();
			}
		}

		/**
		 * Releases only the handle; cancelCurrentConection and the range-segment path in
		 * receiveDataDeal call it.
		 */
		@Override
		public void dispose() {
			if (httpHandler != null) {
				HttpHelper.release(httpHandler);
			}

			httpHandler = null;
		}

	}

	/**
	 * Runs on each dispatcher tick, only while netWorking. Resend entries go out once their
	 * lastTime has passed. The relogin queue, and wait entries whose backoff was restarted by
	 * resetWaitRequests, are flushed when relogin is not pending;
	 * the APN queue is flushed once the APN stops changing, even during relogin.
	 */
	public class ReSendThread implements Task {
		@Override
		public void excute() {
			if (netWorking) {
				if (waitReLogin == false)
				{
					if (resend != null) {
						for (int i = resend.size() - 1; i > -1; i--) {
							HttpRequest2 data = (HttpRequest2) resend
									.elementAt(i);
							// An entry goes out once its lastTime is in the past; the rerequest
							// header is added once when its app still exists.
							if ((System.currentTimeMillis() - data.lastTime) > 0) {
								if (data.getMethod() == "ALT")
									MscLogger.log("NetworkHttpHandler", "ReSendThread resend ALT");
								if(AppManager.findApp(data.getAppId()) != null)
									data.addHeaderOnce("rerequest","true");
								addTask2List(data);
								resend.removeElementAt(i);

							}
						}
					}
					if (wait != null) {
						for (int i = wait.size() - 1; i > -1; i--) {
							HttpRequest2 data = (HttpRequest2) wait
									.elementAt(i);
							if (data.interval < getReconnectCount(data.getAppId()) + 1) {
								addTask2List(data);
								wait.removeElementAt(i);
							}
						}
					}
					if (waitReloginRequset != null) {
						for (int i = waitReloginRequset.size() - 1; i > -1; i--) {
							HttpRequest2 data = (HttpRequest2) waitReloginRequset
									.elementAt(i);
							addTask2List(data);
							// startRetries restores the retries that were stopped when the request
							// was parked.
							data.startRetries();
							waitReloginRequset.removeElementAt(i);

						}
					}
				}
				
				APNManager manager = APNManager.getInstance();
				if(manager != null && !manager.apnChanging && waitApnChangeRequest != null) {
					for (int i = waitApnChangeRequest.size() - 1; i > -1; i--) {
						HttpRequest2 data = (HttpRequest2) waitApnChangeRequest
								.elementAt(i);
						addTask2List(data);
						data.startRetries();
						waitApnChangeRequest.removeElementAt(i);
					}
				}
			}
		}
	}

	/**
	 * Dispatcher task that sends one poll once needSendPol is set and nextPolTime has passed,
	 * clearing the flag first so that each request to poll fires once. The poll goes through
	 * callback command 38 when the callback is a MessageNetworkHttp, and through
	 * AppManager.dispatch(1, 7) otherwise.
	 */
	public class PolSendThread implements Task {
		@Override
		public void excute() {
			if (!needSendPol)
				return;
			if (System.currentTimeMillis() > nextPolTime) {

				needSendPol = false;
				if (callback instanceof MessageNetworkHttp) {
					callback.processCmd(null, (byte) 38,
							null);
				} else {
					AppManager.dispatch(1, 7, null, null);
				}
			}
		}
	}

}
