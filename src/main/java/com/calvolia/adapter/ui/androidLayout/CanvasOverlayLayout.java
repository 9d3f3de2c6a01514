/*
 * Paints one ContentView over a background image. On each draw it stretches Dimens.getBackground()
 * across the area given by screenSize, then centres the content view in that area using the
 * default Dimens size and paints it. setContent ignores any component that is not a ContentView,
 * so contentView stays null and nothing is drawn.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.calvolia.lcdui.CanvasDrawer;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ContentView;
import com.calvolia.lcdui.Dimens;
import com.calvolia.lcdui.Paragraph;

public class CanvasOverlayLayout extends AbsoluteLayout implements AbsoluteLayoutProvider {
    /**
     * Set only through setContent; while it is null, onDraw paints nothing beyond the base layout.
     */
    ContentView contentView;
    Paragraph screenSize;

    public CanvasOverlayLayout(Context c, Paragraph screenSize, ContentView view) {
        super(c);
        setContent(view);
        this.screenSize = screenSize;
        // Color.alpha(0) evaluates to 0, which gives a fully transparent background.
        this.setBackgroundColor(Color.alpha(0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentView != null) {
            int w = 0, h = 0;
            // With no screenSize, w and h stay 0, so the background gets a zero-size area and the
            // content sits at size/2 on each axis.
            if (screenSize != null) {
                w = screenSize.getWidth();
                h = screenSize.getHeight();
            }
            CanvasDrawer.drawImage(canvas, Dimens.getBackground(), 0, 0, w, h);

            int size = Dimens.getDefault().getSize();
            // The content is centred on both axes. For example, a width of 480 and a size of 240
            // give x = 120. Math.abs keeps the offset non-negative when the screen is smaller than
            // size: a width of 200 and a size of 240 give 20.
            contentView.setPositionX(Math.abs(w - size) / 2);
            contentView.setPositionY(Math.abs(h - size) / 2);
            contentView.paint(canvas);
        }
    }

    private int offsetX = 0;
    private int offsetY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
	public AbsoluteLayout asLayout() {
		return this;
	}
    
    public void setContent(Component component) {
        if (component instanceof ContentView) {
            contentView = (ContentView) component;
        }
    }
}
