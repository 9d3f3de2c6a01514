package com.calvolia.request;

import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.settings.AppSettings;
import com.calvolia.util.StringUtils;

public class RequestFactory
{
  public static SimpleRequest createBridgeRequest(String title, String url)
  {
    return new SimpleRequest(title, url);
  }

  public static HttpRequest2 createHttpRequest(String url)
  {
    return new HttpRequest2(url);
  }

  /**
   * Uses the owning app's telecomConfig.mHostUrl when the URL maps to an app and that host is
   * non-empty. Otherwise it uses AppSettings.serverUrl.
   */
  public static String resolveHost(String url)
  {
    String host = AppSettings.serverUrl;
    if (!StringUtils.isEmpty((Object) url))
    {
      MscApplication theapp = AppManager.findApp(url);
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
