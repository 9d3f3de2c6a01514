/*
 * Wraps Apache HttpClient behind static calls that pass an opaque handle, an HttpRequestState,
 * from step to step. A caller creates it with createRequest and adds headers and a method. Then
 * send picks a wifi or carrier bearer and a proxy, and lets createNetwork build a client and a GET
 * or POST carrying those headers. For a POST body, byte, string and file parts are collected into
 * a Vector of streams and attached with setEntity. After that, execute sends the request and
 * stores the response on the state, where the header, cookie and stream getters read it; abort and
 * release end the handle's use.
 */
package com.calvolia.adapter.db;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.script.StorageTools;
import com.calvolia.lcdui.ContentView;
import com.calvolia.net.NetManager;
import com.calvolia.net.NetWork;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * networkType is shared by every request: send treats 1 as a wifi-first mode and drops it to 0
 * when wifi is not connected, and resetNetworkState puts it back to -1.
 */
public class HttpHelper{	 
	//网络类型
	public static int networkType = -1;

	private static ResponseHandler<String> stringResponseHandler = new ResponseHandler<String>() {
		public String readEntity(HttpResponse responseEntity) throws ClientProtocolException, IOException{
			HttpEntity entity = responseEntity.getEntity();
			String out = null;
			if (entity != null) {
				String charset = EntityUtils.getContentCharSet(entity) == null ? HTTP.UTF_8
						: EntityUtils.getContentCharSet(entity);
				out = new String(EntityUtils.toByteArray(entity), charset);
			}
			return out;
		}

		public String handleResponse(HttpResponse responseEntity)
				throws ClientProtocolException, IOException {
			return readEntity(responseEntity);
		}
	};

	/**
	 * Only records host, path and port in a fresh state with an empty header table; no connection
	 * is opened, so none of the declared exceptions come from this body. The returned Object is
	 * the handle that every other method here casts back to HttpRequestState.
	 */
	public static Object createRequest(String host, String path, int port)
			throws IllegalArgumentException, ConnectException,
			ConnectionClosedException, ConnectionPoolTimeoutException, IOException {
		HttpRequestState state = new HttpRequestState();
		state.host = host;
		state.path = path;
		state.port = port;
		return state;
	}

