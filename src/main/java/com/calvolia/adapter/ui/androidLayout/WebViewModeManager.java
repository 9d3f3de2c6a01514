/*
 * Connects a host view (DHPdrView) to the DCloud SDK. It builds an embedded web app, attaches the
 * app's web view to the host, and reports page readiness back to the host's component and to the
 * script bridge. getOrCreate starts the EntryProxy, and the proxy calls back into onCoreReady and
 * onCoreInitEnd; onCoreInitEnd registers the JS API and runs setupWebApp. setupWebApp takes one of
 * two paths, chosen by DHPdrView.sLocalMode: local mode launches the app and waits for a
 * launch-page listener, while the other mode takes the first page at once and wires progress,
 * back-key and readiness handling. execScript runs JavaScript in the page and, off the main
 * thread, blocks on a lock until the evalJS callback delivers the result.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.PermissionRequest;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.config.AppLauncher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.WebComponent;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Callback;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.StringUtils;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IMgr;
import io.dcloud.DHInterface.IOnCreateSplashView;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.IWebviewStateListener;
import io.dcloud.DHInterface.SplashView;
import io.dcloud.EntryProxy;
import io.dcloud.adapter.ui.AdaFrameItem;
import io.dcloud.adapter.ui.ReceiveJSValue;
import io.dcloud.adapter.util.Logger;
import io.dcloud.adapter.util.PlatformUtil;
import io.dcloud.sdk.SDK;
import io.dcloud.util.BaseInfo;
import io.dcloud.util.IOUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Passed to EntryProxy.init and onCreate both as the core status listener and as the splash view
 * factory.
 */
