/*
 * Coordinates speech recognition for one listener. An EngineController drives the recognizer
 * engine, and when engineType is 1 a RecognitionSession sends the recognized text for semantic
 * processing. Engine and session results come back as messages to the handler, which turns them
 * into RecognitionResult objects and posts them to the listener's handler. The recognizing flag
 * makes only the first engine result after start trigger a semantic request, and semanticPending
 * keeps stop from stopping the engine until the semantic reply arrives. The int-returning public
 * methods return -103 when the engine is missing, or, in semantic mode, the session.
 */
package com.lansalix.recognizer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lansalix.result.RecognitionResult;
import com.lansalix.result.ResultDispatcher;
import com.lansalix.semantic.SemanticResult;

import java.util.ArrayList;

public class VoiceRecognizer
{
	private EngineController engine = null;
	private RecognitionSession session = null;
	private int engineType = 0; // 0: voice input or search, 1: semantic
	private boolean recognizing = false;
	private boolean semanticPending = false; // flag that transmission is not
												// completed
	private ResultDispatcher listener = null;

	public VoiceRecognizer(Context p, ResultDispatcher listener)
	{
		engine = new EngineController(p, this);
		session = new RecognitionSession(this);
		this.listener = listener;
	}

	public int start()
	{
		// A session is also required in semantic mode. Setting recognizing here lets the handler
		// send the next engine result for semantic processing.
		if (engine != null && (engineType != 1 || session != null))
		{
			recognizing = true;
			return engine.start();
		}
		else
		{
			return -103; // engine unavailable
		}
	}

	public int setEnabled(boolean enabled)
	{
		if (engine != null)
		{
			engine.setEnabled(enabled);
			return 0;
		}
		else
		{
			return -103; // engine unavailable
		}

	}

	/**
	 * EngineType is matched exactly and its value must be a String, or the cast throws. VoiceIME
	 * or VoiceSearch select mode 0 and Semantic selects 1; any other value leaves the mode as it
	 * is and still returns 0. Listed keys match ignoring case: "encmode" reaches the engine as
	 * "EncMode" would. Any other key returns -200.
	 */
	public int setParam(String key, Object obj)
	{
		int result = 0;
		if (engine != null && (engineType != 1 || session != null))
		{
			if (key.equals("EngineType"))
			{
				String type = (String) obj;

				if (type.equals("VoiceIME") || type.equals("VoiceSearch"))
				{
					engineType = 0;
				}
				else if (type.equals("Semantic"))
				{
					engineType = 1;
				}
			}
			else if (key.compareToIgnoreCase("SampleRage") == 0 || key.compareToIgnoreCase("EncMode") == 0
					|| key.compareToIgnoreCase("Grammar") == 0 || key.compareToIgnoreCase("LogLevel") == 0
					|| key.compareToIgnoreCase("Offset") == 0 || key.compareToIgnoreCase("SpeechMode") == 0
					|| key.compareToIgnoreCase("OpenExFunction") == 0 || key.compareToIgnoreCase("RecSvrID") == 0
					|| key.compareToIgnoreCase("Rec_IP") == 0 || key.compareToIgnoreCase("Rec_Name") == 0
					|| key.compareToIgnoreCase("Rec_Type") == 0 || key.compareToIgnoreCase("CodingFormat") == 0
					|| key.compareToIgnoreCase("Rec_OtherResult") == 0)
			{
				result = engine.setParam(key, obj);
			}
			else
			{
				result = -200; // unknown key
				Log.e("Set Param Error", "No Such Key" + key);
			}
		}
		else
		{
			result = -103; // engine unavailable
		}

		return result;
	}

	/**
	 * Keys here must match exactly, and only seven can be read. Any other key is logged and yields
	 * null, as does a missing engine.
	 */
	public Object getParam(String key)
	{
		if (engine != null && (engineType != 1 || session != null))
		{
			if (key.equals("SampleRage") || key.equals("EncMode") || key.equals("Grammar") || key.equals("LogLevel")
					|| key.equals("Offset") || key.equals("SpeechMode") || key.equals("OpenExFunction"))
			{
				return engine.getParam(key);
			}
			else
			{
				Log.e("Set Param Error", "No Such Key" + key);
			}
		}
		return null;

	}

