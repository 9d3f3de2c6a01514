/*
 * Holds one request's mutable state between HttpHelper's static calls: headers and method set
 * before send, the client and request it builds, and the response stored by execute.
 */
package com.calvolia.adapter.db;

import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

class HttpRequestState {
	HttpRequestState() {
		headers = new Hashtable<String, String>();
	}

	boolean aborted;

	String method = null;

	Hashtable<String, String> headers = null;

	HttpClient client = null;

	HttpPost postRequest = null;

	HttpGet getRequest = null;

	String host;

	String path;
	
	int port;

	HttpResponse response;
}
