/*
 * Gives scripts an HTTP request object. open, send, setRequestHeader and abort gather their string
 * arguments and queue them with a shared HttpManager, and network callbacks then fill in the
 * response. processReceiveCmd stores headers and status and sets readyState 3, processReceiveData
 * appends body bytes, processReceiveOver decodes them as UTF-8, and netState sets readyState to 4
 * or 5. ScriptBridge.invoke is called after the header step and after each state-changing netState
 * code. Once aborted is set, every callback ignores input until the next send clears it.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.request.HttpRequest2;
import com.calvolia.util.DomUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class XMLHttpRequest extends g implements ReceiveHandler,
		NetStateListener {

	public static final g PROTOTYPE = new g(
			g.OBJECT_PROTOTYPE)
			.addNative("open", 100001, 2)
			.addNative("send", 100002, 1)
			.addNative("setRequestHeader", 100003, 2)
			.addNative("abort", 100004, 0)
			.addNative("getAllResponseHeaders", 100005, 0)
			.addNative("getResponseHeader", 100006, 1)
			.addNative("readyState", 100007, -1)
			.addNative("status", 100009, -1)
			.addNative("responseXML", 100011, -1)
			.addNative("onreadystatechange", 100013, -1)
			.addNative("responseText", 100015, -1)
			.addNative("timeout", 100017, -1);
	/**
	 * Static, so all instances share one manager, created on the first queued call.
	 */
	protected static HttpManager sharedManager;
	protected int readyState = 0;
	protected int statusCode;
	protected f onReadyStateChange = null;
	protected XMLDocument responseDocument;
	/**
	 * Read and cleared only: abort detaches its listener and handler, and dispose disposes it.
	 */
	HttpRequest2 connection;
	ByteArrayOutputStream responseBuffer = null;
	String[] responseHeaderNames;
	String[] responseHeaderValues;
	String responseText;
	/**
	 * Kept in milliseconds: a script value of 30 is stored and read back as 30000.
	 */
	private int timeoutMillis;
	boolean aborted = false;
	/**
	 * Passed as the first two handler arguments and to ScriptBridge.invoke; id 100000 fills it
	 * from command 42 when null.
	 */
	Object scope;

	public XMLHttpRequest(g o) {
		super(PROTOTYPE);

		this.scope = o;
	}

	public void evalNative(int id, b_2 retVal, int offset, int length) {
		switch (id) {
		case 100000: {
			try {

				if (scope == null) {
					byte cmd = 42;
					scope = ScriptBridge.processor.processSrc(cmd, null, null,
							this, null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		case 100001:
		case 100002:
		case 100003:
		case 100004: {
			try {
				String[] data = new String[length];
				// Reads length values starting at offset + 2, so a length of 2 reads offset + 2
				// and offset + 3.
				for (int i = 0; i < length; i++) {
					data[i] = retVal.f(offset + 2 + i);

				}

				if (sharedManager == null) {
					sharedManager = HttpManager.getInstance();
				}

				// Each queue entry is {boxed id, this request, argument strings}.
				sharedManager.enqueue(new Object[] {
						PlatformUtil2.box(id), this, data });

				if (id == 100001) {
					// readyState is reset to 0 when open is queued.
					readyState = 0;
				}

				if (id == 100004) {
					// 中止请求
					aborted = true;

					if (connection != null) {
						connection.listener = null;
						connection.responseHandler = null;
					}
					break;
				}

				if (id == 100002) {
					// send clears aborted so this request's callbacks are handled again, and
					// writes true at offset.
					aborted = false;
					retVal.a(offset, true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
			break;

		case 100005: {
			try {

				// Unless readyState is 4, the exception is caught and printed and nothing is
				// written at offset.
				if (readyState != 4) {
					throw new Exception(
							"readyState error when use getAllResponseHeaders()");
				}

				StringBuffer sb = new StringBuffer();
				for (int i = 0, len = responseHeaderNames.length; i < len; i++) {
					// Each header becomes "name：value\n" with a full-width colon, so {"A"}/{"1"}
					// gives "A：1\n".
					sb.append(responseHeaderNames[i]).append("：")
							.append(responseHeaderValues[i]).append("\n");
				}

				retVal.a(offset, sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		case 100006: {
			try {

				String key = (String) retVal.f(offset + 2);

				// No readyState check here; matching ignores case, each match ends with "\n", and
				// no match yields an empty string.
				int len = responseHeaderNames.length;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < len; i++) {
					if (responseHeaderNames[i] != null
							&& key.toLowerCase().equals(
									responseHeaderNames[i].toLowerCase()))
						sb.append(responseHeaderValues[i]).append("\n");
				}

				retVal.a(offset, sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		case 100007: {
			try {
				retVal.a(offset, readyState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		case 100009: {
			try {
				retVal.a(offset, statusCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case 100011: {
			try {
				if (readyState != 4) {
					throw new Exception("readyState error when use reponseXML");
				}

				// Each read parses the buffer again into a new XMLDocument; an empty buffer leaves
				// the earlier responseDocument in place.
				if (responseBuffer != null && responseBuffer.size() > 0) {
					byte[] buffer = responseBuffer.toByteArray();
					InputStream bais = new ByteArrayInputStream(buffer);

					setResponseDocument(DomUtils.parse(bais));

					bais.close();
				}

				retVal.a(offset, responseDocument);
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
			break;

		case 100013: {
			try {
				retVal.a(offset, onReadyStateChange);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		case 100014: {
			try {
				onReadyStateChange = (f) retVal.c(offset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		case 100015: {
			try {
				if (readyState != 4) {
					throw new Exception("readyState error when use reponseXML");
				}

				if (responseBuffer != null && responseBuffer.size() > 0) {
					responseText = new String(responseBuffer.toByteArray(),
							"utf-8");
				}

				retVal.a(offset, responseText);
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
			break;

		case 100017: {
			try {
				retVal.a(offset, timeoutMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		case 100018: {
			try {

				// The script gives seconds, and this stores milliseconds.
				this.timeoutMillis = retVal.b(offset) * 1000;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		default:
			try {
				super.evalNative(id, retVal, offset, length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void fireReadyStateChange() {
		if (onReadyStateChange != null) {
			f func = onReadyStateChange;
			b_2 args = new b_2();
			// The handler gets scope as its first two arguments and itself as the third.
			args.a(0, scope);
			args.a(1, scope);
			args.a(2, func);
			func.a(args, 1, 0);
		}
	}

	public void processReceiveCmd(String[] names, String[] values, int type,
			int state, HttpRequest2 data) {
		if (!aborted) {
			if (responseBuffer != null) {
				responseBuffer = null;
			}
			// Every header callback starts a new buffer, dropping any bytes received before it.
			responseBuffer = new ByteArrayOutputStream();

			this.responseHeaderNames = names;
			this.responseHeaderValues = values;

			if (state == 206) {
				// A 206 response is reported to scripts as 200.
				statusCode = 200;
			} else {
				statusCode = state;
			}

			readyState = 3;

			ScriptBridge.invoke(scope, this, 3, null);
		}
	}

	public void processReceiveData(byte[] v, int nRead) {
		if (!aborted) {
			// Relies on processReceiveCmd having created responseBuffer; the first nRead bytes of
			// v are appended.
			responseBuffer.write(v, 0, nRead);
		}
	}

	public void processReceiveOver(Object v) {
		if (!aborted) {
			try {
				if (responseBuffer != null) {
					responseText = new String(responseBuffer.toByteArray(),
							"utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setStatus(int status) {
		this.statusCode = status;
	}

	public void setReadyState(int readyState) {
		this.readyState = readyState;
	}

	public void setResponseDocument(Object doc) {
		this.responseDocument = new XMLDocument().parse(doc);
	}

	public int getTimeout() {
		return timeoutMillis;
	}

	public void netState(byte code, HttpRequest2 data) {

		boolean reset = true;
		// Codes 1, 2, 3, 4 and 10 finish with the status unchanged, 11 finishes with status -1,
		// and 12 sets status -1 and readyState 5. Other codes, or any code while aborted, change
		// nothing and skip the invoke.
		if (code == 2
				|| code == 4
				|| code == 1
				|| code == 10
				|| code == 3) {// 接收请求成功完成的通知事件

			if (!aborted) {
				readyState = 4;
			} else {
				reset = false;
			}
		} else if (code == 11) {
			if (!aborted) {
				statusCode = -1;
				readyState = 4;
			} else {
				reset = false;
			}
		} else if (code == 12) {
			if (!aborted) {
				statusCode = -1;
				readyState = 5;
			} else {
				reset = false;
			}
		} else {
			reset = false;
		}

		if (reset) {
			ScriptBridge.invoke(scope, this, 3, null);
		}

	}

	public String toString() {
		return "[object XMLHttpRequest]";
	}

	// 回收对象,释放资源，清除缓存
	public void dispose() {
		super.dispose();

		// The shared manager serves every live instance: only this one's queued steps are dropped.
		if (null != sharedManager) {
			sharedManager.remove(this);
		}

		// responseText is not cleared, so a later responseText read at readyState 4 still returns
		// the last decoded text.
		responseDocument = null;
		responseBuffer = null;
		scope = null;

		if (null != connection) {
			connection.dispose();
			connection = null;
			scope = null;

		}
	}

}
