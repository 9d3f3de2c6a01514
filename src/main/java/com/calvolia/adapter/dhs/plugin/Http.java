/*
 * Static HTTP helpers for the signing plug-in. doGet and doPost return a whole response body as
 * bytes through HttpURLConnection. The other methods send URL-encoded form posts through the
 * Apache client and return the body as text. Each call opens its own connection or client, so
 * calls share no state. doGet and doPost throw on any status other than 200, while the form-post
 * methods return an empty string instead.
 */
package com.calvolia.adapter.dhs.plugin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.calvolia.adapter.db.FileUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Http {

	/**
	 * Returns the body in a byte array sized from Content-Length. For any status other than 200 it
	 * disconnects and then throws.
	 */
	public static byte[] doGet(String url) throws Exception {

		URL pathUrl = new URL(url);

		HttpURLConnection connection = (HttpURLConnection) pathUrl
				.openConnection();

		connection.setRequestMethod("GET");

		// 开始与远程服务器，开始交换数据
		connection.connect();

		int responseCode = connection.getResponseCode();

		if (responseCode != 200) {// 表示访问服务器失败
			connection.disconnect();

			throw new Exception("http error,statucode=" + responseCode);
		}

		int total = connection.getContentLength();
		if (total < 0) {// no declared length (a chunked reply): read to the end
			byte[] all = FileUtil.readAll(connection.getInputStream());
			connection.disconnect();
			return all;
		}
		int readIndex = -1;

		// The buffer is allocated once at the declared length, so a stream that ends early leaves
		// the remaining bytes as zeros.
		byte[] rebuf = new byte[total];

		readIndex = connection.getInputStream().read(rebuf);

		// A single read may deliver fewer bytes than asked for, so this loop reads again at the
		// current offset until total is reached or read reports end with -1. For example, with
		// total 1000 and a first read of 600, the next read asks for 400 bytes at offset 600.
		while (readIndex < total) {// 保证能读一次读完
			int morecount = connection.getInputStream().read(rebuf, readIndex,
					total - readIndex);
			if (morecount < 0) {
				break;
			} else {
				readIndex += morecount;
			}

		}

		connection.disconnect();

		return rebuf;
	}

	/**
	 * Writes data as the request body using the platform default charset, then checks the status
	 * and reads the body the same way doGet does.
	 */
	public static byte[] doPost(String url, String data) throws Exception {

		URL pathUrl = new URL(url);

		HttpURLConnection connection = (HttpURLConnection) pathUrl
				.openConnection();

		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// 开始与远程服务器，开始交换数据
		connection.connect();
		// 向输出流写入服务器数据
		connection.getOutputStream().write(data.getBytes());
		int responseCode = connection.getResponseCode();
		if (responseCode != 200) {// 表示连接服务器失败
			connection.disconnect();
			throw new Exception("http error,statucode=" + responseCode);
		}
		String random = connection.getHeaderField("text");

		BasicResponseHandler responseHandler = new BasicResponseHandler();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		String response;
		response = client.execute(get, responseHandler);

		int total = connection.getContentLength();
		if (total < 0) {// no declared length (a chunked reply): read to the end
			byte[] all = FileUtil.readAll(connection.getInputStream());
			connection.disconnect();
			return all;
		}
		int readIndex = -1;

		byte[] rebuf = new byte[total];

		readIndex = connection.getInputStream().read(rebuf);

		while (readIndex < total) {// 保证能读一次读完
			int morecount = connection.getInputStream().read(rebuf, readIndex,
					total - readIndex);
			if (morecount < 0) {
				break;
			} else {
				readIndex += morecount;
			}

		}
		connection.disconnect();

		return rebuf;
	}

	/**
	 * Fetches url with GET and returns the text between the first start marker and the next end
	 * marker; BasicResponseHandler throws for error statuses. For example, with response "a[xy]b",
	 * start "[" and end "]", the first cut begins at 1+1=2 giving "xy]b", and the second cut keeps
	 * "xy". If start is missing, indexOf gives -1 and the cut begins at start.length()-1; if end
	 * is missing, substring throws.
	 */
	public static String getRandom(String url, String start, String end)
			throws Exception {
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		String response;
		response = client.execute(get, responseHandler);

		String subStart = response.substring(response.indexOf(start)
				+ start.length());
		// 获取结束所在的索引位置
		String subEnd = subStart.substring(0, subStart.indexOf(end));
		return subEnd;
	}

	/**
	 * Posts cms as the UTF-8 form field signData and returns the body only for status 200,
	 * otherwise an empty string.
	 */
	public static String doPostLogin(String url, String cms)
			throws ClientProtocolException, IOException {
		// 发送请求
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("signData", cms));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取返回的字符串
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(httpPost);
		String result = "";
		// 当状态码为200的时候表示访问成功
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity());
		}
		return result;
	}

	/**
	 * Same as the two-argument version, but also sends random in the challenge field.
	 */
	public static String doPostLogin(String url, String cms, String random)
			throws ClientProtocolException, IOException {
		// 发送请求
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("signData", cms));
		params.add(new BasicNameValuePair("challenge", random));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取返回的字符串
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(httpPost);
		String result = "";
		// 当状态码为200的时候表示访问成功
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity());
		}
		return result;
	}

	public static String doPostVerify(String url, String cms)
			throws ClientProtocolException, IOException {
		// 发送请求
		String result = "";
		String p7Data = URLEncoder.encode(cms);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The form entity URL-encodes its values itself, so cms goes in unencoded.
		params.add(new BasicNameValuePair("p7", cms));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取返回的字符串
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(httpPost);

		// 当状态码为200的时候表示访问成功
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity());
		}
		return result;
	}

	/**
	 * Posts the signed text together with the same random value used to sign it and asks for
	 * wantret=idstr. NETCAManager.login splits the returned text on CRLF.
	 */
	public static String doPostCMSform(String url, String cmsform,
			String random) throws ClientProtocolException, IOException {
		// 发送请求
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cms", cmsform));
		params.add(new BasicNameValuePair("random", random));
		params.add(new BasicNameValuePair("wantret", "idstr"));
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		// 获取返回的字符串
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(httpPost);

		String result = "";
		// 当状态码为200的时候表示访问成功
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity());
		}
		return result;
	}
}