	/**
	 * Needs execute to have stored a response first. Each header becomes a two-element array of
	 * name then value, in the response's order, with repeated names kept as separate entries.
	 */
	public static ArrayList<String[]> getHeaders(Object requestState) {
		HttpResponse httpResponse = ((HttpRequestState) requestState).response;
		Header[] headers = httpResponse.getAllHeaders();
		ArrayList<String[]> headerNameValues = new ArrayList<String[]>(
				headers.length);
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
			String[] headerNameValue = { header.getName(), header.getValue(), };
			headerNameValues.add(headerNameValue);
		}
		return headerNameValues;
	}

	/**
	 * Returns an empty Vector when the stored response has no matching header; matches keep their
	 * response order and duplicates are kept.
	 */
	public static Vector getSetCookieHeaders(Object requestState) {
		HttpRequestState request = (HttpRequestState) requestState;
		Vector cookies = new Vector();
		((DefaultHttpClient) request.client).getCookieStore().getCookies();
		Header[] headers = request.response.getAllHeaders();
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				// header names are case-insensitive ("Set-cookie" is the same header)
				if (headers[i].getName().regionMatches(true, 0, "Set-Cookie", 0, 10)) {
					// Only the first ten characters of the name are compared, so a name such as
					// Set-Cookie2 is collected too.
					cookies.addElement(headers[i].getValue().trim());
				}
			}

		}
		return cookies;
	}

	/**
	 * A null handle is ignored. The aborted flag is set before any abort call, so isAborted
	 * reports true even if a call below throws. Only the request that createNetwork built is
	 * non-null, and the client's connection manager is shut down, which closes its pooled
	 * connections.
	 */
	public static void abort(Object requestState)
			throws NullPointerException, IOException {
		if (requestState == null) {
			return;
		}
		HttpRequestState state = (HttpRequestState) requestState;
		if (state != null) {
			state.aborted = true;
			if (state.getRequest != null)
				state.getRequest.abort();

			if (state.postRequest != null)
				state.postRequest.abort();
			if (state.client != null)
				state.client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Anything other than an HttpRequestState, including null, reports false.
	 */
	public static boolean isAborted(Object requestState){
		if (requestState instanceof HttpRequestState) {
			HttpRequestState state = (HttpRequestState) requestState;
			return state.aborted;
		}
		return false;
	}

	/**恢复网络相关变量
	 * */
	public static void resetNetworkState() {
		// The APN manager is always marked uninitialized, but networkType and the manager itself
		// are only reset while NetManager's service is not started, so networkType survives while
		// that service runs.
		APNManager.getInstance().initialized = false;
		if(!NetManager.isStartedService()){
			networkType = -1;
			APNManager.getInstance().dispose();	
		}
	}
	
	/** 网络相关 */
	public static void addHeader(Object requestState, String key, String value)
			throws NullPointerException, IOException {

		HttpRequestState state = (HttpRequestState) requestState;
		try {
			// Hashtable keeps one value per key, so adding a name twice keeps only the last value.
			// A null key or value, or a released state whose table is null, raises
			// NullPointerException, which is printed here instead of reaching the caller. Headers
			// must be added before send, which copies them onto the request.
			state.headers.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read only by createNetwork, so it has to be set before send; changing it afterwards does not
	 * change the request already built.
	 */
	public static void setMethod(Object requestState, String method)
			throws NullPointerException, IOException {
		HttpRequestState state = (HttpRequestState) requestState;
		state.method = method;
	}

	public static OutputStream getOutputStream(Object requestState)
			throws NullPointerException, IOException {
		return null;
	}

	/**
	 * Sends through execute and converts the response with getResponseCode, so it must follow a
	 * successful send. A null handle gives 404 without any network call, and exceptions from
	 * execute are printed and rethrown unchanged.
	 */
	public static int getStatusCode2(Object requestState)
			throws NullPointerException, IOException, Throwable {
		HttpResponse httpResponse = null;
		int resultCode = 404;
		if (requestState == null) {
			resultCode = 404;
		} else {
			try {
				httpResponse = execute(requestState);
			} catch (Throwable e) {
				e.printStackTrace();
				throw e;
			}
			resultCode = getResponseCode(httpResponse);
		}
		return resultCode;
	}

	/**
	 * Name matching ignores case and the first matching header wins, so for a repeated header only
	 * its first value is returned. Null comes back for a null handle, before execute has stored a
	 * response, or when no header matches.
	 */
	public static String getHeader(Object requestState, String name)
			throws NullPointerException, IOException {
		String headerValue = null;
		if (requestState == null) {
			headerValue = null;
		} else {
			HttpRequestState state = (HttpRequestState) requestState;
			if (state.response != null) {
				Header[] headers = state.response.getAllHeaders();
				String headerName;
				for (int i = 0; i < headers.length; i++) {
					headerName = headers[i].getName().toLowerCase();
					if (headerName != null
							&& headerName.equals(name.toLowerCase())) {
						headerValue = headers[i].getValue();
						break;
					}
				}
			}
		}
		return headerValue;
	}

	/**
	 * Returns the live content stream of the stored response, or null for a null handle or a
	 * response without an entity. The logged length is the entity's declared Content-Length, which
	 * HttpEntity reports as negative when unknown.
	 */
	public static InputStream getInputStream(Object requestState)
			throws NullPointerException, IOException {
		InputStream is = null;
		if (requestState != null) {
			HttpEntity entity = ((HttpRequestState) requestState).response
					.getEntity();
			if (entity != null) {
				is = entity.getContent();
				MscLogger.logMessage("openInputStream data length:"
						+ entity.getContentLength());
			}
		}
		return is;
	}

	/**
	 * A missing response maps to 404 and a 204 No Content status is returned as 20403. Every other
	 * status passes through unchanged, so 200 stays 200 and 500 stays 500.
	 */
	public static int getResponseCode(HttpResponse httpResponse) {
		int resultCode = 200;
		if (httpResponse == null) {
			MscLogger.logMessage("response is null!!");
			return 404;
		}
		resultCode = httpResponse.getStatusLine().getStatusCode();
		if (resultCode == HttpStatus.SC_NO_CONTENT) {
			resultCode = 20403;
		}
		return resultCode;
	}

	/**
	 * Builds the client and the request object on the state without sending anything; execute
	 * sends later. Returns false for a null handle or an empty host, before the state is touched.
	 * A null or empty proxyHost means a direct connection.
	 */
	public static boolean createNetwork(Object requestState, String url,
			String proxyHost, int proxyPort) throws IllegalArgumentException,
			ConnectException, KeyStoreException, UnrecoverableKeyException,
			ConnectionClosedException, ConnectionPoolTimeoutException,
			CertificateException, NoSuchAlgorithmException, IOException,
			KeyManagementException {

		// When this setting is on, a String from queryMato replaces proxyHost and an Integer from
		// queryMatoStatus replaces proxyPort; values of any other type leave the caller's
		// arguments in place.
		if (AppSettings.isMatoEnabled()) {
			Object mato = AppSettings.queryMato();
			if (mato instanceof String) {
				proxyHost = (String) mato;
			}
			Object matoStatus = AppSettings.queryMatoStatus();
			if (matoStatus instanceof Integer) {
				proxyPort = ((Integer) matoStatus).intValue();
			}
		}
		MscLogger.logMessage("Begin CreateNetwork proxy host:" + proxyHost
				+ " ,port:" + proxyPort);
		if (requestState == null) {
			return false;
		}
		HttpRequestState state = (HttpRequestState) requestState;
		if (state.host == null || state.host.equals("")) {
			return false;
		}
		Iterator<String> iterator = state.headers.keySet().iterator();
		state.client = createHttpClient(url, state.port);
		if (proxyHost != null && !"".equals(proxyHost)) {
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			state.client.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		// Any method other than exactly "GET", including null, builds a POST. Stored headers are
		// copied onto either.
		if (state.method != null && state.method.equals("GET")) {
			state.getRequest = new HttpGet(url);
			while (iterator.hasNext()) {
				String element = iterator.next();
				state.getRequest.addHeader(element, (String) state.headers.get(element));
			}
		} else {
			state.postRequest = new HttpPost(url);
			while (iterator.hasNext()) {
				String element = iterator.next();
				state.postRequest.addHeader(element,
						(String) state.headers.get(element));
			}
			// With Expect: 100-continue turned off, the POST sends its body at once instead of
			// waiting for an interim server reply.
			state.postRequest.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		}
		return true;
	}

	/**
	 * The given URL decides the scheme, falling back to AppSettings.serverUrl when it is empty.
	 * Plain http gets a default client. https gets a new client over a thread-safe pool of at most
	 * 5 connections, 3 per route, using the TLS scheme taken from CertificateStore.
	 */
	private static DefaultHttpClient createHttpClient(
			String currentRequestUrl, int port) {
		String url = AppSettings.serverUrl;
		if (StringUtils.isEmpty(currentRequestUrl) == false) {
			url = currentRequestUrl;
		}
		DefaultHttpClient client = new DefaultHttpClient();
		if (url.startsWith("https://")) {
			// https
			int maxTotalConnections = 5;
			int maxConnectionsPerRoute = 3;
			MscLogger.logMessage("getDefaultHttpClient https");
			HttpParams params = new BasicHttpParams();
			params.setParameter("http.conn-manager.max-total", maxTotalConnections);
			params.setParameter("http.conn-manager.max-per-route",
					new ConnPerRouteBean(maxConnectionsPerRoute));
			params.setParameter("http.protocol.expect-continue", false);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf8");

			CredentialsProvider credProvider = new BasicCredentialsProvider();

			String hoststr = url.substring("https://".length());
			String newhost = "443";
			int index1 = hoststr.lastIndexOf(":");
			String host = hoststr;
			if (index1 == -1) {
				index1 = hoststr.indexOf("/");
				host = hoststr.substring(0, index1);
				newhost = "443";
			} else {
				int index2 = hoststr.indexOf("/");
				if (index2 > index1 + 1) {
					newhost = hoststr.substring(index1 + 1, index2);
				}
				host = hoststr.substring(0, index1);
			}
			CertificateStore.host = host;
			credProvider.setCredentials(new AuthScope(host, -1),
					new UsernamePasswordCredentials("admin", "password"));

			// The parsed host and port go into CertificateStore's static fields before its
			// instance and scheme are read; create is called on the store when the scheme's
			// default port differs from the parsed port.
			CertificateStore.port = Integer.parseInt(newhost);
			CertificateStore.getInstance();
			Scheme scheme = CertificateStore.scheme;
			if (scheme == null) {
				scheme = CertificateStore.getInstance().getScheme();
			}
			if (scheme.getDefaultPort() != CertificateStore.port) {
				CertificateStore.create();
			}

			// The pooled manager is built from the first client's scheme registry after the scheme
			// is registered there, and the client is then replaced by a new one over that manager
			// and the https params.
			client.getConnectionManager().getSchemeRegistry().register(scheme);
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
					client.getConnectionManager().getSchemeRegistry());

			client = new DefaultHttpClient(ccm, params);
		}
		// Runs for both the http and the https client, so every client gets the same protocol
		// version, timeouts and cookie policy.
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				NetWork.timeout_read);
		// 请求超时
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				port);
		//添加cookie请求策略
		client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
		return client;
	}

	public static boolean send(Object requestState) {
		if (requestState instanceof HttpRequestState) {
			HttpRequestState request = (HttpRequestState) requestState;
			String proxyHost = null;
			int proxyPort = 0;
			boolean flag = false;
			StringBuffer sbf = new StringBuffer();
			if (AppSettings.serverUrl.startsWith("https://") || ContentView.useHttps) {
				sbf.append("https://").append(request.host).append('/').append(
						request.path);
			} else {
				sbf.append("http://").append(request.host).append('/').append(
						request.path);
			}
			String url = sbf.toString();
			// In mode 1 wifi is tried first with no proxy. If wifi is down, the mode drops to 0
			// for later calls. If createNetwork throws, the carrier path below is tried instead,
			// but a false return ends the call at once.
			if (networkType == 1) {
				if(APNManager.getInstance().isWifiConnected()){
					try {
						MscLogger.log("MSC TAG", "now network is wifi!!");
						flag = createNetwork(requestState, url, null, 0);
						if (!flag) {
							return flag;
						}
					} catch (Exception e) {
						e.printStackTrace();
						flag = false;
					}
				}else{
					networkType = 0;
				}
			}
			// Carrier path, also reached after a failed wifi attempt: setNetworkInterface must
			// succeed or the call returns false, and the APN proxy is used only when wifi is not
			// connected. An exception here is logged and leaves flag false.
			if(!flag)
			try {
				boolean selectBearer = APNManager.setNetworkInterface();
				if (selectBearer) {
					if (!APNManager.getInstance().isWifiConnected()) {
						proxyHost = APNManager.getInstance().proxyAddress;
						proxyPort = APNManager.getInstance().proxyPort;
					}
					flag = createNetwork(requestState, url, proxyHost, proxyPort);
				} else {
					return false;
				}
			} catch (Exception e) {
				MscLogger.logException("create network", e);
				e.printStackTrace();			
			}
			// createNetwork has already copied these onto the built request, so clearing means a
			// later send on the same state starts with no headers; the early returns above skip
			// this.
			request.headers.clear();
			return flag;
		}
		return false;
	}

	/**
	 * Raises the read timeout of an already built client to 60000 ms; before send builds the
	 * client, or for any other object, it does nothing.
	 */
	public static void setSocketTimeout(Object requestState) {
		if (requestState instanceof HttpRequestState) {
			HttpRequestState request = (HttpRequestState) requestState;
			if (request.client != null) {
				request.client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
			}
		}
	}

	/**
	 * Sends whichever request createNetwork built, so send must have returned true first. The
	 * response is kept on the state because the header, cookie and stream getters read it from
	 * there; failures are logged and rethrown. A null handle returns null, which getResponseCode
	 * turns into 404.
	 */
	public static HttpResponse execute(Object requestState)
			throws NullPointerException, IOException, Exception {
		if (requestState == null) {
			return null;
		}
		HttpRequestState state = (HttpRequestState) requestState;
		HttpResponse httpResponse = null;
		try {
			// GET 请求只创建了 getRequest
			httpResponse = state.client.execute(state.postRequest != null
					? state.postRequest : state.getRequest);
			state.response = httpResponse;
		} catch (Exception e) {
			MscLogger.logMessage("execute IOException");
			e.printStackTrace();
			MscLogger.logMessage(e.toString());
			throw e;
		}
		return httpResponse;
	}

	/**
	 * Queues the bytes as one more body part and adds their count to the running total, since a
	 * fresh ByteArrayInputStream reports its whole length from available; 3 bytes on a total of 10
	 * return 13. setEntity later joins such a Vector into the body with that total as its length.
	 */
	public static long addByteStream(Vector streamVector,
			OutputStream outputStream, byte[] data, long totalDataLength) {
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		streamVector.add(stream);
		int length = stream.available();
		totalDataLength += length;
		return totalDataLength;
	}

	/**
	 * Like addByteStream for a string encoded as UTF-8, so the count is in bytes: a string holding
	 * only é adds 2. UTF-8 support is required on every Java platform, so the branch that resets
	 * the total to 0 is not expected to run.
	 */
	public static long addStringStream(Vector<InputStream> datas, OutputStream stream,
			String str, long dataLength) {
		try {
			byte[] data = str.getBytes("utf-8");
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			datas.add(input);
			int length = input.available();
			dataLength += length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			dataLength = 0L;
		}
		return dataLength;
	}

	/**
	 * Only contentArray[1] is read. A String is opened as a file only when streams is a Vector and
	 * the name starts with file or StorageTools accepts it as a storage path; a byte array is
	 * wrapped directly. Null, other strings or any other type add nothing and return the total
	 * unchanged.
	 */
	public static long addPartStream(Object[] contentArray,
			OutputStream ustream, Object streams, long dataLength)
			throws IOException {
		InputStream stream = null;
		String fileName = null;
		if (contentArray[1] != null) {
			if (contentArray[1] instanceof String) {
				fileName = (String) contentArray[1];
				if (streams != null && streams instanceof Vector) {
					if (fileName != null
							&& (fileName.startsWith("file") || StorageTools
									.isStoragePath(fileName))) {
						stream = FileUtil.openInputStream(FileUtil.open(
								fileName));
						if (stream != null) {
							((Vector) streams).add(stream);
							dataLength += stream.available();
						}
					}
				}
			} else if (contentArray[1] instanceof byte[]) {
				byte[] data = (byte[]) contentArray[1];
				stream = new ByteArrayInputStream(data);
				if (stream != null) {
					((Vector) streams).add(stream);
					dataLength += stream.available();
				}
			}
		}
		return dataLength;
	}

	/**
	 * Joins the queued streams in Vector order into one SequenceInputStream and declares
	 * dataLength as its length, so the total must match the bytes queued. It only attaches to a
	 * state whose POST was built by send, and it must come before execute; a GET, a null state or
	 * a non-Vector argument get nothing.
	 */
	public static void setEntity(Object httpState, Object streams,
			long dataLength) {
		if (streams != null && streams instanceof Vector) {
			Enumeration enust = ((Vector) streams).elements();
			SequenceInputStream input = new SequenceInputStream(enust);

			InputStreamEntity reqEntity = new InputStreamEntity(input,
					dataLength);
			HttpRequestState state = (HttpRequestState) httpState;
			if (state != null && state.postRequest != null) {
				state.postRequest.setEntity(reqEntity);
			}
		}
	}

	/**
	 * Returns false for every throwable, so no error is classed as retryable.
	 */
	public static boolean isRetryableError(Throwable t) {
		return false;
	}

	public static boolean isUnknownHostError(Throwable t) {
		return t instanceof UnknownHostException;
	}

	/**
	 * Connect, pool-wait and socket-read timeouts all count; an UnknownHostException does not and
	 * is reported by isUnknownHostError instead.
	 */
	public static boolean isTimeoutError(Throwable t) {
		return t instanceof ConnectTimeoutException
				|| t instanceof ConnectionPoolTimeoutException
				|| t instanceof SocketTimeoutException;
	}

	/**
	 * Narrower than isTimeoutError: the throwable must also carry exactly the message The
	 * operation timed out, so a timeout with any other or a null message gives false.
	 */
	public static boolean isOperationTimeoutError(Throwable t) {
		return (t instanceof ConnectTimeoutException
				|| t instanceof ConnectionPoolTimeoutException || t instanceof SocketTimeoutException)
				&& "The operation timed out".equals(t.getMessage());
	}
	
	/**
	 * Drops the state's references to client, headers, requests and response without aborting or
	 * shutting anything down; abort is the call that stops a request in progress, and afterwards
	 * methods reading these fields find null.
	 */
	public static void release(Object o) {
		if (o != null) {
			if (o instanceof HttpRequestState){
				((HttpRequestState)o).client = null;
				((HttpRequestState)o).headers = null;
				((HttpRequestState)o).client = null;
				((HttpRequestState)o).postRequest = null;
				((HttpRequestState)o).getRequest = null;
				((HttpRequestState)o).response = null;
			}
		}
	}
}
