package com.zalravan.recognizer;

import android.app.Activity;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a session's recorded audio to the recognition server. It waits while running; when the
 * session was stopped (state 3) it takes the recording, keeps a copy in the temp file, posts it as
 * audio/L16 to http://host/recognize with the app key, type, offset and maximum length, and
 * reports the reply text as message 3, or message 9 when the server cannot be used. A session
 * dropped without a stop (running cleared while state is 1) posts nothing.
 */
public class ResultPoster implements Runnable {
	public volatile boolean running = true;
	/** 1 listening, 3 stop requested, 2 done. */
	public volatile int state = 1;
	private final Handler handler;
	private String tempFilePath;
	private int offset;
	private int maxLength;
	private String host;
	private String appKey;
	private String recType = "0";

	public ResultPoster(Handler handler, Activity activity) {
		this.handler = handler;
	}

	public void setTempFilePath(String path) {
		tempFilePath = path;
	}

	public void setBufferParams(int offset, int maxLength) {
		this.offset = offset;
		this.maxLength = maxLength;
	}

	public void setServer(String host, String appKey) {
		this.host = host;
		this.appKey = appKey;
	}

	public void setRecType(String type) {
		recType = type;
	}

	public void run() {
		while (running) {
			sleep(50);
		}
		if (state != 3) {
			return;
		}
		RecognitionResult result = null;
		synchronized (Recognizer.recognitionResults) {
			long end = System.currentTimeMillis() + 5000;
			while (Recognizer.recognitionResults.isEmpty() && System.currentTimeMillis() < end) {
				try {
					Recognizer.recognitionResults.wait(200);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (!Recognizer.recognitionResults.isEmpty()) {
				result = Recognizer.recognitionResults.remove(0);
			}
		}
		state = 2;
		if (result == null || result.audio.length == 0) {
			handler.sendMessage(handler.obtainMessage(9, "no audio"));
			return;
		}
		try {
			if (tempFilePath != null) {
				File temp = new File(tempFilePath);
				temp.getParentFile().mkdirs();
				FileOutputStream copy = new FileOutputStream(temp);
				copy.write(result.audio);
				copy.close();
			}
		} catch (Exception e) {
			// the copy is only kept for inspection
		}
		try {
			URL url = new URL("http://" + host + "/recognize?appkey=" + URLEncoder.encode(appKey, "UTF-8") + "&type="
					+ URLEncoder.encode(recType, "UTF-8") + "&offset=" + offset + "&maxlength=" + maxLength);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "audio/L16");
			OutputStream out = c.getOutputStream();
			out.write(result.audio);
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			result.text = body.toString("UTF-8").trim();
			synchronized (Recognizer.postResults) {
				Recognizer.postResults.add(result);
			}
			handler.sendMessage(handler.obtainMessage(3, result.text));
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(9, String.valueOf(e.getMessage())));
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// keep waiting
		}
	}
}
