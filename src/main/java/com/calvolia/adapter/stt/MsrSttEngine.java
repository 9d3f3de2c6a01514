package com.calvolia.adapter.stt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.dhs.DHS_STT;
import com.lansalix.recognizer.VoiceRecognizer;
import com.lansalix.result.RecognitionResult;
import com.lansalix.result.ResultDispatcher;

import java.io.UnsupportedEncodingException;

/**
 * The "msr" speech-to-text engine on the VoiceRecognizer: start listens for LISTEN_MS, then the
 * recording is recognised; rule "Semantic" also asks the semantic server. Results go to
 * DHS_STT.callbackStt. The manifest meta-data MSR_SERVER names the recognition server.
 */
public class MsrSttEngine {
	/** How long one start listens. */
	static final int LISTEN_MS = 8000;
	private final VoiceRecognizer recognizer;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean semantic;

	public MsrSttEngine(final Context context) {
		if (Looper.myLooper() == null) {
			// The recognizer's handlers need a looper thread: it is built on the main one.
			final VoiceRecognizer[] made = new VoiceRecognizer[1];
			final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
			main.post(new Runnable() {
				public void run() {
					made[0] = create(context);
					done.countDown();
				}
			});
			try {
				done.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recognizer = made[0];
		} else {
			recognizer = create(context);
		}
		String server = PlatformUtil2.config.get("MSR_SERVER");
		if (server != null) {
			recognizer.setParam("Rec_IP", server);
		}
	}

	private VoiceRecognizer create(Context context) {
		return new VoiceRecognizer(context, new ResultDispatcher(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				RecognitionResult r = msg.obj instanceof RecognitionResult ? (RecognitionResult) msg.obj : null;
				if (msg.what == 3 && !semantic && r != null && r.errorCode == 0 && r.recognition.texts != null) {
					DHS_STT.callbackStt(r.recognition.texts.get(0), DHS_STT.STATE_OK);
				} else if (msg.what == 100) {
					if (r != null && r.semantic.text != null) {
						DHS_STT.callbackStt(r.semantic.answer != null ? r.semantic.answer : r.semantic.text, DHS_STT.STATE_OK);
					} else {
						DHS_STT.callbackStt("", DHS_STT.STATE_ERROR);
					}
				} else if (msg.what == 8 || msg.what == 9 || (msg.what == 3 && r != null && r.errorCode != 0)) {
					DHS_STT.callbackStt("", DHS_STT.STATE_ERROR);
				}
			}
		}));
	}

	/**
	 * Starts one recognition; rule "Semantic" adds the semantic reading, another rule is the
	 * recognition type the server is asked for.
	 */
	public void start(String rule) throws UnsupportedEncodingException {
		semantic = "Semantic".equals(rule);
		recognizer.setParam("EngineType", semantic ? "Semantic" : "VoiceSearch");
		if (!semantic && rule != null && rule.length() > 0) {
			recognizer.setParam("Rec_Type", rule);
		}
		new Thread(new Runnable() {
			public void run() {
				recognizer.start();
				main.postDelayed(new Runnable() {
					public void run() {
						new Thread(new Runnable() {
							public void run() {
								recognizer.stop();
							}
						}).start();
					}
				}, LISTEN_MS);
			}
		}).start();
	}
}
