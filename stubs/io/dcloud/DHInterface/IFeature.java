// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.DHInterface;

/** A native API pages call by name: execute answers the action with its arguments. */
public interface IFeature {
	String execute(IWebview webview, String action, String[] args);

	void init(AbsMgr mgr, String name);

	void dispose(String name);
}
