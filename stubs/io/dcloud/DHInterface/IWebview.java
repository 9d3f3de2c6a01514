// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.DHInterface;

import android.webkit.WebView;

import io.dcloud.adapter.ui.ReceiveJSValue;

/** One page of a web app. */
public interface IWebview {
	WebView obtainWebview();

	/** The page's frame (an AdaFrameItem). */
	Object obtainFrameView();

	void loadUrl(String url);

	void show(Object animation);

	void addStateListener(IWebviewStateListener listener);

	void removeStateListener(IWebviewStateListener listener);

	void setFrameId(Object id);

	Object obtainFrameId();

	void setFlag(Object flag);

	Object getFlag();

	/** Runs script in the page; the callback gets [0, result]. */
	void evalJS(String script, ReceiveJSValue.ReceiveJSValueCallback callback);
}
