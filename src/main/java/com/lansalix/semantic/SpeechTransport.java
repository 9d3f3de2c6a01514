package com.lansalix.semantic;

import java.io.UnsupportedEncodingException;

/**
 * Sends recognised text to the semantic server; the reply comes to the callback.
 */
public interface SpeechTransport {
	int EVENT_RESULT = 201238;
	int EVENT_ERROR = 201239;

	/** host is "name[:port]"; a port above 0 replaces the one in host. */
	void setServer(String host, int port, SpeechCallback callback);

	void setUser(String account, String channelB, String channelA);

	void send(String appKey, String data, int mode) throws UnsupportedEncodingException;
}
