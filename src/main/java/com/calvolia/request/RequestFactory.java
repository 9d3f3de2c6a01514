package com.calvolia.request;

import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StringUtils;

public class RequestFactory
{
  public static SimpleRequest createBridgeRequest(String url, String appId)
  {
    return new SimpleRequest(url, appId);
  }

  public static HttpRequest2 createHttpRequest(String appId)
  {
    return new HttpRequest2(appId);
  }

  /**
   * Uses the owning app's telecomConfig.mHostUrl when the app id maps to an app and that host is
   * non-empty. Otherwise it uses AppSettings.serverUrl.
   */
  public static String resolveHost(String appId)
  {
    String host = AppSettings.serverUrl;
    if (!StringUtils.isEmpty((Object) appId))
    {
      MscApplication theapp = AppManager.findApp(appId);
      if ((theapp != null) && (theapp.telecomConfig != null))
      {
        String temp = theapp.telecomConfig.mHostUrl;
        if (!StringUtils.isEmpty((Object) temp))
          host = temp;
      }
    }
    return host;
  }
}
