/*
 * Forwards script calls such as startASR and startTTS to PlatformUtil2.executeASRFun. Each call
 * passes a fixed int code, optional String arguments and this adapter, and the result goes back
 * through ctx at retIndex. The script names live in a static _PROTOTYPE shared by every instance.
 * onResult hands a flag and a path to the stored mOnResult function, together with the window
 * captured when that function was set.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_ASR extends g{
	public static final int ID_INIT_ASR = 860000;
	public static final int ID_START = 860001;
	public static final int ID_CANCEL = 860002;
	public static final int ID_ONRESULT = 860003;
	public static final int ID_SET_ONRESULT = 860004;
	public static final int ID_START_TTS = 860005;
	public static final int ID_PAUSE_TTS = 860006;
	public static final int ID_RESUME_TTS = 860007;
	public static final int ID_STOP_TTS = 860008;
	public static final int ID_ALWAYS_START = 860009;
	public static final int ID_SETPARAM = 860010;
	public static final int ID_RECOG=860011;
	public static final int ID_STOP=860012;
	public static final int ID_END=860013;
	private static DHS_ASR instance=null;
	/**
	 * window is captured together with mOnResult, and onResult places it in ctx slots 0 and 1.
	 */
	private Object window = null;
	public static DHS_ASR getInstance(){
		// A log line is written on every call, not only on the first one.
		MscLogger.logAtLevel("yz", "DHS_ASR getInstance", "V");
		if(instance==null){
			instance=new DHS_ASR();
		}
		return instance;
	}
	/**
	 * Because the constructor is public, any further instance also shares this prototype and its
	 * names.
	 */
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE).addNative(
			"onResult", DHS_ASR.ID_ONRESULT, -1).addNative(
			"startASR", DHS_ASR.ID_START, 0).addNative(
			"cancelASR", DHS_ASR.ID_CANCEL, 0).addNative("recogASR", DHS_ASR.ID_RECOG, 0).addNative("stopASR", DHS_ASR.ID_STOP, 0).addNative("endASR", DHS_ASR.ID_END, 0).addNative("startTTS", DHS_ASR.ID_START_TTS, 2).addNative(
					"pauseTTS",	DHS_ASR.ID_PAUSE_TTS, 0).addNative(
					"resumeTTS", DHS_ASR.ID_RESUME_TTS, 0).addNative(
					"stopTTS", DHS_ASR.ID_STOP_TTS, 0).addNative("alwaysStartASR", DHS_ASR.ID_ALWAYS_START, 0).addNative("SetParam", DHS_ASR.ID_SETPARAM, 2);
	public DHS_ASR() {
		super(_PROTOTYPE);
	}
	
	/**
	 * mOnResult stays null until the ID_SET_ONRESULT case stores a function. While it is null,
	 * onResult does nothing.
	 */
	private f mOnResult = null;
	@Override
	public void evalNative(int ptr, b_2 ctx, int retIndex, int fillSize) {
		// The codes sent to executeASRFun are: startASR 1, cancelASR 2, startTTS 5, pauseTTS 6,
		// resumeTTS 7, stopTTS 8, alwaysStartASR 9, SetParam 10, recogASR 11, stopASR 12 and
		// endASR 13.
		switch (ptr) {
		case ID_START:
			MscLogger.log("yz", "ASR   ID_START  进入executeASRFun");
			ctx.a(retIndex,PlatformUtil2.executeASRFun(1,null,this));
			break;
		case ID_ALWAYS_START:
			ctx.a(retIndex,PlatformUtil2.executeASRFun(9,null,this));
			break;
		case ID_CANCEL:
			// cancelASR wraps the single String read at retIndex + 2 in a one-element array.
			ctx.a(retIndex, PlatformUtil2.executeASRFun(2,new String[] {ctx.f(retIndex+2)}, this));
			break;
		case ID_ONRESULT:
			// This hands back the stored function, which is null if none has been set.
			ctx.a(retIndex, mOnResult);
			break;
		case ID_SET_ONRESULT:
			// The window is captured before the function is stored. The function is read at
			// retIndex itself, not at retIndex + 2 like the other arguments.
			window = ScriptBridge.processor.processSrc(
					(byte) 42, null, null, this, null);
			mOnResult = (f)ctx.e(retIndex);
			break;
		case ID_START_TTS:
					String tts_msg  =  ctx.f(retIndex + 2);
					String code_str = ctx.f(retIndex+3);
					// The array order is message first and code second, so executeASRFun receives
					// tts_msg at index 0.
					String[] arr = new String[]{tts_msg,code_str};
					MscLogger.log("yz", "语音传参为："+code_str);
					ctx.a(retIndex, PlatformUtil2.executeASRFun(5, arr, this));
					break;
		case ID_PAUSE_TTS:
			ctx.a(retIndex, PlatformUtil2.executeASRFun(6, null, this));
			break;
		case ID_RESUME_TTS:
			ctx.a(retIndex, PlatformUtil2.executeASRFun(7, null, this));
			break;
		case ID_STOP_TTS:
			ctx.a(retIndex, PlatformUtil2.executeASRFun(8, null, this));
			break;
		case ID_SETPARAM:
			// SetParam passes the two strings from retIndex + 2 and retIndex + 3, in that order.
			ctx.a(retIndex, PlatformUtil2.executeASRFun(10, new String[] {ctx.f(retIndex+2),ctx.f(retIndex+3)}, this));
			break;
		case ID_RECOG:
			ctx.a(retIndex, PlatformUtil2.executeASRFun(11,null, this));
			break;
		case ID_STOP:
			ctx.a(retIndex, PlatformUtil2.executeASRFun(12,null, this));
			break;
		case ID_END:
			ctx.a(retIndex, PlatformUtil2.executeASRFun(13,null, this));
			break;
		default:
			super.evalNative(ptr, ctx, retIndex, fillSize);
			break;

		}
	}
	public void onResult(int flag,String path) {
		
		if (mOnResult != null) {
			MscLogger.log("msc", "mscASR OnResult1 ");
			// A fresh b_2 is built for each result, with the window in slots 0 and 1, the function
			// in slot 2, flag in slot 3 and path in slot 4.
			b_2 ctx = new b_2();
			ctx.a(0, window);
			ctx.a(1, window);
			ctx.a(2, mOnResult);
			ctx.a(3, flag);
			ctx.a(4, path);
			mOnResult.a(ctx, 1, 2);
			MscLogger.log("msc", "mscASR OnResult2 ");
		}
	}
}
