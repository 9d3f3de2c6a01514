package com.calvolia.request;

import com.calvolia.net2.Callback;
import com.calvolia.net2.Disposable;

/**
 * String fields default to empty, but url stays null until a subclass sets it.
 */
public abstract class RequestBase implements Disposable
{
  protected boolean visible;
  protected String path = "";
  protected String query = "";
  protected String fragment = "";
  protected String title = "";
  protected String url;
  /**
   * The id of the app the request belongs to; it picks the host, cookies and reconnect count.
   */
  protected String appId;
  protected Callback parent;
  private boolean cancelled = false;
  /**
   * Set when the body goes out as multipart/form-data (a raw form with binary parts).
   */
  private boolean aborted = false;
  /**
   * Requests open in the current window unless changed.
   */
  private String windowTarget = "_self";
  
  /**
   * Parameters given with the request, by name; null for none.
   */
  protected java.util.Hashtable<String, String> params;

  public java.util.Hashtable<String, String> getParams()
  {
    return this.params;
  }

  public void setParams(java.util.Hashtable<String, String> params2)
  {
    this.params = params2;
  }

  public String getPath()
  {
    return this.path;
  }

  public void setPath(String path2)
  {
    this.path = path2;
  }

  public String getQuery() {
    return this.query;
  }

  public void setQuery(String query2) {
    this.query = query2;
  }

  public String getFragment() {
    return this.fragment;
  }

  public void setFragment(String fragment2) {
    this.fragment = fragment2;
  }

  public boolean isVisible() {
    return this.visible;
  }

  public void setVisible(boolean visible2) {
    this.visible = visible2;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url2) {
    this.url = url2;
  }

  public String getAppId() {
    return this.appId;
  }

  public boolean isAborted() {
    return this.aborted;
  }

  /** Sets the request method; a bridge request has none, HttpRequest2 keeps it. */
  public void setMethod(String method)
  {
  }

  public void setAborted(boolean aborted2) {
    this.aborted = aborted2;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title2) {
    this.title = title2;
  }

  public String getWindowTarget() {
    return this.windowTarget;
  }

  public void setWindowTarget(String windowTarget2) {
    this.windowTarget = windowTarget2;
  }

  public Callback getParent()
  {
    return this.parent;
  }

  public void setParent(Callback parent)
  {
    this.parent = parent;
  }

  /**
   * Does nothing here; subclasses override it to release their own state.
   */
  @Override
  public void dispose()
  {
  }
}
