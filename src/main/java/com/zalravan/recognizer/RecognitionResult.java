package com.zalravan.recognizer;

/**
 * One utterance of a Recognizer session: the recorded PCM audio, then the text the recognition
 * server returned for it.
 */
public class RecognitionResult {
	public final byte[] audio;
	public String text;

	public RecognitionResult(byte[] audio) {
		this.audio = audio;
	}
}
