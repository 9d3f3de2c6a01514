package com.lansalix.semantic;

/**
 * Receives the events of a SpeechTransport: SpeechTransport.EVENT_RESULT with a SemanticResult,
 * or SpeechTransport.EVENT_ERROR with null.
 */
public interface SpeechCallback {
	void onEvent(int eventId, Object data);
}
