/*
 * Hosts a web component in a FrameLayout container and passes the web view work to the shared
 * WebViewModeManager. The constructor runs initPdrView, which creates the container and registers
 * this view as the manager's host; it starts the web app at once only when a manager already
 * existed and local mode is off. setWebView then wires the focus and touch listeners and the
 * background, so pdrView and container must be set before it is called. loadUrl, reloadView,
 * sendMessage and dispose2 all go back through the manager, and the static helpers build or look
 * up WebComponent pages.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ConfigPage;
import com.calvolia.lcdui.WebComponent;
import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.net2.Callback;
import com.calvolia.util.StringUtils;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.sdk.SDK;

import java.util.List;

public class DHPdrView extends BaseView {
	private static final String TAG = DHPdrView.class.getSimpleName();
	WebComponent pdrView = null;
	FrameLayout container = null;
	String url = MscMain.appId;
	IApp app = null;
	IWebview webView = null;

	private ProgressBar progressBar;

	public boolean isReady = false;
	public boolean isVisible = true;
	public boolean isClosed;
	public boolean isPreloaded;

	public WebComponent getPdrView() {
		return pdrView;
	}

	public void setPdrView(WebComponent pdrView) {
		this.pdrView = pdrView;
	}

	public FrameLayout getContainer() {
		return container;
	}

	public void setContainer(FrameLayout container) {
		this.container = container;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public IApp getApp() {
		return app;
	}

	public void setApp(IApp app) {
		this.app = app;
	}

	public IWebview getWebView() {
		return webView;
	}

	/**
	 * Call this only after initPdrView, because the listener and background setup below read
	 * pdrView and container as well as the new web view.
	 */
	public void setWebView(IWebview webView) {
		this.webView = webView;

		initWebViewListeners();
		applyBackground();
	}


	/**
	 * Both listeners act only for web views that are not the main window. Gaining focus or a
	 * touch-down records the view in DHLayoutManager and switches the keyboard mode to push.
	 * Losing focus clears that record and restores the keyboard mode.
	 */
	private void initWebViewListeners()
  {
    WebView webview = this.webView.obtainWebview();
    webview.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
      {
        if (!DHPdrView.this.pdrView.isMainWindow()) {
          if (hasFocus) {
            DHLayoutManager.getInstance().webView = ((WebView)v);
            MscMain.applyKeyboardMode("push");
          } else {
            DHLayoutManager.getInstance().webView = null;
            MscMain.restoreKeyboardMode();
          }
          MscLogger.logAtLevel(DHPdrView.TAG, "focus:" + hasFocus, "I");
        }
      }
    });
    webview.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN, so only the first contact of a gesture updates the
        // layout manager.
        if ((!DHPdrView.this.pdrView.isMainWindow()) && (event.getAction() == 0)) {
          MscLogger.logAtLevel(DHPdrView.TAG, "webview touchdown", "I");
          DHLayoutManager.getInstance().webView = ((WebView)v);
          MscMain.applyKeyboardMode("push");
        }
        // Returning false leaves the event unconsumed, so the web view still handles it.
        return false;
      }
    });
  }
	public DHPdrView(Context context, Component componentJO) {
		super(context, componentJO);
		// Transparent so that the container colour set in applyBackground shows through.
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		initPdrView((WebComponent) componentJO);
	}

	/**
	 * Static, so every instance shares it; it decides which path loadUrl takes and what dispose2
	 * tears down.
	 */
	public static boolean sLocalMode = false;
	/**
	 * Set once a web view page has been built, so MscMain.showDefaultPage leaves the screen to it.
	 */
	public static boolean shown = false;

	public static void setLocalMode(boolean mode) {
		sLocalMode = mode;
	}

	public void initPdrView(WebComponent pdrView) {
		MscLogger.log("pdr ", "initPdrView start");
		shown = true;
		this.setPdrView(pdrView);
		this.setContainer(new FrameLayout(MscMain.getActivity()));

		// This is read before getOrCreate, so it tells whether a manager existed before this view;
		// a freshly created manager gets no setupWebApp call here.
		boolean hadWebView = WebViewModeManager.getInstance() != null;
		WebViewModeManager.getOrCreate(this).setHost(this);

		this.addView(container, new AbsoluteLayout.LayoutParams(pdrView.getWidth(), pdrView.getHeight(), 0, 0));
		if (hadWebView && !sLocalMode)// 如果是复用之前的webview可以直接setupWebApp
			WebViewModeManager.getInstance().setupWebApp();

	}

	/**
	 * 设置容器/webview背景
	 */
	@SuppressLint("NewApi")
	private void applyBackground() {
		// The value is parsed as a colour string. An empty value keeps white, and an unparseable
		// one is logged and also keeps white, e.g. "#336699" is applied while "abc" falls back to
		// white.
		String bgcolor = pdrView.ellipsizeLines();
		int c = Color.WHITE;
		try {
			if (!StringUtils.isEmpty((Object) bgcolor))
				c = Color.parseColor(bgcolor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.container.setBackgroundColor(c);
		WebView webview = this.webView.obtainWebview();
		// Software rendering is requested only on API 11 and later, where setLayerType exists; the
		// web view is then made transparent so the container colour shows behind the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webview.setBackgroundColor(Color.TRANSPARENT);
	}

	public void showProgress() {
		// Removing any existing bar first keeps at most one progress bar in the container.
		hideProgress();
		progressBar = new ProgressBar(getContext());
		Drawable progressDrawable = getContext().getResources().getDrawable(ResourceIds.drawableSnowWhiteProgress);
		progressBar.setIndeterminateDrawable(progressDrawable);
		progressBar.requestLayout();
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		container.addView(progressBar, progressParams);
	}

	public void hideProgress() {
		if (progressBar != null) {
			container.removeView(progressBar);
			progressBar = null;
		}
	}
	
	public void loadUrl(final String url) {
		// http and https URLs, or any URL in local mode, go through the manager's loadUrl2. Any
		// other URL, such as a relative page path, rebuilds the container through reloadView,
		// which is moved to the UI thread when called from another thread because it changes the
		// view tree.
		if (sLocalMode || url.startsWith("http:") || url.startsWith("https:")) {
			WebViewModeManager.getOrCreate(this).loadUrl2(url);
		} else {
			if (PlatformUtil2.isMainThread()) {
				reloadView(url);
			} else {
				PlatformUtil2.runOnUiThread(new Callback() {
					@Override
					public Object call(Object msg) {
						reloadView(url);
						return null;
					}
				}, null);
			}
		}
	}


  /**
   * Swaps the old container for a new empty one, registers this view as host again and reruns
   * setupWebApp.
   */
  private void reloadView(String url)
  {
    removeView(this.container);
    this.container = new FrameLayout(getContext());
    WebViewModeManager.getOrCreate(this).setHost(this);
    addView(this.container, new AbsoluteLayout.LayoutParams(this.pdrView.getWidth(), this.pdrView.getHeight(), 0, 0));
    WebViewModeManager.getInstance().setupWebApp();
  }
	public void dispose2() {
		MscLogger.log("pdr ", "DHPdrView dispose()");
		// Posted to the UI thread because it removes views. In local mode it disposes the
		// manager's web view when a manager exists; otherwise it removes only this view's
		// children.
		PlatformUtil2.runOnUiThread(new Callback() {

			@Override
			public Object call(Object msg) {
				DHPdrView.this.hideProgress();
				if (sLocalMode) {
					if (WebViewModeManager.getInstance() != null)
						WebViewModeManager.getInstance().disposeWebView();
				} else
					DHPdrView.this.removeAllViews();
				return null;
			}
		}, null);
	}

	public Object sendMessage(String message) {

		// Setting the host before execScript runs the script against this view; the script result
		// is returned as it is.
		WebViewModeManager webviewManager = WebViewModeManager.getOrCreate(this);
		if (webviewManager != null) {
			webviewManager.setHost(this);
			return webviewManager.execScript(message);
		} else {
			return null;
		}
	}

	/**
	 * Builds a ConfigPage from the given name and url, starts its script with the current app's
	 * handle and returns the page's main layer.
	 */
	public static WebComponent createPdrView(String slideFrameName, String url) {
		ConfigPage page = new ConfigPage(url, slideFrameName, (byte) 18, url);
		page.initScript(com.calvolia.app.AppManager.currentApp.appHandle, null); // its script window (plus.webview objects)

		return page.getMainLayer();
	}

	public static WebComponent findPdrView(String slideFrameName) {
		WebComponent pdrView = null;
		// Scans this app's web views for the first whose frame id equals the name and returns the
		// WebComponent stored as its flag, or null when none matches.
		List<IWebview> webviews = SDK.obtainAllIWebview(MscMain.appId);
		
		for (IWebview iWebview : webviews) {
			if (slideFrameName.equals((iWebview.obtainFrameId()))) {
				pdrView = (WebComponent) iWebview.getFlag();
				break;
			}
		}
		return pdrView;
	}
}
