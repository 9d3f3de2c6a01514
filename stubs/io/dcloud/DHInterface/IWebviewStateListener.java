// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.DHInterface;

/**
 * Told of a web view's states: -1 created (args the IWebview), 0 page started, 1 page finished,
 * 5 page finished after a redirect or reload.
 */
public interface IWebviewStateListener {
	Object onCallBack(int type, Object args);
}
