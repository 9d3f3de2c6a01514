package com.lansalix.semantic;

import com.calvolia.adapter.PlatformUtil2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The semantic client over HTTP: send posts the form appkey, account, channels, mode and text to
 * http://host/semantic on a new thread and hands the JSON reply (fields text, domain, intent,
 * slots, answer, status, extra) to the callback. The manifest meta-data SEMANTIC_SERVER, when set,
 * replaces the host the caller names.
 */
public class SpeechTransportImpl implements SpeechTransport {
	private String host;
	private SpeechCallback callback;
	private String account = "";
	private String channelA = "";
	private String channelB = "";

	public void setServer(String host, int port, SpeechCallback callback) {
		String configured = PlatformUtil2.config.get("SEMANTIC_SERVER");
		this.host = configured != null ? configured : host;
		if (port > 0) {
			int colon = this.host.indexOf(':');
			this.host = (colon < 0 ? this.host : this.host.substring(0, colon)) + ":" + port;
		}
		this.callback = callback;
	}

	public void setUser(String account, String channelB, String channelA) {
		this.account = account;
		this.channelB = channelB;
		this.channelA = channelA;
	}

	public void send(String appKey, String data, int mode) throws UnsupportedEncodingException {
		final String form = "appkey=" + URLEncoder.encode(appKey, "UTF-8") + "&account=" + URLEncoder.encode(account, "UTF-8")
				+ "&channela=" + URLEncoder.encode(channelA, "UTF-8") + "&channelb=" + URLEncoder.encode(channelB, "UTF-8")
				+ "&mode=" + mode + "&text=" + URLEncoder.encode(data == null ? "" : data, "UTF-8");
		final String url = "http://" + host + "/semantic";
		final SpeechCallback cb = callback;
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(20000);
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = c.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					InputStream in = c.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
					in.close();
					JSONObject json = new JSONObject(body.toString("UTF-8"));
					SemanticResult r = new SemanticResult();
					r.text = json.optString("text", null);
					r.domain = json.optString("domain", null);
					r.intent = json.optString("intent", null);
					r.slots = json.optString("slots", null);
					r.answer = json.optString("answer", null);
					r.status = json.optString("status", null);
					r.extra = json.optString("extra", null);
					if (cb != null) {
						cb.onEvent(EVENT_RESULT, r);
					}
				} catch (Exception e) {
					if (cb != null) {
						cb.onEvent(EVENT_ERROR, null);
					}
				}
			}
		}).start();
	}
}
