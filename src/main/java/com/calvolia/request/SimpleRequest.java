package com.calvolia.request;

public class SimpleRequest extends RequestBase
{
  /**
   * Never set in this class, so isReady() returns false.
   */
  private boolean ready;

  /**
   * Constructed through RequestFactory.createBridgeRequest.
   */
  protected SimpleRequest(String title2, String url1)
  {
    this.title = title2;
    this.url = url1;
  }

  public boolean isReady()
  {
    return this.ready;
  }

  @Override
public void dispose()
  {
  }
}
