package com.ui.view.animation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 属性动画的代理: before API 11 a View has no alpha/scale/x/y properties, so the values are kept
 * here and applied as a filled-after Animation that the View draws with.
 */
public final class ViewProxy extends Animation
{
    /** True where the View lacks the property methods (before Honeycomb). */
    public static final boolean needsProxy = Build.VERSION.SDK_INT < 11;
    
    private static final WeakHashMap<View, ViewProxy> PROXIES = new WeakHashMap<View, ViewProxy>();
    
    private final WeakReference<View> view;
    
    private float alpha = 1, scaleX = 1, scaleY = 1, translationX, translationY;
    
    /**
     * The proxy of v; one per View, made on first use.
     */
    public static ViewProxy wrap(View v)
    {
        ViewProxy proxy = PROXIES.get(v);
        if (proxy == null || proxy != v.getAnimation())
        {
            proxy = new ViewProxy(v);
            PROXIES.put(v, proxy);
        }
        return proxy;
    }
    
    private ViewProxy(View v)
    {
        setDuration(0);
        setFillAfter(true);
        v.setAnimation(this);
        view = new WeakReference<View>(v);
    }
    
    public void setAlpha(float alpha)
    {
        if (this.alpha != alpha)
        {
            this.alpha = alpha;
            invalidate();
        }
    }
    
    public void setScaleX(float x)
    {
        if (scaleX != x)
        {
            scaleX = x;
            invalidate();
        }
    }
    
    public void setScaleY(float y)
    {
        if (scaleY != y)
        {
            scaleY = y;
            invalidate();
        }
    }
    
    public float getX()
    {
        View v = view.get();
        return v == null ? 0 : v.getLeft() + translationX;
    }
    
    public void setX(float x)
    {
        View v = view.get();
        if (v != null && translationX != x - v.getLeft())
        {
            translationX = x - v.getLeft();
            invalidate();
        }
    }
    
    public float getY()
    {
        View v = view.get();
        return v == null ? 0 : v.getTop() + translationY;
    }
    
    public void setY(float y)
    {
        View v = view.get();
        if (v != null && translationY != y - v.getTop())
        {
            translationY = y - v.getTop();
            invalidate();
        }
    }
    
    private void invalidate()
    {
        View v = view.get();
        if (v != null && v.getParent() instanceof View)
        {
            ((View) v.getParent()).invalidate();
        }
        else if (v != null)
        {
            v.invalidate();
        }
    }
    
    /** Scales about the View's centre, then moves it by the translation. */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        View v = view.get();
        if (v == null)
        {
            return;
        }
        t.setAlpha(alpha);
        Matrix m = t.getMatrix();
        float px = v.getWidth() / 2f, py = v.getHeight() / 2f;
        m.postScale(scaleX, scaleY, px, py);
        m.postTranslate(translationX, translationY);
    }
}
