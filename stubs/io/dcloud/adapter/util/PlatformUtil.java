// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.adapter.util;

import io.dcloud.EntryProxy;

import java.io.IOException;
import java.io.InputStream;

/** Resources of the host app. */
public class PlatformUtil {
	/** The asset at path, or null. */
	public static InputStream getResInputStream(String path) {
		try {
			return EntryProxy.getInstnace().getActivity().getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}
}
