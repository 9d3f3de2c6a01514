package com.calvolia.adapter.stt;

import android.content.Context;

import com.calvolia.adapter.dhs.DHS_STT;

import sdk.iflytek.SpeechRecognizer;

/**
 * The "ifly" speech-to-text engine: one recognition on the iFlytek recognizer per start, reported
 * through DHS_STT.callbackStt; without the speech service start reports an error at once.
 */
public class IflySttEngine implements SpeechRecognizer.Listener {
	private final Context context;
	private SpeechRecognizer recognizer;

	public IflySttEngine(Context context) {
		this.context = context;
	}

	public void start() {
		if (recognizer == null) {
			recognizer = SpeechRecognizer.create(context);
		}
		if (recognizer == null) {
			DHS_STT.callbackStt("", DHS_STT.STATE_ERROR);
		} else {
			recognizer.startListening(this);
		}
	}

	public void stop() {
		if (recognizer != null) {
			recognizer.stopListening();
		}
	}

	public void onResult(String text) {
		DHS_STT.callbackStt(text, DHS_STT.STATE_OK);
	}

	public void onError(int code) {
		DHS_STT.callbackStt(String.valueOf(code), DHS_STT.STATE_ERROR);
	}
}
