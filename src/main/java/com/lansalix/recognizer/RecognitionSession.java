/*
 * Sends recognized text to a speech server through a SpeechTransportImpl and relays each transport
 * callback to the owning VoiceRecognizer's handler as message 10001. Each recognize call sets the
 * server, port, user and channels again before sending, so changes to those fields take effect on
 * the next call.
 */
package com.lansalix.recognizer;

import android.os.Message;

import com.lansalix.semantic.SemanticResult;
import com.lansalix.semantic.SpeechCallback;
import com.lansalix.semantic.SpeechTransport;
import com.lansalix.semantic.SpeechTransportImpl;

import java.io.UnsupportedEncodingException;

public class RecognitionSession implements SpeechCallback
{
	VoiceRecognizer owner = null;
	SpeechTransport transport = null;

	String accountId = "1234567"; // 用户名

	String channelA = "sxx";

	String channelB = "nxx";

	String serverAddress = "192.168.22.37:8088";
	String appKey = "1234567";
	int serverPort = 0;
	int mode = 0;

	public RecognitionSession(VoiceRecognizer p)
	{
		owner = p;

		transport = new SpeechTransportImpl();
	}

	/**
	 * Returns -103 only when there is no transport. Otherwise it returns 0, even when send throws
	 * UnsupportedEncodingException, which is only printed.
	 */
	public int recognize(String data)
	{
		if (transport == null)
		{
			return -103; // transport unavailable
		}

		transport.setServer(serverAddress, serverPort, this);

		transport.setUser(accountId, channelB, channelA);

		try
		{
			transport.send(appKey, data, mode);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Events that arrive while owner is null are dropped.
	 */
	@Override
	public void onEvent(int eventId, Object data)
	{
		if (owner != null)
		{
			Object msgData = data;
			switch (eventId)
			{
			case 201238:
				SemanticResult result = (SemanticResult) data;
				break;
			default:
				break;
			}

			// every event is handed to the recognizer as a semantic result
			Message msg = owner.handler.obtainMessage(10001, msgData);
			owner.handler.sendMessage(msg);

		}
	}

}
