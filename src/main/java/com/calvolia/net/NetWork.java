/*
 * Abstract base for connections that feed queued requests to a subclass through one background
 * thread. Requests wait in questDataList. On each cycle, if fewer than 20 items are in exeVector,
 * the thread passes the first queued item not already there to execSyncEvent while holding the
 * questDataList lock. The class also keeps the shared read-timeout and relogin settings in
 * statics. It finds the cookie manager and reconnect count through mConfig, or else through the
 * app found for a URL.
 */
package com.calvolia.net;

import com.calvolia.adapter.MscLogger;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.request.HttpRequest2;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public abstract class NetWork extends Tekecommunications implements Runnable
{
	/**
	 * 50 * 1024 = 51,200 bytes.
	 */
	public static int bufferSize = 50 * 1024;// 接收缓存的大小
	/**
	 * 60 * 1000 = 60,000 ms; TIMEOUT_READ has the same value and is the default that
	 * reInitReadTimeout restores.
	 */
	public static final int so_timeout = 60 * 1000;// 超时设置
	public static final int TIMEOUT_READ = 60 * 1000;
	public static int timeout_read = TIMEOUT_READ;// 默认读超时时间(ms)
	public static boolean timeoutRelogin = true;
	public boolean isMain = true;

	Thread mSyncThread;
	public boolean isOnline = false;

	protected boolean isEncrypt = false;// 加密标志
	protected boolean Flag_Online = false;
	protected int trID = 10;

	public NetWork()
	{
		questDataList = new Vector();
		exeVector = new Vector();
	}

	@Override
	public void startThreadPool()
	{

		// Calling this while the thread exists starts nothing new; setting mSyncThread to null
		// ends the loop at its next check.
		if (mSyncThread == null)
		{
			mSyncThread = new Thread()
			{
				@Override
				public void run()
				{
					while (true)
					{
						try
						{
							if (mSyncThread == null)
								break;

							if (!questDataList.isEmpty())
							{
								// At most one request is handed off per cycle, so about one per
								// 100 ms, and none while exeVector holds 20 or more.
								if (exeVector.size() < MAX_EXE_REQUESTDATA)
								{

									synchronized (questDataList)
									{
										for (int i = 0; i < questDataList.size(); i++)
										{
											Object o = (Object)questDataList.elementAt(i);
											if (!exeVector.contains(o))
											{
												// execSyncEvent runs inside the questDataList
												// monitor, and Vector's own methods lock the same
												// monitor, so other threads calling methods on that
												// list wait until it returns.
												execSyncEvent(o);
												break;
											}
										}
									}
								}
							}
							else
							{
								// An empty queue sleeps 100 ms here plus the 100 ms below, 200 ms
								// per idle cycle.
								Thread.sleep(100);
							}
							Thread.sleep(100);
						}
						catch (Exception e)
						{
							// Exceptions are printed and the loop keeps running.
							e.printStackTrace();
						}
					}
				}
			};
			mSyncThread.start();
		}

	}

	@Override
	public void setEnableTimeOut(boolean b)
	{

	}

	@Override
	public void setMainNetwork(boolean b)
	{

	}

	/**
	 * Clears the executing list under its own lock; the poll thread keeps running, and cleared
	 * items that are still queued can be handed off again.
	 */
	final void disposeSyncThread()
	{
		if (exeVector != null)
		{
			synchronized (exeVector)
			{
				try
				{
					exeVector.removeAllElements();
				}
				catch (Throwable l)
				{
					MscLogger.logException("disponseSyncThread", l);
				}
			}
		}
	}

	@Override
	public void cancelAll()
	{
	}

	@Override
	public void connecteClose()
	{
	}

	@Override
	public void networkContinue()
	{
	}

	@Override
	public void networkWait()
	{
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void reSend(HttpRequest2 pCmd)
	{
	}

	protected ByteArrayOutputStream baos = null;/* 字节写入流 */

	public void setBoolEncrypt(boolean b)
	{
		isEncrypt = b;
	}

	private final int MAX_EXE_REQUESTDATA = 20;
	Vector exeVector = null;
	public Object lock = new Object();
	protected Vector questDataList = null;
	public TelecomConfig mConfig = null;

	public synchronized void setCookie(String urlhost, Vector headers, boolean ignoreId)
	{
		// Nothing is stored when headers are null or no cookie manager is found for the host.
		if (headers == null) { return; }
		CookieManager cm = getCookieManager(urlhost);
		if (cm == null) { return; }

		int sessionCount = 0;
		int idCount = 0;
		for (int i = 0; i < headers.size(); i++)
		{
			String head = (String)headers.elementAt(i);
			if (StringUtils.indexOf(head, "CLIENTID") != -1)
			{
				idCount++;
			}
			if (StringUtils.indexOf(head, "CLIENTSESSIONID") != -1)
			{
				sessionCount++;
			}
		}
		// 同时包含CLIENTID和CLIENTSESSIONID时才解除mLockCLIENTID
		if (sessionCount != 0 && idCount != 0)
		{
			cm.setmLockCLIENTID(false);
		}
		// Every header is passed to the cookie manager, whatever its name.
		for (int i = 0; i < headers.size(); i++)
		{
			String head = (String)headers.elementAt(i);
			cm.setCookie(head);
		}
		// ignoreId true re-locks CLIENTID after the headers are applied, overriding the unlock
		// above.
		if (ignoreId)
		{
			cm.setmLockCLIENTID(ignoreId);
		}
	}

	public String getCookie(String url)
	{
		CookieManager cm = getCookieManager(url);
		return cm == null ? null : cm.getCookie();
	}

	public void reInitCookie(String url)
	{
		CookieManager cm = null;
		// Unlike getCookieManager, this never creates a manager; if none exists yet, it does
		// nothing.
		if (mConfig != null && TelecomConfig.mCookieManager != null)
		{
			cm = TelecomConfig.mCookieManager;
		}
		else if (!StringUtils.isEmpty(url))
		{
			MscApplication application = AppManager.findApp(url);
			if (application != null && application.telecomConfig != null)
			{
				TelecomConfig pConfig = application.telecomConfig;
				cm = TelecomConfig.mCookieManager;
			}
		}
		if (cm != null)
		{
			cm.reInit();
		}
	}

	/**
	 * One static CookieManager on TelecomConfig serves every host; without mConfig, the URL must
	 * match an app with a telecom config.
	 */
	public CookieManager getCookieManager(String url)
	{
		CookieManager cm = null;
		if (mConfig != null)
		{
			if (TelecomConfig.mCookieManager == null)
			{
				TelecomConfig.mCookieManager = new CookieManager(url);
			}
			cm = TelecomConfig.mCookieManager;
		}
		else if (!StringUtils.isEmpty(url))
		{
			MscApplication application = AppManager.findApp(url);
			if (application != null && application.telecomConfig != null)
			{
				TelecomConfig pConfig = application.telecomConfig;
				if (TelecomConfig.mCookieManager == null)
				{
					TelecomConfig.mCookieManager = new CookieManager(url);
				}
				cm = TelecomConfig.mCookieManager;
			}
		}
		return cm;
	}

	public int getReconnectCount(String url)
	{
		int count = 0;
		if (mConfig != null)
		{
			// The count falls back to 0 when neither mConfig nor a matching app config exists.
			count = mConfig.autoReconnectCount;
		}
		else if (!StringUtils.isEmpty(url))
		{
			MscApplication application = AppManager.findApp(url);
			if (application != null && application.telecomConfig != null)
			{
				count = application.telecomConfig.autoReconnectCount;
			}
		}
		return count;
	}

	/**
	 * 设置读超时
	 *
	 * @param seconds
	 */
	public static void setReadTimeout(int seconds)
	{
		// Seconds become milliseconds, e.g. 30 gives 30,000; zero or negative values leave the
		// current timeout unchanged.
		if (seconds > 0)
		{
			timeout_read = seconds * 1000;
		}
	}

	/**
	 * 重置读超时为默认值 60s
	 */
	public static void reInitReadTimeout()
	{
		timeout_read = TIMEOUT_READ;
	}

	/**
	 * 读超时后是否需要重新登陆 参照这个变量值
	 */
	public static boolean isTimeoutRelogin()
	{
		MscLogger.log("timeoutlog", "istimeoutRelogin:" + timeoutRelogin);
		return timeoutRelogin;
	}

	public static void setTimeoutRelogin(boolean isRelogin)
	{
		MscLogger.log("timeoutlog", "settimeoutRelogin:" + isRelogin);
		timeoutRelogin = isRelogin;
	}

	public abstract void execSyncEvent(Object event);

}
