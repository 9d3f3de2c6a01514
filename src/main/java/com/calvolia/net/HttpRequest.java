/*
 * Bridges a script-level XmlHttpRequest to the loopj async HTTP client. send and sendForm choose
 * GET or POST from the request's method and give the library a callback built by
 * getResponseHandler. That callback writes progress back into the same XmlHttpRequest through
 * setReadyState: 1 on start, 4 on success and 5 on failure. It then passes header names, header
 * values, status and body text to onResponse. All instances share one static client, so each send
 * resets the timeout for every request that client makes.
 */
package com.calvolia.net;

import android.os.Looper;
import android.text.TextUtils;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.XmlHttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HttpRequest {
    private XmlHttpRequest dhsRequest;
    /**
     * One client for the whole process; its timeout is whatever the most recent send or sendForm
     * set.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static final String TAG = HttpRequest.class.getSimpleName();

    public HttpRequest(XmlHttpRequest xhr) {
        this.dhsRequest = xhr;
    }

    /**
     * Only a method that lower-cases to "post" takes the POST path; any other value, such as "PUT"
     * or "DELETE", is sent as a GET.
     */
    public void send() {
        client.setTimeout(this.dhsRequest.getTimeout());
        if (this.dhsRequest.getMethod().toLowerCase(Locale.getDefault()).equals("post")) {
            post(this.dhsRequest);
        } else {
            get(this.dhsRequest);
        }
    }

    /**
     * Dispatches like send, but uses the request's form URL and form parameters instead of its
     * url, params and body.
     */
    public void sendForm() {
        client.setTimeout(this.dhsRequest.getTimeout());
        if (this.dhsRequest.getMethod().toLowerCase(Locale.getDefault()).equals("post")) {
            client.post(this.dhsRequest.getFormUrl(), this.dhsRequest.getFormParams(), getResponseHandler());
        } else {
            client.get(this.dhsRequest.getFormUrl(), this.dhsRequest.getFormParams(), getResponseHandler());
        }
    }

    private void get(XmlHttpRequest xhr) {
        RequestParams params = new RequestParams(xhr.getParams());
        client.get(xhr.getUrl(), params, getResponseHandler());
    }

    private void post(XmlHttpRequest xhr) {
        // A non-empty body is posted raw as a string entity with a null content type; otherwise
        // params go as a form. If the entity cannot be built, the exception is printed and no
        // request is sent, so no callback runs.
        if (!TextUtils.isEmpty(xhr.getBody())) {
            try {
                StringEntity entity = new StringEntity(xhr.getBody());
                client.post(PlatformUtil2.context, xhr.getUrl(), entity, null, getResponseHandler());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            RequestParams params = new RequestParams(xhr.getParams());
            client.post(xhr.getUrl(), params, getResponseHandler());
        }
    }

    private ResponseHandlerInterface getResponseHandler() {
        // Answers come on the main thread: a script may send from a thread without a looper.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onStart() {
                dhsRequest.setReadyState(1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MscLogger.log(TAG, "success, statusCode=" + statusCode);
                // UTF-8 is kept unless a Content-Type header names a charset. For "text/html;
                // charset=GBK" the split on ";" yields " charset=GBK", whose split on "=" has two
                // parts, so charset becomes "GBK"; a later Content-Type header would override it.
                String charset = "UTF-8";
                String rsvs[] = new String[headers.length];
                String values[] = new String[headers.length];

                for (int i = 0, len = rsvs.length; i < len; i++) {
                    rsvs[i] = headers[i].getName();
                    values[i] = headers[i].getValue();
                    if (rsvs[i].toLowerCase(Locale.getDefault()).equals("content-type")) {
                        String[] array = values[i].split(";");
                        for (String val : array) {
                            if (val.toLowerCase(Locale.getDefault()).contains("charset")) {
                                if (val.split("=").length == 2) {
                                    charset = val.split("=")[1];
                                }
                            }
                        }
                    }
                }
                // If the charset name is unknown the decode throws, and the script receives an
                // empty string with the real status code.
                String response = "";
                try {
                    response = new String(responseBody, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                dhsRequest.setReadyState(4);
                dhsRequest.onResponse(rsvs, values, statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                e.printStackTrace();
                String rsvs[] = null;
                String values[] = null;
                // Headers can be null on failure, in which case both arrays stay null and
                // onResponse gets null for names and values.
                if (headers != null) {
                    rsvs = new String[headers.length];
                    values = new String[headers.length];

                    for (int i = 0; i < rsvs.length; i++) {
                        rsvs[i] = headers[i].getName();
                        values[i] = headers[i].getValue();
                    }
                }
                dhsRequest.setReadyState(5);
                // The exception message takes the place of the body text.
                dhsRequest.onResponse(rsvs, values, statusCode, e.getMessage());
            }
        };
    }


}