	/**
	 * While a semantic request is outstanding this returns 0 without calling engine.stop. The flag
	 * clears when message 10001 arrives.
	 */
	public int stop()
	{
		if (engine != null && (engineType != 1 || session != null))
		{
			return semanticPending ? 0 : engine.stop();
		}
		else
		{
			return -103; // engine unavailable
		}

	}

	/**
	 * Marks the request outstanding before sending, so a stop that comes in meanwhile is skipped.
	 */
	private int requestSemantic(String data) // 当引擎返回识别结果的为语义传输进行传输
	{

		semanticPending = true;
		return session.recognize(data);
	}

	/**
	 * Returns null when type or data is null, so even an ERROR result needs a non-null message
	 * object. RecognizeRslt stores data.toString() as the only text. SemanticRslt copies each
	 * SemanticResult field by reference. ERROR stores the given code, and any other type gets only
	 * its type set.
	 */
	private RecognitionResult buildResult(String type, Object data, int errorCode)
	{
		RecognitionResult result = null;

		if (type == null || data == null)
		{
			return result;
		}

		result = new RecognitionResult(type);

		if (result == null)
		{
			return result;
		}

		result.type = type;
		if (type.equals("RecognizeRslt"))
		{
			String content = (String) data.toString();

			if (result.recognition == null)
			{
				return null;
			}

			// results starting with this marker are reported as cancelled
			if (content.startsWith("#*#"))
			{
				result.errorCode = -1;
			}

			// Any earlier list is replaced, so the result holds exactly one text.
			result.recognition.texts = new ArrayList<String>();
			result.recognition.texts.add(content);
		}
		else if (type.equals("SemanticRslt"))
		{
			SemanticResult src = (SemanticResult) data;

			if (result.semantic == null || src == null)
			{
				return null;
			}

			result.semantic.text = src.text;
			result.semantic.domain = src.domain;
			result.semantic.intent = src.intent;
			result.semantic.slots = src.slots;
			result.semantic.answer = src.answer;
			result.semantic.status = src.status;
			result.semantic.extra = src.extra;
		}
		else if (type.equals("ERROR"))
		{
			result.errorCode = errorCode;
		}

		return result;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so flag
	 * changes and listener posts happen on that thread. msgId and msgData start as the incoming
	 * values, and each case may replace them before they are forwarded at the end.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int msgId = msg.what;

			Object msgData = msg.obj;

			switch (msg.what)
			{
			case 3: // recognition result from the engine
				// Only the first result after start triggers the semantic request, but every
				// result is still reported as RecognizeRslt.
				if (recognizing)
				{
					recognizing = false;
					if (engineType == 1)
					{
						String msgString = msg.obj.toString();
						requestSemantic(msgString);
					}
				}
				msgData = buildResult("RecognizeRslt", msg.obj, 0);

				break;
			case 4: // passed on to the listener unchanged
				if (listener != null)
				{
					Message message = listener.handler.obtainMessage(msg.what, msg.obj);
					listener.handler.sendMessage(message);
				}
				return;
			// Messages 8 and 9 both become ERROR results, with error codes -1 and -202
			// respectively.
			case 8:
				msgData = buildResult("ERROR", msg.obj, -1);

				break;
			case 9:
				msgData = buildResult("ERROR", msg.obj, -202);

				break;
			case 10001: // semantic result from the session

				if (semanticPending)
				{
					semanticPending = false;
				}

				// The listener receives semantic results under id 100 instead of 10001.
				msgId = 100;
				msgData = buildResult("SemanticRslt", msg.obj, 0);
				break;

			// Unknown ids are still forwarded below with their original id and object.
			default:
				super.handleMessage(msg);
			}

			if (listener != null)
			{
				Message message = listener.handler.obtainMessage(msgId, msgData);
				listener.handler.sendMessage(message);

			}
		}
	};

}
