/*
 * Sets and reads a View's alpha, scale and position through one of two paths chosen by
 * ViewProxy.needsProxy. When it is true the call goes to the view's ViewProxy wrapper, otherwise
 * straight to the View's own property methods. Callers use only the static methods and never pick
 * a path themselves.
 */
package com.ui.view;

import android.view.View;

import com.ui.view.animation.ViewProxy;

/**
 * 属性动画的兼容类
 */
public final class ViewPropertyCompat
{
    /**
     * 直接调用View属性方法的实现
     */
    private static final class ViewPropertyBaseImpl
    {
        /**
         * Calls the View's own setters and getters directly; these are reached only when
         * needsProxy is false.
         */
        static void setAlpha(View v, float f)
        {
            v.setAlpha(f);
        }
        
        static void setScaleX(View v, float x)
        {
            v.setScaleX(x);
        }
        
        static void setScaleY(View v, float y)
        {
            v.setScaleY(y);
        }
        
        static float getX(View v)
        {
            return v.getX();
        }
        
        static void setX(View v, float x)
        {
            v.setX(x);
        }
        
        static void setY(View v, float y)
        {
            v.setY(y);
        }
        
        static float getY(View v)
        {
            return v.getY();
        }
    }
    
    /**
     * On the View path, alpha runs from 0, fully transparent, to 1, fully opaque.
     */
    public static void setAlpha(View v, float alpha)
    {
        if (ViewProxy.needsProxy)
        {
            ViewProxy.wrap(v).setAlpha(alpha);
        }
        else
        {
            ViewPropertyBaseImpl.setAlpha(v, alpha);
        }
    }
    
    /**
     * A scale of 1 keeps the view's size and 2 doubles its width around the pivot.
     */
    public static void setScaleX(View v, float x)
    {
        if (ViewProxy.needsProxy)
        {
            ViewProxy.wrap(v).setScaleX(x);
        }
        else
        {
            ViewPropertyBaseImpl.setScaleX(v, x);
        }
    }
    
    public static void setScaleY(View v, float y)
    {
        if (ViewProxy.needsProxy)
        {
            ViewProxy.wrap(v).setScaleY(y);
        }
        else
        {
            ViewPropertyBaseImpl.setScaleY(v, y);
        }
    }
    
    /**
     * On the View path this is the visual position, left plus translationX.
     */
    public static float getX(View v)
    {
        return ViewProxy.needsProxy ? ViewProxy.wrap(v).getX() : ViewPropertyBaseImpl.getX(v);
    }
    
    /**
     * On the View path this changes translationX so that left plus translation equals x: left 100
     * and x 150 give a translation of 50.
     */
    public static void setX(View v, float x)
    {
        if (ViewProxy.needsProxy)
        {
            ViewProxy.wrap(v).setX(x);
        }
        else
        {
            ViewPropertyBaseImpl.setX(v, x);
        }
    }
    
    public static float getY(View v)
    {
        return ViewProxy.needsProxy ? ViewProxy.wrap(v).getY() : ViewPropertyBaseImpl.getY(v);
    }
    
    /**
     * Same choice as setX, applied to the vertical axis using top and translationY.
     */
    public static void setY(View v, float y)
    {
        if (ViewProxy.needsProxy)
        {
            ViewProxy.wrap(v).setY(y);
        }
        else
        {
            ViewPropertyBaseImpl.setY(v, y);
        }
    }
}
