// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.adapter.ui;

import android.view.View;

/** The frame of a page: its main view. */
public class AdaFrameItem {
	private final View main;

	public AdaFrameItem(View main) {
		this.main = main;
	}

	public View obtainMainView() {
		return main;
	}
}
