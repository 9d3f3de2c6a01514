// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.DHInterface;

import android.content.Context;

/** Makes the view shown while a web app starts; null for none. */
public interface IOnCreateSplashView {
	SplashView onCreateSplashView(Context context, IMgr mgr, IApp app);
}
