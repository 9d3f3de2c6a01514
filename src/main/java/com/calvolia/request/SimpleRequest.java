/*
 * Request that carries a URL, an app id and a ready flag; RequestFactory.createBridgeRequest
 * builds it, and its dispose has nothing to release.
 */
package com.calvolia.request;

public class SimpleRequest extends RequestBase
{
  /**
   * False until setReady marks the request ready.
   */
  private boolean ready;

  protected SimpleRequest(String url1, String appId1)
  {
    this.url = url1;
    this.appId = appId1;
  }

  public boolean isReady()
  {
    return this.ready;
  }

  public void setReady(boolean ready2)
  {
    this.ready = ready2;
  }

  @Override
public void dispose()
  {
  }
}
