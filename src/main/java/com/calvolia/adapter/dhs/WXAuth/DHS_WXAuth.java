/*
 * Bridges an authorization flow to script. The auth call forwards three string arguments to
 * PlatformUtil2.authorize, and assigning the didAuthed property stores a callback together with an
 * object from ScriptBridge. onResult later invokes that callback with the stored object and four
 * result strings, so didAuthed must be assigned first or the result is dropped.
 */
package com.calvolia.adapter.dhs.WXAuth;

import android.util.Log;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_WXAuth extends g
{
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("auth", 810001, 2)
			.addNative("didAuthed", 810002, -1);//属性：读取为ID_didAuthed，设置为ID_SET_didAuthed
	
	public final static int ID_INIT_WXAuth = 810000;
	public final static int ID_auth = 810001;
	public final static int ID_didAuthed = 810002;
	public final static int ID_SET_didAuthed = 810003;

	private Object window = null;
	
	/**
	 * The didAuthed getter returns this unchanged; while it is null, onResult only logs.
	 */
	private f mOnResult = null;
	
	public DHS_WXAuth()
	{
		super(_PROTOTYPE);
	}

	@Override
	public void evalNative(final int id, final b_2 p, final int start, final int size)
	{
		switch (id)
		{
			case ID_auth:
				p.a(start, Boolean.valueOf(PlatformUtil2.authorize(this, p.f(start+2), p.f(start+3), p.f(start+4))));
				break;
				
			case ID_didAuthed:
				p.a(start, mOnResult);
				break;
				
			case ID_SET_didAuthed:
				window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
				// A value that is not an f makes this cast throw ClassCastException after window
				// has already been replaced, leaving the old callback paired with the new window.
				mOnResult = (f) p.e(start);
				break;
				
			default:
				super.evalNative(id, p, start, size);
		}
	}
	
	public void onResult(String code, String state, String lang, String country)
	{
		Log.v("weixinWXauthbgn","weixinWXauthbgn_OnResultstart");
		if (mOnResult != null)
		{	
			Log.v("weixinWXauthbgn","weixinWXauthbgn_OnResultbgn");
			b_2 p = new b_2();
			// Indices 0 and 1 both hold window, index 2 holds the callback, and 3 to 6 hold the
			// four strings in parameter order.
			p.a(0, window);
			p.a(1, window);
			p.a(2, mOnResult);
			p.a(3, code);
			p.a(4, state);
			p.a(5, lang);
			p.a(6, country);
			Log.v("weixinWXauthbgn","weixinWXauthbgn_OnResultbgn2");
			mOnResult.a(p, 1, 4);
			Log.v("weixinWXauth","weixinWXauth_OnResultEnd");
		}
	}

}
