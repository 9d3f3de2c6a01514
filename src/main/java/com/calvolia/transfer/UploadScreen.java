package com.calvolia.transfer;

import com.calvolia.lcdui.Screen;

/**
 * A page that shows file uploads; like a cached page it has its own bottom bar height
 * (UiManager.getFrameWidth).
 */
public class UploadScreen extends Screen {

	public UploadScreen(String url, byte pageType) {
		super(url, pageType);
	}
}
