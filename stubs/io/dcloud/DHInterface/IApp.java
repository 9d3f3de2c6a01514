// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.DHInterface;

/** A web app: its pages, paths, listeners and the features its pages may call. */
public interface IApp {
	/** Told when the app starts, pauses and stops; onStop true keeps it running. */
	interface IAppStatusListener {
		boolean onStop();

		void onStart();

		void onPause(IApp newApp, IApp oldApp);
	}

	void setAppDataPath(String path);

	void setAppDocPath(String path);

	void setLaunchPageStateListener(IWebviewStateListener listener);

	void setIAppStatusListener(IAppStatusListener listener);

	void setConfigProperty(String key, String value);

	String obtainAppWebCachePath();

	void addFeaturePermission(String feature);
}
