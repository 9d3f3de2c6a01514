/*
 * Script-side HTTP request object. A script sets the URL through send's argument, the method
 * through type, the body through data, query pairs through addParams, and multipart fields through
 * addFileParams and addFormParams. send and sendForm hand this object to a new HttpRequest, which
 * reads those values back through the getters. Results arrive in onResponse, which stores headers,
 * status and text, then calls the script's onreadystatechange function. Property reads use the
 * registered id; assignments arrive at the id one higher, with the value at argumentsOffset.
 */
package com.calvolia.script;

import android.text.TextUtils;

import com.calvolia.net.HttpRequest;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;

public class XmlHttpRequest extends com.google.a.b.g {

    public static final com.google.a.b.g prototype = new com.google.a.b.g(
            OBJECT_PROTOTYPE).addNative("open", 880001, 2)
            .addNative("send", 880002, 1)
            .addNative("setRequestHeader", 880003, 2)
            .addNative("abort", 880004, 0)
            .addNative("getAllResponseHeaders",
                    880005, 0)
            .addNative("getResponseHeader", 880006, 1)
            .addNative("readyState", 880007, -1)
            .addNative("status", 880009, -1)
            .addNative("responseXML", 880011, -1)
            .addNative("onreadystatechange",
                    880013, -1)
            .addNative("responseText", 880015, -1)
            .addNative("data", 880019, -1)

			.addNative("type", 880021, -1)
			.addNative("timeout", 880017, -1).addNative("addParams", 880025, 2).addNative("removeParams", 880026, 0)
			.addNative("addFileParams", 880027, 2)
			.addNative("addFormParams", 880028, 2)
			.addNative("sendForm", 880029, 1);
    String responseText;
    protected XMLDocument document;
    protected int readyState = 0;
    protected int statusCode;
    private String data;
    /**
     * Held in milliseconds: assignment multiplies the script value by 1000, and reading timeout
     * returns that product, e.g. 5 is stored and read back as 5000.
     */
    private int timeout;
    /**
     * Defaults to "get" and is returned as is by getMethod.
     */
    private String type = "get";
    /**
     * addParams fills this with key and value pairs, and a repeated key overwrites the earlier
     * value. removeParams clears it, and getParams returns this same map.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    protected String url;
    protected String formData;
    /**
     * Accumulates fields for sendForm. Only this class adds to it here, so fields persist across
     * sendForm calls on the same object.
     */
    private RequestParams formParams = new RequestParams();

    protected com.google.a.b.f onReadyStateChange = null;
    String[] responseHeaders;
    String[] responseValues;
    /**
     * When true, onResponse discards the response entirely, leaving earlier headers, status and
     * text in place.
     */
    boolean ignoreResponse = false;
    /**
     * Given at construction, filled by the 880000 case only when null, and cleared by dispose.
     */
    protected Object scope;

    public XmlHttpRequest(com.google.a.b.g scope) {
        super(prototype);
        this.scope = scope;
    }