public class WebViewModeManager implements ICore.ICoreStatusListener,
		IOnCreateSplashView {
	
	/**
	 * Set only through setHost, because the constructor uses its argument just for initEntryProxy,
	 * so setHost must run before onCoreInitEnd reaches setupWebApp.
	 */
	private DHPdrView host;
	public void setHost(DHPdrView host) {
		this.host = host;
	}

	boolean launched = false;
    /**
     * Appended to the host URL on each non-local setupWebApp and then incremented. The suffix
     * builds up: "page" becomes "page0" on the first call and "page01" on the second.
     */
    int sequence = 0;
    /**
     * Shared by disposeWebView and release, so whichever runs first does the teardown and the
     * other does nothing.
     */
    private boolean disposed = false;

	/**
	 * Used both as the name registered with SDK.registerJsApi and as the first feature granted in
	 * addFeatures.
	 */
	String featureName = "MSC";
	String featureImplClass = "com.calvolia.adapter.dhs.WebViewMode_FeatureImpl";
	String emptyPath = "";
	String wwwDir = "www/";
	String manifestFile = "manifest.json";
	
	/**
	 * Written by the evalJs callback and read by execScript after the wait; reset to null before
	 * each script.
	 */
	Object jsResult;
	public static WebViewModeManager getInstance() {
		return instance;
	}

	private static WebViewModeManager instance = null;

	private WebViewModeManager(DHPdrView host) {
		initEntryProxy(host);
	}

	/**
	 * Returns the existing instance and ignores host if one exists. Dispose and release clear
	 * instance, so the next call builds a new manager and initializes a new EntryProxy.
	 */
	public static WebViewModeManager getOrCreate(DHPdrView host) {
		if (instance == null) {
			instance = new WebViewModeManager(host);
		}
		return instance;
	}

	/**
	 * Local mode hands the host container to the proxy with WEBAPP mode; otherwise WEBVIEW mode is
	 * used without a container. The proxy is then stored on the MscMain instance.
	 */
	public void initEntryProxy(DHPdrView host2) {

		EntryProxy proxy = EntryProxy.init(MscMain.getActivity(), this);
		if (DHPdrView.sLocalMode) {
			proxy.onCreate(null, host2.getContainer(),
					SDK.IntegratedMode.WEBAPP, this);
		} else {
			proxy.onCreate(null, SDK.IntegratedMode.WEBVIEW, this);
		}
		MscMain.getInstance(MscMain.getActivity()).setEntryProxy(proxy);
	}

	/**
	 * Needs the host web view that setupWebApp assigns.
	 */
	public void loadUrl2(String url) {
		host.getWebView().loadUrl(url);

	}

	/**
	 * The text of the expandJs.properties resource is registered as the feature's JavaScript. Any
	 * exception, including one thrown inside setupWebApp, is printed and swallowed, so the host
	 * may be left without an app.
	 */
	public void onCoreInitEnd(ICore core) {
		try {
			SDK.registerJsApi(featureName, featureImplClass, new String(
					IOUtil.getBytes(PlatformUtil
							.getResInputStream("expandJs.properties"))));
			setupWebApp();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	

	public void setupWebApp() {

		if (!DHPdrView.sLocalMode) {
			host.setUrl(host.getUrl() + sequence);
			sequence++;
		}

		String url = host.getUrl();

		String source = host.getPdrView().getSource();

		// An empty or null source marks the host closed and is replaced by a single space.
		// isClosed later makes the non-local listener and back key ignore the first history
		// entries.
		if ("".equals(source) || source == null) {
			host.isClosed = true;
			source = " ";
		}

		IApp app;
		if (AppManager.currentApp.appMode == 0) {


			final String fileUrl = "file:///android_asset/apps/"
					+ getAppName()
					+ host.getPdrView().getSource();

			// 使用非受限的webviewapp
			app = SDK.createUnstrictWebApp(url, BaseInfo.sBaseFsAppsPath,
					fileUrl, (byte) 1);
		} else {

			app = SDK.createUnstrictWebApp(url, BaseInfo.sBaseFsAppsPath,
					source, (byte) 0);
		}
		
		host.setApp(app);

		addFeatures(app);

		// The data path lies on /sdcard under the current app name, and the doc path under logDir
		// plus appId plus "/jsdata/".
		app.setAppDataPath(getAppDataPath());

		app.setAppDocPath(getDataPath());

		
		if (DHPdrView.sLocalMode) { // local
			

			// Kept in a field so it can be removed after the first type 1 event. Type -1 hands the
			// created web view to the host and tags it with the frame id from hideLoading.
			webviewStateListener = new IWebviewStateListener() {

				public Object onCallBack(int pType, Object pArgs) {
					
					if (pType == 0) {

						System.out
								.println();

						return false;
					} else if (pType == 5) {

						System.out
								.println();

						return false;
					} else if (pType == -1) {
						final IWebview webview = (IWebview) pArgs;

						host.setWebView(webview);

						webview.setFrameId(host.getPdrView()
								.hideLoading());
						webview.setFlag(host.getPdrView());

						return false;
					} else if (pType == 1) {

						Logger.d("webview",
								"msc show IWebviewStateListener.ON_PAGE_FINISHED");

						// Shows the web view on the UI thread. A nested UI-thread callback then
						// runs the component's load callback, its second listener and
						// notifyPageReady.
						PlatformUtil2.runOnUiThread(new Callback() {

							@Override
							public Object call(Object pArgs) {

								host.getWebView().show(null);

								PlatformUtil2
										.runOnUiThread(new Callback() {

											@Override
											public Object call(Object pArgs) {
												WebComponent container = host
														.getPdrView();

												if (container.getLoadCallback() != null) {
													container.getLoadCallback()
															.call(null);
												}

												if (container != null
														&& container
																.getSecondListener() != null) {
													container.getSecondListener()
															.call(container);
												}

												notifyPageReady();

												return null;
											}

										}, null, 100);

								return null;
							}

						}, null, 0);
						
						
						// Posted rather than called directly, so the listener is removed outside
						// its own callback and the readiness steps run once.
						StringUtils.post(new Runnable() {
							
							@Override
							public void run() {
								removeStateListener2();
							}
						});

					}
					return null;
				}

			};
			app.setLaunchPageStateListener(webviewStateListener);
			app.setIAppStatusListener(new IApp.IAppStatusListener() {

				@Override
				public boolean onStop() {
					if (host.getPdrView().getSource() != null) {
						// When the app stops, command 58 is sent to the script processor with the
						// component's source, but only if that source is not null.
						ScriptBridge.processor.processCmd(null,
								(byte) 58,
								host.getPdrView().getSource());
					}

					return false;
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onPause(IApp pNewApp, IApp pOldApp) {

				}

			});
			// From here the launch-page listener drives the rest of local setup.
			SDK.startWebApp(app, null);
		} else {
			try {
				// A failure to set the cache path is only logged, and setup goes on.
				app.setConfigProperty("webcache_path",
						DisplayConfig.logDir + MscMain.appId);
				MscLogger.logMessage("Pdr WebviewMode webcache_path "
						+ app.obtainAppWebCachePath());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			
			// The first page is fetched at once, so the host has its web view before the listener
			// and key handler are attached.
			IWebview webview = SDK.obatinFirstPage(app);

			host.setWebView(webview);
			final WebView webView = webview.obtainWebview();
			// Scrollbars follow the component's isVisible2 flag.
			if (host.pdrView
					.isVisible2()) {
				webView.setHorizontalScrollBarEnabled(true);
				webView.setVerticalScrollBarEnabled(true);
			} else {
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
			}

			

			host.getWebView().addStateListener(new IWebviewStateListener() {

				public Object onCallBack(int pType, Object pArgs) {
					MscLogger.logAtLevel("Debug", "pType=" + pType, "D");
					final WebComponent container = host.getPdrView();

					switch (pType) {
					case 1:
					case 5:

						// Types 1 and 5 are skipped while the host is closed and still on history
						// index 0. The isReady flag lets the ready steps (notify, scroll to top,
						// callbacks) run only on the first qualifying event.
						if ((!host.isClosed || webView.copyBackForwardList()
								.getCurrentIndex() != 0)) {

							host.hideProgress();

							if (container.isEnabled2()
									&& !container.isChecked()) {
								host.isVisible = true;
							}
							if (!host.isReady) {
								host.isReady = true;
								
								notifyPageReady();
								
								scrollToTop(webView);

								if (container.getLoadCallback() != null) {
									container.getLoadCallback().call(null);
								}

								if (container != null
										&& container
												.getSecondListener() != null) {
									container.getSecondListener().call(container);
								}

							}
						}

						break;
					case 0:
						// Progress is shown only while host.isVisible is set. Clearing it means
						// repeated type 0 events show progress once, until a later type 1 or 5
						// sets isVisible again.
						if ((!host.isClosed || webView.copyBackForwardList()
								.getCurrentIndex() != -1)
								&& container.isEnabled2()
								&& host.isVisible) {

							host.showProgress();

							host.isVisible = false;

						}
						break;
					default:
						break;

					}
					return null;
				}
			});

			// Acts only on back-key down. If the layout manager's progress is showing, it hides
			// it, stops loading and clears popups without consuming the key. Otherwise it goes
			// back when possible and consumes the key only then.
			webView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret = false;
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						host.hideProgress();

						if (DHLayoutManager.getInstance().isProgressShowing()) {

							DHLayoutManager.getInstance().hideProgress();
							webView.stopLoading();

							com.calvolia.lcdui.PopupManager.clearAllPopups();

						}

						else {

							WebBackForwardList bfl = webView
									.copyBackForwardList();
							// A closed host at history index 1 would go back to the index 0 entry,
							// so that step is refused.
							if (!host.isClosed || bfl.getSize() <= 0
									|| bfl.getCurrentIndex() != 1) {
								if (webView.canGoBack()) {
									webView.goBack();
									ret = true;
								}

							} else {
								MscLogger.log("Debug", "not load empty url");
							}
						}
					}
					return ret;
				}
			});

			if (host.getContainer() != null) {
				View mainView = ((AdaFrameItem) webview.obtainFrameView())
						.obtainMainView();
				// The main view is placed at (0,0) with the component's width and height.
				host.getContainer().addView(
						mainView,
						new AbsoluteLayout.LayoutParams(
								host.getPdrView().getWidth(), host.getPdrView()
										.getHeight(), 0, 0));
			}
		}

		// These run in both modes right after setup, before the local launch listener may have set
		// the web view.
		setupMediaPermission();
		setupZoom();
		enableDebugging();
		
	}

	/**
	 * Allows file URL access and grants media permission requests.
	 */
	@SuppressLint("NewApi")
	private void setupMediaPermission() {
		// Requires Lollipop or later, a loaded component and a web view. Every permission request
		// is granted audio capture, protected media ID and video capture on the UI thread,
		// whatever was asked. The new WebChromeClient replaces any earlier one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& host.getPdrView().isLoaded() && host.getWebView() != null) {

			WebView webView = host.getWebView().obtainWebview();
			WebSettings settings = webView.getSettings();
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setAllowUniversalAccessFromFileURLs(true);
			if (webView != null) {
				webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onPermissionRequest(final PermissionRequest request) {
						MscLogger.log("SupportMedia", "onPermissionRequest");
						PlatformUtil2.runOnUiThread(new Callback() {

							@Override
							public Object call(Object args) {
								request.grant(new String[] {
										PermissionRequest.RESOURCE_AUDIO_CAPTURE,
										PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID,
										PermissionRequest.RESOURCE_VIDEO_CAPTURE });
								return null;
							}
						}, null);

					}

				});
			}
		}
	}

	/**
	 * Allow or disallow to zoom.
	 */
	@SuppressLint("NewApi")
	private void setupZoom() {
		// When the component is selected, pinch zoom and a wide viewport are enabled, with the
		// on-screen zoom buttons hidden.
		if (host.getPdrView().isSelected2()) {
			WebView webView = host.getWebView().obtainWebview();
			WebSettings settings = webView.getSettings();
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			settings.setUseWideViewPort(true);
			settings.setDisplayZoomControls(false);

		}
	}

	@SuppressLint("NewApi")
	private void enableDebugging() {

		// On API 19 and above this static switch turns on remote debugging for every WebView in
		// the process.
		if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

	}

	/**
	 * Walks up the ancestors to the nearest ScrollView and does nothing if there is none.
	 */
	private void scrollToTop(View child) {

		ViewParent parent = child.getParent();

		while (parent != null && !(parent instanceof ScrollView)) {
			parent = parent.getParent();
		}

		if (parent instanceof ScrollView) {
			((ScrollView) parent).smoothScrollTo(0, 0);
		}

	}

	IWebviewStateListener webviewStateListener;

	private void removeStateListener2() {
		host.getWebView().removeStateListener(
				webviewStateListener);
	}

	/**
	 * For example, with appId "42" the path is logDir followed by "42/jsdata/".
	 */
	private String getDataPath() {
		return DisplayConfig.logDir + MscMain.appId + "/jsdata/";
	}

	@Override
	public boolean onCoreStop() {
		
		return false;
	}

	/**
	 * Returns at once outside local mode, without setting disposed. Each teardown step has its own
	 * catch, so a failing pop or destroy still lets the keyboard restore and the app stop run.
	 */
	public void disposeWebView() {
		try {
			if (!DHPdrView.sLocalMode) {
				return;
			}
			if (!disposed) {
				MscLogger.log("pdr ", "mWebviewMode dispose()");
				disposed = true;

				try {
					SDK.popWebView(host.getWebView());
					EntryProxy.getInstnace().destroy();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				MscMain.restoreKeyboardMode();
				

				try {
					SDK.stopWebApp(host.getApp());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				instance = null;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Works in either mode but only destroys the proxy; it neither pops the web view nor stops the
	 * app.
	 */
	public void release() {

		try {
			if (!disposed) {
				MscLogger.log("pdr ", "mWebviewMode dispose()");
				disposed = true;
				if (EntryProxy.getInstnace() != null) {
					EntryProxy.getInstnace().destroy();
				}
				instance = null;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Setting loaded is what later lets setupMediaPermission act; both listener paths call this.
	 */
	private void notifyPageReady() {
		
		host.getPdrView().setLoaded(true);
		ScriptBridge.invoke(null, com.calvolia.script.PlusWebview.getInstance(), 33, null); // plus.webview.onFinish
		
	}

	@Override
	public void onCoreReady(ICore arg0) {
		

		try {
			SDK.initSDK(arg0);
			// Downloads go under the engine name plus "DOWNLOAD/"; any failure here is only
			// printed.
			SDK.setGlobalDownloadsPath(DisplayConfig.engineName + "DOWNLOAD/");
			SDK.requestAllFeature();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public SplashView onCreateSplashView(Context arg0, IMgr arg1, IApp arg2) {
		
		// Returning null leaves the splash to the SDK's default.
		return null;
	}

	/**
	 * Grants featureName and then a fixed list of named SDK features to the app.
	 */
	private void addFeatures(IApp app) {
	
		app.addFeaturePermission(featureName);
	
		app.addFeaturePermission("Runtime");

		app.addFeaturePermission("Accelerometer");
		
		app.addFeaturePermission("Audio");
		
		app.addFeaturePermission("Barcode");
		
		app.addFeaturePermission("Camera");
		
		app.addFeaturePermission("Console");
		
		app.addFeaturePermission("Contacts");
		
		app.addFeaturePermission("Device");
		
		app.addFeaturePermission("Downloader");
		
		app.addFeaturePermission("Events");
		
		app.addFeaturePermission("File");
		
		app.addFeaturePermission("Geolocation");
		
		app.addFeaturePermission("Maps");
		
		app.addFeaturePermission("Messaging");
		
		app.addFeaturePermission("Orientation");
		
		app.addFeaturePermission("Payment");
		
		app.addFeaturePermission("Proximity");
		
		app.addFeaturePermission("Push");
		
		app.addFeaturePermission("Share");
		
		app.addFeaturePermission("Speech");
		
		app.addFeaturePermission("Splashscreen");
		
		app.addFeaturePermission("Statistic");
		
		app.addFeaturePermission("Storage");
		
		app.addFeaturePermission("UI");
		
		app.addFeaturePermission("XMLHttpRequest");
		
		app.addFeaturePermission("Zip");
		
	}
	
	/**
	 * With current app name "foo" and app dir "bar", this gives "/sdcard/.foo/apps/bar", with no
	 * trailing slash.
	 */
	private String getAppDataPath(){


      StringBuffer appdir = new StringBuffer();
      appdir.append("/sdcard/.");
      appdir.append(AppLauncher.currentAppName);
      appdir.append("/apps/");
      String appname = getAppName();
      appdir.append(appname);
      return appdir.toString();
    }
	
	/**
	 * Falls back to the current app name when AppManager has no matching app.
	 */
	private String getAppName(){
		MscApplication app= AppManager.findApp(AppLauncher.currentAppName);
		
		String appname = AppLauncher.currentAppName;
		
		if(app!=null){
			appname = app.getAppDir();
		}
		return appname;
	}
	
	
	/**
	 * With no web view it logs and returns null. The text "getPDRwebviewCurURL", matched without
	 * regard to case, returns the page URL without running any script.
	 */
	public Object execScript(final String script){
		Object ret = null;
		
		if (host.getWebView()==null) {
			MscLogger.logAtLevel("execScript", "getmIWebView is null", "E");
		} else {
			if (script.equalsIgnoreCase("getPDRwebviewCurURL")) {
				ret = host.getWebView().obtainWebview()
						.getUrl();
				return ret;
			}

			jsResult = null;
			// Both are reset before the script is dispatched, so a stale answer is not returned
			// and an answer that arrives before waitForResult is still seen.
			resultReady = false;
			if (PlatformUtil2.isMainThread()) {

				// The answer is delivered on this thread once it is free, so waiting here would
				// never end: the script runs and null is returned.
				evalJs(script);

			} else {
				PlatformUtil2.runOnUiThread(new Callback() {

					@Override
					public Object call(Object pArgs) {
						return evalJs(script);
					}

				}, null);

				waitForResult();
			}

			
			MscLogger.logAtLevel("execScript", "ret is " + jsResult, "D");
			
			ret = jsResult;
		}

		return ret;
	}

	
	private Object evalJs(final String script) {

		ReceiveJSValue.ReceiveJSValueCallback jsCallback = new ReceiveJSValue.ReceiveJSValueCallback() {
			// Only a two-element array is used, with its second element as the result; any other
			// shape leaves jsResult null. notifyResult is called in every case, so the waiting
			// thread always wakes.
			public String callback(JSONArray pJsonResult) {
					

					if(pJsonResult.length() == 2){
						try {
							jsResult = pJsonResult.get(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
				notifyResult();
				return null;
			}
		};
		
		host.getWebView().evalJS(script, jsCallback);

		return null;
	}
	
	/**
	 * Guards resultReady and carries the wait and notify between the UI thread and the caller.
	 */
	Object lock = new Object();
	/** Set once the answer of the running script has come; an answer before the wait is kept. */
	boolean resultReady = false;
	/**
	 * The loop wakes only once resultReady is set. An interrupt ends the wait early, and
	 * execScript then returns whatever jsResult holds, possibly null.
	 */
	public void waitForResult() {
		synchronized (lock) {
			try {
				while (!resultReady)
					lock.wait();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wakes one thread waiting on lock, which matches the single caller blocked in waitForResult.
	 */
	public void notifyResult() {
		synchronized (lock) {

			resultReady = true;
			lock.notify();

		}
	}
}
