// Stand-in for the DCloud HTML5+ SDK (a vendor download served by no registry; its real code is
// not reproduced here), a plain runtime over Android's WebView.
package io.dcloud.DHInterface;

/** The runtime's manager, passed to the splash view factory. */
public interface IMgr {
}
