// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.EntryProxy;
import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.IWebviewStateListener;
import io.dcloud.adapter.ui.AdaFrameItem;
import io.dcloud.adapter.ui.ReceiveJSValue;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Web apps on Android's WebView. A page calls a registered native API as
 * _dcloud.exec(feature, action, jsonArrayOfStrings), which runs the feature's execute and
 * returns its text; the API's script is run in each page when it has loaded.
 */
public class SDK {
	public enum IntegratedMode {
		WEBAPP, WEBVIEW
	}

	private static final Hashtable<String, String> featureClasses = new Hashtable<String, String>();
	private static final Hashtable<String, String> featureScripts = new Hashtable<String, String>();
	private static final Hashtable<String, IFeature> features = new Hashtable<String, IFeature>();
	private static final List<Page> pages = new ArrayList<Page>();
	private static String downloadsPath;

	public static void initSDK(ICore core) {
	}

	public static void setGlobalDownloadsPath(String path) {
		downloadsPath = path;
	}

	/** Every registered API may be called by every app. */
	public static void requestAllFeature() {
	}

	public static void registerJsApi(String name, String className, String script) {
		featureClasses.put(name, className);
		featureScripts.put(name, script == null ? "" : script);
	}

	/** A web app named url; source is the address of its first page (mode 1: a file of the app), blank for none. */
	public static IApp createUnstrictWebApp(String url, String basePath, String source, byte mode) {
		return new App(url, source, mode);
	}

	/** Shows the app's first page and tells its launch listener. */
	public static void startWebApp(IApp app, Object args) {
		App a = (App) app;
		Page page = (Page) obatinFirstPage(app);
		if (a.launchListener != null) {
			page.addStateListener(a.launchListener);
			a.launchListener.onCallBack(-1, page);
		}
		if (a.statusListener != null) {
			a.statusListener.onStart();
		}
		page.start();
	}

	/** The app's first page, made and loading when asked for the first time (the SDK's name). */
	public static IWebview obatinFirstPage(IApp app) {
		App a = (App) app;
		if (a.first == null) {
			a.first = new Page(a);
			if (a.launchListener == null) {
				a.first.start();
			}
		}
		return a.first;
	}

	/** Closes the page. */
	public static void popWebView(IWebview webview) {
		((Page) webview).close();
	}

	public static void stopWebApp(IApp app) {
		App a = (App) app;
		if (a.statusListener != null) {
			a.statusListener.onStop();
		}
		if (a.first != null) {
			a.first.close();
			a.first = null;
		}
	}

	/** The open pages (of every app: one runtime serves one app id). */
	public static List<IWebview> obtainAllIWebview(String appId) {
		synchronized (pages) {
			return new ArrayList<IWebview>(pages);
		}
	}

	private static final class App implements IApp {
		final String url;
		final String source;
		final byte mode;
		final HashSet<String> permissions = new HashSet<String>();
		final Hashtable<String, String> config = new Hashtable<String, String>();
		IWebviewStateListener launchListener;
		IAppStatusListener statusListener;
		Page first;

		App(String url, String source, byte mode) {
			this.url = url;
			this.source = source;
			this.mode = mode;
		}

		public void setAppDataPath(String path) {
			config.put("data_path", path);
		}

		public void setAppDocPath(String path) {
			config.put("doc_path", path);
		}

		public void setLaunchPageStateListener(IWebviewStateListener listener) {
			launchListener = listener;
		}

		public void setIAppStatusListener(IAppStatusListener listener) {
			statusListener = listener;
		}

		public void setConfigProperty(String key, String value) {
			config.put(key, value);
		}

		public String obtainAppWebCachePath() {
			String path = config.get("webcache_path");
			return path != null ? path : downloadsPath;
		}

		public void addFeaturePermission(String feature) {
			permissions.add(feature);
		}
	}

	private static final class Page implements IWebview {
		final App app;
		final WebView view;
		final List<IWebviewStateListener> listeners = new ArrayList<IWebviewStateListener>();
		Object frameId;
		Object flag;
		boolean loaded;

		@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
		Page(App app) {
			this.app = app;
			view = new WebView(EntryProxy.getInstnace().getActivity());
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setDomStorageEnabled(true);
			view.addJavascriptInterface(this, "_dcloud");
			view.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView v, String url, Bitmap icon) {
					tell(0);
				}

				@Override
				public void onPageFinished(WebView v, String url) {
					for (String name : featureScripts.keySet()) {
						if (app.permissions.contains(name)) {
							v.evaluateJavascript(featureScripts.get(name), null);
						}
					}
					tell(loaded ? 5 : 1);
					loaded = true;
				}
			});
			ViewGroup container = EntryProxy.getInstnace().getContainer();
			if (container != null) {
				container.addView(view);
			}
			synchronized (pages) {
				pages.add(this);
			}
		}

		void start() {
			if (app.source == null || app.source.trim().length() == 0) {
				view.loadData("", "text/html", "utf-8");
			} else {
				view.loadUrl(app.source);
			}
		}

		void tell(int type) {
			for (IWebviewStateListener l : new ArrayList<IWebviewStateListener>(listeners)) {
				l.onCallBack(type, this);
			}
		}

		void close() {
			synchronized (pages) {
				pages.remove(this);
			}
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			view.destroy();
		}

		/** Called by page script: runs a native API the app may use. */
		@JavascriptInterface
		public String exec(String feature, String action, String args) {
			String className = featureClasses.get(feature);
			if (className == null || !app.permissions.contains(feature)) {
				return null;
			}
			try {
				IFeature f = features.get(feature);
				if (f == null) {
					f = (IFeature) Class.forName(className).newInstance();
					f.init(null, feature);
					features.put(feature, f);
				}
				JSONArray json = new JSONArray(args == null ? "[]" : args);
				String[] values = new String[json.length()];
				for (int i = 0; i < values.length; i++) {
					values[i] = json.isNull(i) ? null : json.getString(i);
				}
				return f.execute(this, action, values);
			} catch (Exception e) {
				return null;
			}
		}

		public WebView obtainWebview() {
			return view;
		}

		public Object obtainFrameView() {
			return new AdaFrameItem(view);
		}

		public void loadUrl(String url) {
			view.loadUrl(url);
		}

		public void show(Object animation) {
			view.setVisibility(View.VISIBLE);
		}

		public void addStateListener(IWebviewStateListener listener) {
			listeners.add(listener);
		}

		public void removeStateListener(IWebviewStateListener listener) {
			listeners.remove(listener);
		}

		public void setFrameId(Object id) {
			frameId = id;
		}

		public Object obtainFrameId() {
			return frameId;
		}

		public void setFlag(Object value) {
			flag = value;
		}

		public Object getFlag() {
			return flag;
		}

		public void evalJS(String script, final ReceiveJSValue.ReceiveJSValueCallback callback) {
			view.evaluateJavascript(script, new android.webkit.ValueCallback<String>() {
				public void onReceiveValue(String value) {
					if (callback != null) {
						try {
							callback.callback(new JSONArray("[0," + (value == null ? "null" : value) + "]"));
						} catch (org.json.JSONException e) {
							callback.callback(new JSONArray().put(0).put(value));
						}
					}
				}
			});
		}
	}
}
