/*
 * Wraps a NetworkHttpHandler created in the constructor and forwards every connection call to it
 * unchanged. It adds disposeLongLink, disposeLopThread and reInitCookie, and NetManager reaches
 * reInitCookie by checking for this type.
 */
package com.calvolia.net;

import com.calvolia.request.HttpRequest2;

public class NetworkHttp extends Tekecommunications
{
	/**
	 * Created with the wrapper and never replaced, so every call goes to the same handler.
	 */
	NetworkHttpHandler nativeHttpNet = null;

	public NetworkHttp()
	{
		nativeHttpNet = new NetworkHttpHandler();
	}

	@Override
	public void cancelAll()
	{
		nativeHttpNet.cancelAll();
	}

	@Override
	public void connecteClose()
	{
		nativeHttpNet.connecteClose();
	}

	public void disposeLongLink()
	{
		nativeHttpNet.disposeLongLink();
	}

	public void disposeLopThread()
	{
		// Forwards to the handler's disposePolThread.
		nativeHttpNet.disposePolThread();
	}

	@Override
	public void dispose()
	{
		nativeHttpNet.dispose();
	}

	@Override
	public void networkContinue()
	{
		nativeHttpNet.networkContinue();
	}

	@Override
	public void networkWait()
	{
		nativeHttpNet.networkWait();
	}

	@Override
	public void addTask2List(HttpRequest2 pCmd)
	{
		nativeHttpNet.addTask2List(pCmd);
	}

	@Override
	public void init(Object o)
	{
		nativeHttpNet.init(o);
	}

	@Override
	public void reSend(HttpRequest2 pCmd)
	{
		nativeHttpNet.reSend(pCmd);
	}

	@Override
	public void setEnableTimeOut(boolean enableTimeout)
	{
		nativeHttpNet.setEnableTimeOut(enableTimeout);
	}

	@Override
	public void setMainNetwork(boolean main)
	{
		nativeHttpNet.setMainNetwork(main);
	}

	@Override
	public void cancelRequest(HttpRequest2 pCmd, boolean ignoreId)
	{
		nativeHttpNet.cancelRequest(pCmd, ignoreId);
	}

	@Override
	public void resetRequestDatas(boolean bAll)
	{
		nativeHttpNet.resetRequestDatas(bAll);
	}

	@Override
	public void setWaitLogin(boolean isWaiting)
	{
		nativeHttpNet.setWaitLogin(isWaiting);
	}

	/**
	 * NetManager.reInitCookie calls this only when its connection is an instance of this class.
	 */
	public void reInitCookie(String url)
	{
		nativeHttpNet.reInitCookie(url);
	}

	@Override
	public void startThreadPool()
	{
		nativeHttpNet.startThreadPool();
	}

}
