/*
 * Wraps a Component in a BaseView with a fully transparent background. Color.alpha(0) evaluates to
 * 0, and that value is set on asLayout(), on that layout's parent when the parent is a View, and
 * on this view itself. dispose does nothing.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.calvolia.lcdui.Component;
import com.calvolia.net2.Disposable;
import com.calvolia.net2.Lifecycle;

public class TransparentViewLayout extends BaseView implements Disposable, Lifecycle {
    public Component model;

    public TransparentViewLayout(Context context, Component model) {
        super(context, model);
        this.model = model;
        asLayout().setBackgroundColor(Color.alpha(0));
        if (asLayout().getParent() instanceof View) {
            ((View) asLayout().getParent()).setBackgroundColor(Color.alpha(0));
        }
        setBackgroundColor(Color.alpha(0));
    }

    @Override
    public void dispose() {

    }
}
