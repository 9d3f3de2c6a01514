/*
 * Exposes a video-conference object to scripts: CreateConf and MakeCall reach evalNative by ID,
 * which fills in defaults and forwards string arrays to PlatformUtil2.invokeService with service
 * codes 1 and 2, handing the service's return value to args at offset ret. Results come back
 * through onResult, which calls the script function stored by the ID_SET_ONRESULT case. That
 * function must be set before results arrive, or they are dropped.
 */
package com.calvolia.adapter.dhs;

import android.text.TextUtils;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_VideoConf extends g{
	private static DHS_VideoConf instance = null;
	public static final int ID_INIT_VideoConf = 1000000;
	public static final int ID_CREATECONF = 1000001;
	public static final int ID_MAKECALL = 1000002;
	public static final int ID_ONRESULT = 1000003;
	public static final int ID_SET_ONRESULT = 1000004;

	
	public static final g _PROTOTYPE =  new g(OBJECT_PROTOTYPE)
				.addNative("OnResult", ID_ONRESULT, -1)
				.addNative("CreateConf", ID_CREATECONF, 5)
				.addNative("MakeCall", ID_MAKECALL, 2);

	/**
	 * Lazily creates one shared instance; the constructor is public, so objects built with new are
	 * separate from this one.
	 */
	public static DHS_VideoConf getInstance(){
		if(instance==null){
			instance = new DHS_VideoConf();
		}
		return instance;
	}
	public DHS_VideoConf() {
		super(_PROTOTYPE);
	}

	@Override
	public void evalNative(int ref, b_2 args, int ret, int funcCallarg){
		switch(ref){
		case ID_CREATECONF: {
				String roomId = args.f(ret + 2);
				String created_time = args.f(ret + 3);
				String room_name = args.f(ret + 4);
				int capacity = args.b(ret + 5); // 会议参与方数
				boolean keepalive = args.a(ret + 6);

				// 参数校验
				if(TextUtils.isEmpty(roomId) || roomId.equals("null")) {
					roomId = String.valueOf(System.currentTimeMillis());
				}
				if(TextUtils.isEmpty(created_time) || created_time.equals("null")) {
					// 默认存活时间1小时，单位毫秒
					created_time = String.valueOf(3600 * 1000);
				}
				if(TextUtils.isEmpty(room_name) || room_name.equals("null")) {
					room_name = " ";
				}
				if(capacity == 0){
					capacity = 25; // 默认25个参与方
				}
				// The five values go in this fixed order, so a defaulted capacity arrives as "25"
				// and a defaulted lifetime as "3600000".
				args.a(ret, PlatformUtil2.invokeService(1, new String[]{roomId, created_time, room_name, String.valueOf(capacity), String.valueOf(keepalive)}, this));
				break;
	        }
		case ID_MAKECALL: {
				String roomId = args.f(ret + 2);
				String tel = args.f(ret + 3);
				args.a(ret, PlatformUtil2.invokeService(2, new String[]{roomId, tel}, this));
				break;
			}
		case ID_ONRESULT:
			 args.a(ret, mOnResult);
			 break;
		case ID_SET_ONRESULT:
			 // The object returned here is captured when the callback is set and reused as both
			 // this and scope for every later onResult call.
			 window = ScriptBridge.processor.processSrc((byte)42, null, null, this, null);
			 mOnResult = (f)args.e(ret);
			 break;

		default:
			super.evalNative(ref, args, ret, funcCallarg);
		}
	}
	
	private Object window = null;
	private f mOnResult = null;
	
	public void onResult(int code, String result){
		if (mOnResult != null) {
			b_2 arg = new b_2();
			arg.a(0, window);// set this Object
			arg.a(1, window);// set scope Object
			arg.a(2, mOnResult);// set callback function
			arg.a(3, code);
			arg.a(4, result);
			mOnResult.a(arg, 1, 2);
		}
	}
}
