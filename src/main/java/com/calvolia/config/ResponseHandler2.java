package com.calvolia.config;

/**
 * Takes a response that a callback received: source is the callback (it holds the result),
 * event names the engine event the response is handled as, isError marks a failed request.
 */
public interface ResponseHandler2 {

	public void dispatch(Object source, String event, boolean isError);
}
