package com.calvolia.net;

import com.calvolia.request.HttpRequest2;

/**
 * Contract for the request transport: lifecycle, queueing and cancelling HttpRequest2 objects, and
 * waiting or continuing the network.
 */
public abstract class Tekecommunications {
	public abstract void cancelAll();
	public abstract void dispose();
	public abstract void init(Object config);
	public abstract void resetRequestDatas(boolean isDestroy);
	public abstract void addTask2List(HttpRequest2 request);
	public abstract void cancelRequest(HttpRequest2 request,boolean isRemove);
	public abstract void reSend(HttpRequest2 request);
	public abstract void startThreadPool();
	public abstract void connecteClose();
	public abstract void setEnableTimeOut(boolean isTimerOut);
	public abstract void setMainNetwork(boolean isExit);
	public abstract void setWaitLogin(boolean isLogin);
	public abstract void networkContinue();
	public abstract void networkWait();
}
