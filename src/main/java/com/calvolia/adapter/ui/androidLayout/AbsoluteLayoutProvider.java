/*
 * Lets a view hand back the AbsoluteLayout that represents it.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.widget.AbsoluteLayout;

public interface AbsoluteLayoutProvider {
	public AbsoluteLayout asLayout();
}
