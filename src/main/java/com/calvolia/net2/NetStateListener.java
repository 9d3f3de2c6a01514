package com.calvolia.net2;

import com.calvolia.request.HttpRequest2;

/**
 * Notified with a new network state and the request it concerns.
 */
public interface NetStateListener {
	/**
	 * 网络状态改变
	 * 
	 * @param state 网络状态
	 * @param request 
	 */
	public void netState(byte state, HttpRequest2 request);
}
