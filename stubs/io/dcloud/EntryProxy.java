// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import io.dcloud.DHInterface.ICore;
import io.dcloud.DHInterface.IOnCreateSplashView;
import io.dcloud.DHInterface.ISysEventListener;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.sdk.SDK;

/**
 * The runtime's entry: made for the host activity, it starts the core (onCoreReady, then
 * onCoreInitEnd on the main thread), passes the activity's life cycle and back key to the pages,
 * and stops the core on destroy.
 */
public class EntryProxy implements ICore {
	private static EntryProxy instance;
	private final Activity activity;
	private final ICore.ICoreStatusListener listener;
	private ViewGroup container;

	private EntryProxy(Activity activity, ICore.ICoreStatusListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
		instance = new EntryProxy(activity, listener);
		return instance;
	}

	/** The proxy made last; the name is the SDK's. */
	public static EntryProxy getInstnace() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	/** The view the pages of a web app go into, or null to let the host place them. */
	public ViewGroup getContainer() {
		return container;
	}

	public void onCreate(Bundle state, ViewGroup container, SDK.IntegratedMode mode, IOnCreateSplashView splash) {
		this.container = container;
		onCreate(state, mode, splash);
	}

	public void onCreate(Bundle state, SDK.IntegratedMode mode, IOnCreateSplashView splash) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onCoreReady(EntryProxy.this);
				listener.onCoreInitEnd(EntryProxy.this);
			}
		});
	}

	public void onResume() {
		for (IWebview w : SDK.obtainAllIWebview(null)) {
			w.obtainWebview().onResume();
		}
	}

	public void onPause() {
		for (IWebview w : SDK.obtainAllIWebview(null)) {
			w.obtainWebview().onPause();
		}
	}

	public void onStop() {
	}

	/** A new intent for the host activity; the pages have no use for it. */
	public void onNewIntent(android.content.Intent intent) {
	}

	public void onConfigurationChanged(int orientation) {
	}

	/** The back key goes back in the front page's history; true when it did. */
	public boolean onExecute(ISysEventListener.SysEventType type, Object args) {
		if (type == ISysEventListener.SysEventType.OnKeyUp && args instanceof Object[]
				&& Integer.valueOf(KeyEvent.KEYCODE_BACK).equals(((Object[]) args)[0])) {
			for (IWebview w : SDK.obtainAllIWebview(null)) {
				if (w.obtainWebview().isShown() && w.obtainWebview().canGoBack()) {
					w.obtainWebview().goBack();
					return true;
				}
			}
		}
		return false;
	}

	public void destroy() {
		listener.onCoreStop();
		if (instance == this) {
			instance = null;
		}
	}
}
