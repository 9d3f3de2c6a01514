/*
 * Holds the settings of one HTTP request: host, method, cache and retry flags, and request
 * parameters kept as parallel name and value lists. Parameters arrive through addParam,
 * addHeaderOnce, setParams and setBody, and setParam and getParam address the first entry with a
 * given name. As a Task, excute counts calls toward a limit; once it is finished, it notifies
 * responseHandler and unregisters from GestureDispatcher. dispose, also reached through release,
 * empties the lists, disposes uploads held in an array body and drops the callbacks.
 */
package com.calvolia.request;

import com.calvolia.net.NetWork;
import com.calvolia.net2.DataCallback;
import com.calvolia.net2.NetStateListener;
import com.calvolia.net2.ReceiveHandler;
import com.calvolia.script.UploadTaskObject;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StringUtils;
import com.calvolia.util.Task;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpRequest2 extends RequestBase implements Task
{
  /**
   * For an ALT request, excute measures 60000 ms from this value using System.currentTimeMillis,
   * so it must be set on that same clock.
   */
  public long startTime;
  public long lastTime;
  public long bytesSent;
  public long bytesReceived;
  public long totalBytes;
  public String payload;
  public Object attachment;
  public DataCallback response;
  private boolean keepAlive = false;
  private boolean async = false;
  public boolean closed = false;
  private boolean sent = false;
  private boolean followRedirects = true;
  protected boolean useCache = true;
  protected boolean allowCookies = true;
  public boolean paused = false;
  public boolean retryable = true;
  public boolean oneShot = false;
  public boolean verifySsl = true;
  public boolean compressed = false;
  public boolean cookieEnabled = false;
  public boolean debug = false;
  public boolean cachedResponse = false;
  public boolean secureOnly = false;
  public boolean completed;
  /**
   * Set by the network when the last send failed, cleared when a send starts.
   */
  public boolean failed;
  /**
   * The response's dhencode header: "1" AES, "2" RSA; "0" passes the body through as received.
   */
  public String encodeMode = "0";
  public boolean noDownloadCheck = false;
  public boolean useUploadFileId = false;
  public String boundary = null;
  public boolean chunked = false;
  public boolean active = true;
  public boolean autoRetry = true;
  /**
   * Decides whether reaching the excute call limit counts as finished, which notifies the handler;
   * when false, counting just stops.
   */
  public boolean retryEnabled = false;
  public boolean gzip = false;
  private byte mode = 0;
  public int maxRetries = -1;
  public int interval = 1;
  private int redirectCount = 0;
  /**
   * Counts excute calls; -1 means counting is stopped and excute does nothing.
   */
  public int retryCount = 0;
  /**
   * Never below 60000: with a NetWork.timeout_read of 30000 the timeout is 60000, and with 90000
   * it is 90000.
   */
  private int timeout = Math.max(NetWork.timeout_read, 60000);
  public long offset = 0L;
  public byte flags = 0;
  protected String method = "QRY";
  /**
   * 524288 is 512 * 1024; it is static, so it is shared by every request.
   */
  public static long maxBufferSize = 524288L;
  private String host = AppSettings.serverUrl;
  /**
   * With this default, isCacheable returns false until another value is set.
   */
  public String cacheControl = "no-cache";
  public String expires = "0";
  private String requestType = "HTTP_POST";
  public String rangeStart = "0";
  public String rangeEnd = "0";
  public String contentType = null;
  public boolean streaming = false;
  public Object body = null;
  public ReceiveHandler listener = null;
  public NetStateListener responseHandler = null;
  private ArrayList<String> headerNames = null;
  private ArrayList<Object> headerValues = null;
  public HashMap<String, String> formParams = null;
  public HashMap<String, String> extraParams = null;

  /**
   * Host falls back to AppSettings.serverUrl when the app id maps to no app host. The URL starts
   * empty until setUrl. Both parameter lists exist after construction.
   */
  protected HttpRequest2(String appId1)
  {
    appId = appId1;
    url = "";
    // Replaces the host field's initial value with the app's host when there is one.
    host = RequestFactory.resolveHost(appId1);
    method = "QRY";
    // Field initializers leave both lists null, so both are always created here.
    if (headerNames == null) {
      headerNames = new ArrayList<String>();
    }
    if (headerValues == null)
      headerValues = new ArrayList<Object>();
  }

  /**
   * Clears only the paused state; retry counting and the parameters stay as they are.
   */
  public void reset()
  {
	this.active = true;
    this.paused = false;
  }

  public boolean isAllowCookies() {
    return this.allowCookies;
  }

  public void setAllowCookies(boolean allowCookies2) {
    this.allowCookies = allowCookies2;
  }

  public boolean isFollowRedirects() {
    return this.followRedirects;
  }

  public void setFollowRedirects(boolean followRedirects2) {
    this.followRedirects = followRedirects2;
  }

  public boolean isUseCache() {
    return this.useCache;
  }

  public void setUseCache(boolean useCache2) {
    this.useCache = useCache2;
  }

  public byte getMode()
  {
    return this.mode;
  }

  public void setMode(byte mode2)
  {
    this.mode = mode2;
  }

  public String getMethod()
  {
    return this.method;
  }

  public void setMethod(String method2)
  {
    this.method = method2;
  }

  public int getTimeout()
  {
    return this.timeout;
  }

  public void setTimeout(int timeout2)
  {
    this.timeout = timeout2;
  }

  public String getRequestType()
  {
    return this.requestType;
  }

  public void setRequestType(String requestType2)
  {
    this.requestType = requestType2;
  }

  public String getHost()
  {
    return this.host;
  }

  public void setHost(String host2)
  {
    this.host = host2;
  }

  public ArrayList<String> getKeys()
  {
    return this.headerNames;
  }

  public void setKeys(ArrayList<String> headerNames2)
  {
    this.headerNames = headerNames2;
  }

  public ArrayList<Object> getValues()
  {
    return this.headerValues;
  }

  public void setValues(ArrayList<Object> headerValues2)
  {
    this.headerValues = headerValues2;
  }

  /**
   * "private" and "no-store" give true, "no-cache" gives false, and null gives false because the
   * validity check short-circuits before toLowerCase runs.
   */
  public boolean isCacheable()
  {
    return (isValidCacheControl(this.cacheControl)) && (!this.cacheControl.toLowerCase().equals("no-cache"));
  }

  /**
   * Accepts, in any case, "no-store", "private", "no-cache" or "max-age=N" with N above 0; for
   * example "max-age=300" passes and "max-age=0" fails.
   */
  public static boolean isValidCacheControl(String cacheControl2)
  {
    boolean valid = true;
    if (!StringUtils.isEmpty((Object) cacheControl2))
    {
      String cc = cacheControl2.toLowerCase();
      if (cc.equals("no-store"))
      {
        return valid;
      }
      else if (cc.startsWith("max-age"))
      {
        // value after '=' taken from the original, non-lowercased string
        int i = StringUtils.parseInt(cacheControl2.substring(cacheControl2.indexOf('=') + 1), -1);
        if (i > 0)
          return valid;
      }
      else if ((cc.equals("private")) || (cc.equals("no-cache")))
      {
        return valid;
      }
    }
    return false;
  }

  /**
   * The result is millis, "-", the suffix, then partialId with no separator: partialId "abc" gives
   * "<millis>-<suffix>abc".
   */
  public String createUniqueId(String partialId)
  {
    String requestId = System.currentTimeMillis() + "-" + StringUtils.uniqueSuffix();

    requestId = requestId + partialId;
    return requestId;
  }

  public void setListener(ReceiveHandler listener2)
  {
    this.listener = listener2;
  }

  /**
   * headerNames and headerValues are parallel lists: index i of each forms one request parameter.
   * Duplicates are kept, and a null name or value is ignored.
   */
  public void addParam(String name, Object value)
  {
    if ((name != null) && (value != null))
    {
      if (this.headerNames == null) {
        this.headerNames = new ArrayList<String>();
      }
      if (this.headerValues == null) {
        this.headerValues = new ArrayList<Object>();
      }
      this.headerNames.add(name);
      this.headerValues.add(value);
    }
  }

  /**
   * Each entry also becomes a request parameter (addParam).
   */
  @Override
  public void setParams(java.util.Hashtable<String, String> params2)
  {
    // Each call appends again, so setting the same table twice duplicates its entries; Hashtable
    // iteration fixes no order for them.
    super.setParams(params2);
    if (params2 != null) {
      for (java.util.Map.Entry<String, String> e : params2.entrySet()) {
        addParam(e.getKey(), e.getValue());
      }
    }
  }

  /**
   * A script's request body, name=value pairs joined by '&': each pair becomes a request
   * parameter (addParam). Pieces without '=' and a null body add nothing.
   */
  public void setBody(String body)
  {
    String[] pairs = StringUtils.split(body, "&");
    for (int i = 0; pairs != null && i < pairs.length; i++) {
      int index = pairs[i].indexOf('=');
      // The split is at the first '=', so "a=b=c" gives the name "a" and the value "b=c", and "=x"
      // gives an empty name; values are not decoded.
      if (index >= 0)
        addParam(pairs[i].substring(0, index), pairs[i].substring(index + 1));
    }
  }

  /**
   * Unlike addParam, this keeps the first value given for a name and ignores later ones.
   */
  public void addHeaderOnce(String name, Object value) {
    if ((name != null) && (value != null))
    {
      if (this.headerNames == null) {
        this.headerNames = new ArrayList<String>();
      }
      if (this.headerValues == null) {
        this.headerValues = new ArrayList<Object>();
      }
      if (!this.headerNames.contains(name))
      {
        this.headerNames.add(name);
        this.headerValues.add(value);
      }
    }
  }

  /**
   * Replaces only the first entry with that name and never adds one: with names [a, b, a],
   * setParam("a", x) changes index 0 only.
   */
  public void setParam(String name, Object value)
  {
    if ((name != null) && (value != null) && 
      (this.headerNames != null) && (this.headerValues != null) && 
      (this.headerNames.contains(name)))
    {
      int index = this.headerNames.indexOf(name);
      this.headerValues.set(index, value);
    }
  }

  /**
   * The map is created even when key is null; a repeated key replaces its earlier value, and a
   * null value is stored.
   */
  public void putFormParam(String key, String value)
  {
    if (this.formParams == null)
      this.formParams = new HashMap<String, String>();
    if (key != null)
      this.formParams.put(key, value);
  }

  /**
   * Returns false after dispose, because the list is then null.
   */
  public boolean hasParam(String name)
  {
    return this.headerNames == null ? false : this.headerNames.contains(name);
  }

  public boolean hasFormParam(String key)
  {
    return this.formParams == null ? false : this.formParams.containsKey(key);
  }

  /**
   * Returns the value of the first entry with that name, or null when the name is absent or null.
   */
  public Object getParam(String name)
  {
    Object result = null;
    if ((name != null) && (this.headerNames.contains(name))) {
      int index = this.headerNames.indexOf(name);
      result = this.headerValues.get(index);
    }
    return result;
  }
  
  public void release()
  {
	 dispose(); 
  }
  /**
   * Puts -1 into retryCount, which makes excute return at once until startRetries.
   */
  public void stopRetries()
  {
    this.retryCount = -1;
  }

  /**
   * An ALT request finishes once more than 60000 ms have passed since startTime, without counting.
   * Any other method increments retryCount until it passes NetWork.timeout_read / 100; with a
   * timeout_read of 30000 that is the 301st call. retryCount then becomes -1, so later calls do
   * nothing.
   */
  @Override
  public void excute()
  {
    boolean finished = true;
    if (this.retryCount != -1)
    {
      if ("ALT".equals(this.method))
      {
        finished = System.currentTimeMillis() - this.startTime > 60000L;
      }
      else if (++this.retryCount > NetWork.timeout_read / 100)
      {
        this.retryCount = -1;
        finished = this.retryEnabled ? true : false;
      }
      else
      {
        finished = false;
      }if (finished)
      {
        // the request timed out: its handler hears mode 1, as for a connect time-out
        if (this.responseHandler != null)
          this.responseHandler.netState((byte) 1, this);
        GestureDispatcher.getInstance().unregister(this);
      }
    }
  }

  public void setResponseHandler(NetStateListener responseHandler2)
  {
    this.responseHandler = responseHandler2;
  }

  /**
   * Required after stopRetries or a reached limit to make excute count again from zero.
   */
  public void startRetries()
  {
    this.retryCount = 0;
  }

  public int getRedirectCount()
  {
    return this.redirectCount;
  }

  public void setRedirectCount(int redirectCount2)
  {
    this.redirectCount = redirectCount2;
  }

  public boolean isKeepAlive()
  {
    return this.keepAlive;
  }

  public void setKeepAlive(boolean keepAlive2)
  {
    this.keepAlive = keepAlive2;
  }

  public boolean isAsync()
  {
    return this.async;
  }

  public void setAsync(boolean async2)
  {
    this.async = async2;
  }

  /**
   * Takes the size in KB: 64 gives 65536 bytes. Zero or a negative size leaves the value
   * unchanged, and the value applies to every request.
   */
  public static void setMaxBufferSize(int size)
  {
    if (size > 0)
      maxBufferSize = size * 1024;
  }

  /**
   * Restores the 512 KB default.
   */
  public static void resetMaxBufferSize()
  {
    maxBufferSize = 524288L;
  }

  /**
   * After this, hasParam returns false, and addParam or addHeaderOnce recreate the lists.
   */
  @Override
  public void dispose()
  {
    if (this.formParams != null)
    {
      this.formParams.clear();
      this.formParams = null;
    }
    if (this.headerNames != null)
    {
      this.headerNames.clear();
      this.headerNames = null;
    }
    if (this.headerValues != null)
    {
      this.headerValues.clear();
      this.headerValues = null;
    }
    this.listener = null;
    // Only an array body has its elements disposed and nulled; any other body is just dropped at
    // the end.
    if ((this.body instanceof Object[]))
    {
      Object[] items = (Object[])(Object[])this.body;
      for (int i = 0; i < items.length; i++)
      {
        if ((items[i] instanceof UploadTaskObject)) {
          ((UploadTaskObject)items[i]).dispose();
        }
        items[i] = null;
      }
    }
    this.body = null;
    this.responseHandler = null;
    this.attachment = null;
    this.response = null;
    this.extraParams = null;
  }
}
