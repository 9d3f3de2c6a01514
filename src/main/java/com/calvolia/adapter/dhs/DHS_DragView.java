/*
 * Script object for a draggable view. evalNative answers getter ids from fields; for setter ids it
 * stores the new value and posts it to the DHLayoutManager singleton, which also receives the show
 * and close requests. Image paths, width and height are static, so every instance reads and
 * overwrites the same values. onResult calls the script callback with the window value captured
 * when the callback was set.
 */
package com.calvolia.adapter.dhs;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_DragView extends g {
	public RelativeLayout mRelativeLayout;
	private f mOnResult = null;
	private Object window = null;
	public static final int ID_INIT          = 960000;
	public static final int ID_SHOW          = 960001;
	public static final int ID_ONRESULT      = 960002;
	public static final int ID_SET_ONRESULT  = 960003;
	public static final int ID_UP_IMG        = 960004;
	public static final int ID_SET_UP_IMG    = 960005;
	public static final int ID_WIDTH         = 960006;
	public static final int ID_SET_WIDTH     = 960007;
	public static final int ID_HEIGHT        = 960008;
	public static final int ID_SET_HEIGHT    = 960009;
	public static final int ID_REMOVEW       = 960010;
	public static final int ID_DOWN_IMG      = 960011;
	public static final int ID_SET_DOWN_IMG  = 960012;
	private static Activity mMainActivity;
	private View watermark;
	/**
	 * Static and shared by all instances, so the UpImg getter returns the last value set through
	 * any of them.
	 */
	private static String imgUpPath;
	private static String imgDownPath;
	private static String width;
	private static String height;
	private static DHS_DragView instance = null;
	public DHS_DragView(){
		super(_PROTOTYPE);
	}
	@Override
	public void evalNative(int id, b_2 r, int argStart, int argc) {
		switch (id){
		case ID_SHOW:
			// Hands this view to the layout manager; close passes the same object back so it can
			// be hidden.
			DHLayoutManager.getInstance().postShowDragView(this);
			break;
		case ID_ONRESULT:
			r.a(argStart, mOnResult);
			break;
		case ID_SET_ONRESULT:
			window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
			mOnResult = (f) r.e(argStart);
			break;
		case ID_UP_IMG:
			r.a(argStart, imgUpPath);
			break;
		case ID_SET_UP_IMG:
			// Setters take their value from slot argStart itself, not from argStart + 2.
			imgUpPath = r.f(argStart);
			// Each setter posts its value to the layout manager right after storing it, so the
			// getter and the shown view stay in step.
			DHLayoutManager.getInstance().postDragTitle(imgUpPath);
			break;
		case ID_DOWN_IMG:
			r.a(argStart, imgDownPath);
			break;
		case ID_SET_DOWN_IMG:
			imgDownPath = r.f(argStart);
			DHLayoutManager.getInstance().postDragSubtitle(imgDownPath);
			break;
		case ID_WIDTH:
			r.a(argStart, width);
			break;
		case ID_SET_WIDTH:
			width = r.f(argStart);
			DHLayoutManager.getInstance().postDragWidth(width);
			break;
		case ID_HEIGHT:
			r.a(argStart, height);
			break;
		case ID_SET_HEIGHT:
			height = r.f(argStart);
			DHLayoutManager.getInstance().postDragHeight(height);
			break;
		case ID_REMOVEW:
			DHLayoutManager.getInstance().postHideDragView(this);
			break;
		default:
			// Ids not handled here go to g.
			super.evalNative(id, r, argStart, argc);	
			break;
		}
	}

	/**
	 * Does nothing until a callback has been stored through ID_SET_ONRESULT.
	 */
	public void onResult() {
		if (mOnResult != null) {
			ScriptBridge.invokeSimple(mOnResult, window, null);
		}
	}
	
	/*******定义方法*******/
	public final static g _PROTOTYPE = new g(OBJECT_PROTOTYPE)	
	.addNative("onclick", ID_ONRESULT, -1)
	.addNative("show", ID_SHOW, 0)
	.addNative("UpImg", ID_UP_IMG,-1)
	.addNative("DownImg", ID_DOWN_IMG,-1)
	.addNative("width", ID_WIDTH,-1)
	.addNative("height", ID_HEIGHT,-1)
	.addNative("close", ID_REMOVEW, 0);
	
}
