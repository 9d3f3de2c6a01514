package com.calvolia.adapter.service;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.util.DomUtils;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayOutputStream;

/**
 * Receives the frames of the push link. Each frame is an XML message
 * {@code <message type id catalog><content>..</content><script>..</script></message>} (a root
 * holding several such children is also read); each is stored and notified through
 * MessageManager for the link's app.
 */
public class ApsReceiver implements ReceiveHandler, NetStateListener {
	private final MessageNetworkHttp link;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	public ApsReceiver(MessageNetworkHttp link) {
		this.link = link;
	}

	public void processReceiveCmd(String[] command, String[] params, int commandLength, int paramsLength,
			HttpRequest2 request) {
		data.reset();
	}

	public void processReceiveData(byte[] receiveData, int length) {
		data.write(receiveData, 0, length);
	}

	public void processReceiveOver(Object errorObject) {
		if (errorObject != null || data.size() == 0) {
			return;
		}
		Object root = StringUtils.parseXmlBytes(data.toByteArray());
		data.reset();
		if (root == null) {
			return;
		}
		if ("message".equals(DomUtils.getTagName(root))) {
			store(root);
		} else {
			for (int i = 0; i < DomUtils.getChildCount(root); i++) {
				Object child = DomUtils.getChild(root, i);
				if ("message".equals(DomUtils.getTagName(child))) {
					store(child);
				}
			}
		}
	}

	private void store(Object msg) {
		String type = DomUtils.getAttribute(msg, "type", "servermsg");
		boolean ok = MessageManager.msgManager(MessageService.appContext != null ? MessageService.appContext : PlatformUtil2.context, link.getAppId(), type,
				DomUtils.getAttribute(msg, "id"), DomUtils.getAttribute(msg, "catalog"),
				DomUtils.getText(DomUtils.findChild(msg, "content")), DomUtils.getText(DomUtils.findChild(msg, "script")));
		MscLogger.logMessage("APS ApsReceiver stored message " + ok);
	}

	public void netState(byte state, HttpRequest2 request) {
		MscLogger.logMessage("APS ApsReceiver net state " + state);
	}
}