    @Override
    public void evalNative(int nativeMethod, com.google.a.b.b_2 arguments,
            int argumentsOffset, int argumentCount) {
        // Every exception, including the readyState errors thrown below, is caught and printed, so
        // the script never sees it.
        try {
            switch (nativeMethod) {
                case 880000:
                    if (scope == null) {
                        scope = ScriptBridge.processor.processSrc((byte) '*', null, null,
                                this, null);
                    }
                    break;
                case 880002:
                    url = arguments.f(argumentsOffset + 2);
                    new HttpRequest(this).send();
                    break;
                case 880003:
                    break;
                case 880004:
                    break;
                case 880005:
                    // onResponse does not touch readyState; only setReadyState does, so whatever
                    // drives the request must set 4 before headers can be listed.
                    if (readyState != 4) {
                        throw new Exception(
                                "readyState error when use getAllResponseHeaders()");
                    }
                    // Headers and values are paired by index, e.g. "Content-Type" and "text/xml"
                    // become one line. Both arrays must therefore be the same length.
                    StringBuffer allHeaders = new StringBuffer();
                    int length = responseHeaders.length;
                    for (int h = 0; h < length; h++) {
                        allHeaders.append(responseHeaders[h]).append("：")
                                .append(responseValues[h]).append("\n");
                    }
                    arguments.a(argumentsOffset, allHeaders.toString());
                    break;
                case 880006:
                    // Names match case-insensitively, and each match appends its value and a
                    // newline, so a repeated header gives both values and no match gives "".
                    // Before any response, responseHeaders is null and the length read throws into
                    // the outer catch.
                    String headerName = arguments.f(argumentsOffset + 2);
                    int len = responseHeaders.length;
                    StringBuffer header = new StringBuffer();
                    for (int h = 0; h < len; h++) {
                        if (responseHeaders[h] != null
                                && headerName.toLowerCase().equals(
                                        responseHeaders[h].toLowerCase())) {
                            header.append(responseValues[h]).append("\n");
                        }
                    }
                    arguments.a(argumentsOffset, header.toString());

                    break;

                case 880007:
                    arguments.a(argumentsOffset, readyState);
                    break;
                case 880009:
                    arguments.a(argumentsOffset, statusCode);
                    break;

                case 880013:
                    arguments.a(argumentsOffset, onReadyStateChange);
                    break;
                case 880014:
                    // Assignment of onreadystatechange. A non-function value fails the cast and is
                    // swallowed by the outer catch.
                    onReadyStateChange = (com.google.a.b.f) arguments
                            .c(argumentsOffset);
                    break;
                case 880015:
                    arguments.a(argumentsOffset, responseText);
                    break;
                case 880017:
                    arguments.a(argumentsOffset, timeout);
                    break;
                case 880018:
                    // Converts the script's seconds to milliseconds, e.g. 3 becomes 3000.
                    timeout = (int) arguments.b(argumentsOffset);
                    timeout = timeout * 1000;
                    break;
                case 880019:
                    arguments.a(argumentsOffset, data);
                    break;
                case 880020:
                    data = arguments.f(argumentsOffset);
                    break;
                case 880021:
                    arguments.a(argumentsOffset, type);
                    break;
                case 880022:
                    type = arguments.f(argumentsOffset);
                    break;
                case 880025:
                    String key = arguments.f(argumentsOffset + 2);
                    String value = arguments.f(argumentsOffset + 3);
                    // A pair is dropped unless both key and value are non-empty.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
						params.put(key, value);
					}
                    break;
                case 880026:
                    params.clear();
                    break;
				case 880027: {
					String fileFieldName = arguments.f(argumentsOffset + 2);
					String filePath = arguments.f(argumentsOffset + 3);
					// The path is resolved through StorageTools before the existence check. A
					// missing file returns false and adds nothing to formParams.
					File uploadFile = new File(StorageTools.resolvePath(filePath));
					if (uploadFile.exists()) {
						formParams.put(fileFieldName, uploadFile);
						arguments.a(argumentsOffset, true);
					} else {
						arguments.a(argumentsOffset, false);
					}
					break;
				}
				case 880028: {
					String key_ = arguments.f(argumentsOffset + 2);
					String value_ = arguments.f(argumentsOffset + 3);
					// Unlike addParams, this adds the pair without checking for empty or null
					// strings.
					formParams.put(key_, value_);
					break;
				}
				case 880029:{
					// The argument is kept as formData, which HttpRequest reads back through
					// getFormUrl.
					formData = arguments.f(argumentsOffset + 2);
					new HttpRequest(this).sendForm();
					break;
				}
                default:
                    super.evalNative(nativeMethod, arguments, argumentsOffset,
                            argumentCount);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an argument list with scope in slots 0 and 1 and the function in slot 2, then hands
     * it to the function with 1 and 0. Nothing happens while no handler is assigned.
     */
    protected void notifyReadyStateChange() {
        if (onReadyStateChange != null) {
            com.google.a.b.f func = onReadyStateChange;
            final com.google.a.b.b_2 arguments = new com.google.a.b.b_2();
            arguments.a(0, this.scope); // scope
            arguments.a(1, this.scope);
            arguments.a(2, func);
            func.a(arguments, 1, 0);
        }
    }

    public void onResponse(String[] headers, String[] value, int code,
        String text) {
        
        if (!ignoreResponse) {
            responseHeaders = headers;
            responseValues = value;
            
            // A 206 is stored as 200; every other code is stored unchanged.
            if (code == 206)
                statusCode = 200;
            else
                statusCode = code;
            
            responseText = text;
            // The handler runs right after the headers, status and text are stored, without any
            // change to readyState.
            notifyReadyStateChange();
        }
    }
    
    public void setReadyState(int i) {
        this.readyState = i;
    }
    
    public int getTimeout() {
        return this.timeout;
    }
    
    public String getBody() {
        return this.data;
    }

    public String getMethod() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
    public String getFormUrl(){
        return formData;
    }

	public RequestParams getFormParams() {
		return formParams;
	}

	@Override
    public String toString() {
        return "[object HttpRequest]";
    }

    @Override
    public void dispose() {
        // After the superclass cleanup, the document and scope references are dropped as well.
        super.dispose();
        document = null;
        scope = null;
    }
}
