// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.DHInterface;

/** The runtime core. */
public interface ICore {
	/** Told when the core is ready, when it has initialised and when it stops. */
	interface ICoreStatusListener {
		void onCoreReady(ICore core);

		void onCoreInitEnd(ICore core);

		boolean onCoreStop();
	}
}
