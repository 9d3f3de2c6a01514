package com.lansalix.result;

import android.os.Handler;

/**
 * Receives a VoiceRecognizer's messages on its handler: 3 a RecognitionResult of recognised text,
 * 4 the volume level 0 to 6, 8 and 9 an ERROR RecognitionResult, 100 a semantic
 * RecognitionResult, 111 recording started.
 */
public class ResultDispatcher {
	public Handler handler;

	public ResultDispatcher(Handler handler) {
		this.handler = handler;
	}
}
