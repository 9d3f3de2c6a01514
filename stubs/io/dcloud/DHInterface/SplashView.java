// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.DHInterface;

import android.content.Context;
import android.widget.FrameLayout;

/** A view shown while a web app starts. */
public class SplashView extends FrameLayout {
	public SplashView(Context context) {
		super(context);
	}
}
