/*
 * Drives the push connection for one application over HTTP in one of two modes chosen by
 * MessageService. In poll mode, a send thread drives repeated POL requests; in long-link mode, a
 * single keep-alive ALT request is sent. startServiceLongLink picks the mode and creates the
 * request, then hands it to processHref, which attaches an ApsReceiver, the appid and an MD5 user
 * token before queuing it. processCmd 38 rebuilds the poll request, and dispose cancels both
 * requests.
 */
package com.calvolia.adapter.service;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.net.NetManager;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.net.TelecomConfig;
import com.calvolia.net2.Core;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.request.RequestFactory;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.Md5Digest;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayOutputStream;

public class MessageNetworkHttp extends NetworkHttpHandler implements Core {

	/**
	 * Current ALT long-link request; null in poll mode.
	 */
	HttpRequest2 sLink = null;

	/**
	 * Current POL request; isPol treats the handler as polling only while this and the poll thread
	 * both exist.
	 */
	HttpRequest2 sPol = null;

	/**
	 * IMEI, appid and push user name concatenated; only its MD5 digest is sent.
	 */
	public String userToken = "";

	public static final String HAS_USER_NAME = "hasUserName";
	public static final String APPID = "appid";

	@Override
	@SuppressWarnings("deprecation")
	public int processCmd(ReceiveHandler listener, byte cmd, Object arg) {
		switch (cmd) {
		case 38:
			try {
				if (sLink != null && mPolSendThread != null) {
					cancelRequest(sLink, true);
					GestureDispatcher.getInstance().unregister(sLink);
					sLink = null;
				}
				if (mPolSendThread != null) {
					if (sPol != null) {
						cancelRequest(sPol, true);
						GestureDispatcher.getInstance().unregister(sPol);
					}
					sPol = RequestFactory
							.createHttpRequest(getAppId());
					sPol.setKeepAlive(true);
					sPol.setMethod("POL");
					sPol.setRedirectCount(2);
					processHref(sPol);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return -1;
	}

	@Override
	public void init(Object arg) {
		// A null argument means an empty appid. The application's own telecom config is used when
		// one exists, otherwise a new one is made for the appid; getAppId later reads the id from
		// it.
		String appid = arg != null ? (String) arg : "";
		MscApplication app = AppManager.findApp(appid);
		if (app != null && app.telecomConfig != null) {
			mConfig = app.telecomConfig;
		} else {
			mConfig = new TelecomConfig(appid);
		}

		// The callback and output buffer are created only once, so repeated init calls keep the
		// existing ones.
		if (callback == null) {
			callback = this;
		}
		if (baos == null) {
			baos = new ByteArrayOutputStream(bufferSize);
		}
	}

	@Override
	public Object processSrc(byte act, Object src, String key, Object parent,
			ReceiveHandler l) {
		return null;
	}

	@SuppressWarnings("deprecation")
	public void startServiceLongLink(String appid) {
		GestureDispatcher.getInstance().start();
		NetManager.disposeApplicationIPPush(appid);
		
		// Poll data is initialised first when MessageService is not yet poll-only; the check is
		// then repeated to pick the mode.
		if (!MessageService.isOnlyPol()) {
			MessageService.initOnlyPol2Data();
		}
		if (MessageService.isOnlyPol()) {
			// Poll mode registers the send thread with the dispatcher and sets needSendPol; no
			// request is sent here.
			if (mPolSendThread == null) {
				mPolSendThread = new PolSendThread();
			}
			needSendPol = true;
			GestureDispatcher.getInstance().register(mPolSendThread);
			MscLogger.log("cookie", " startLongLink APS POL");
		} else {
			// Long-link mode tears down the poll thread and request, cancels any older long link
			// and sends a new ALT request with at most two retries.
			if (mPolSendThread != null) {
				GestureDispatcher.getInstance().unregister(mPolSendThread);
				mPolSendThread = null;
				needSendPol = false;
			}
			if (sPol != null) {
				GestureDispatcher.getInstance().unregister(sPol);
				cancelRequest(sPol, true);
				sPol = null;
			}
			if (sLink != null) {
				GestureDispatcher.getInstance().unregister(sLink);
				cancelRequest(sLink, true);
			}
			sLink = RequestFactory.createHttpRequest(getAppId());
			sLink.setKeepAlive(true);
			sLink.setMethod("ALT");
			sLink.maxRetries = 2;
			MscLogger.log("cookie", " startLongLink APS ALT");
			processHref(sLink);
		}

	}

	@Override
	public void processHref(Object href) {
		if (href instanceof HttpRequest2) {
			HttpRequest2 req = (HttpRequest2) href;
			if (req.listener == null) {
				req.listener = new ApsReceiver(this);
			}
			if (req.responseHandler == null) {
				req.responseHandler = (NetStateListener) req.listener;
			}
			req.setFollowRedirects(false);
			req.setAllowCookies(false);
			req.autoRetry = false;
			String appid = getAppId();
			if (!StringUtils.isEmpty(appid)) {
				req.addParam(APPID, (Object) appid);
				String ps = PlatformInfo.getPushUserName();
				req.addParam(HAS_USER_NAME, Boolean.valueOf(!ps.equals("")));
				// The token is rebuilt on every request, so a change of push user name is picked
				// up by the next one.
				this.userToken = PlatformInfo.imei + appid + ps;
				req.addParam("UserToken",
						(Object) new Md5Digest().digestString(userToken));

				MscLogger
						.logMessage("APS MessageNetworkHttp processHref Param ="
								+ new Md5Digest().digestString(userToken));

			}

			addTask2List(req);

		}
	}

	public boolean isPol() {
		return sPol != null && mPolSendThread != null;
	}

	/**
	 * Null until init has set a config.
	 */
	public String getAppId() {
		return mConfig != null ? mConfig.appid : null;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void dispose() {
		userToken = null;
		if (sLink != null) {
			cancelRequest(sLink, true);
			GestureDispatcher.getInstance().unregister(sLink);
			sLink = null;
		}

		if (sPol != null) {
			cancelRequest(sPol, true);
			GestureDispatcher.getInstance().unregister(sPol);
			sPol = null;
		}

	}

}
