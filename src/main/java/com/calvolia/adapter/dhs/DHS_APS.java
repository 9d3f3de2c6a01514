/*
 * Serves push-message calls from scripts through one lazily built singleton whose evalNative
 * switches on the ID_ constants. It reads arguments from retIndex + 2 onward and hands each
 * outcome back through ctx at retIndex. Message records go through MessageManager under a
 * "MESSAGEINFO_" key, while MessageService.service holds the on/off state and NetManager starts
 * and stops the service. addPushListener stores [function, window] pairs in a static Vector,
 * onPush walks those pairs newest-first with the current message, and removeOnpush drops the pairs
 * whose window matches.
 */
package com.calvolia.adapter.dhs;

import android.content.Context;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PushMessage;
import com.calvolia.app.AppManager;
import com.calvolia.script.ScriptBridge;
import com.calvolia.net.NetManager;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.util.Vector;

public class DHS_APS extends g{

	/**
	 * Apart from OBJECT_PROTOTYPE, this prototype gets no names of its own; the APS names are
	 * added onto the instance by AdapterDHS_System.
	 */
	private static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE);
	private static DHS_APS instance = null;
	/**
	 * The first call builds the instance, and that construction also replaces the static listener
	 * Vector. Later calls return the same object.
	 */
	public static DHS_APS getInstance() {
		if (instance == null) {
			instance = new DHS_APS();
		}
		return instance;
	}
	private DHS_APS()
	{
		super(_PROTOTYPE);
		// Because the static list is assigned here, it stays null until getInstance has run. That
		// is why the static removeOnpush and onPush both check for null.
		onPushInWindows = new Vector<Object[]>();
		// mAppId is fixed at construction. getNumber and createMessage use it, while deleteMessage
		// and setNumber use AppManager's current appId.
		mAppId = String.valueOf(ScriptBridge.createHandle(1, 0, null, null));
	}
	/**
	 * 推送JS监听器列表
	 */
	private static Vector<Object[]> onPushInWindows;

	
	
	/**
	 * Function methods ids.
	 */
	public static final int ID_INIT = 420000;
	/**
	 * Each id is ID_INIT plus an offset; for example, ID_ADD_PUSHLISTENER = 420000 + 13 = 420013.
	 * ID_INIT itself has no case.
	 */
	public static final int ID_DELETE_MESSAGE = ID_INIT + 1;
	public static final int ID_CREATE_MESSAGE = ID_INIT + 2;
	public static final int ID_SET_NUMBER = ID_INIT + 3;
	public static final int ID_GET_NUMBER = ID_INIT + 4;
	public static final int ID_GET_NOTIFICATION = ID_INIT + 5;
	public static final int ID_RESET_SERVICE = ID_INIT + 6;
	public static final int ID_START_SERVICE = ID_INIT + 7;
	public static final int ID_STOP_SERVICE = ID_INIT + 8;
	public static final int ID_SET_APS = ID_INIT + 9;
	public static final int ID_HAS_APS = ID_INIT + 10;
	public static final int ID_SET_BOOT = ID_INIT + 11;
	public static final int ID_GET_BOOT = ID_INIT + 12;
	public static final int ID_ADD_PUSHLISTENER = ID_INIT + 13;
	String mAppId;
	@Override
	public void evalNative(int ptr, b_2 ctx, int retIndex, int fillSize) {
		switch (ptr) {
		case ID_DELETE_MESSAGE:
			boolean flag=true;
			String id = ctx.f(retIndex + 2);
			try{
				// The number of deleted records decides the result. If it is above 0, the last
				// remaining record is sent again and the result is true; if it is 0, the result is
				// false; any exception also gives false.
				String msgInfo = "MESSAGEINFO_"+AppManager.getInstance().currentApp.appId;
				int number = MessageManager.delRecordByField(msgInfo, "id", id);
				Context platformContext = PlatformUtil2.context;
				if(number>0){
					MessageManager.sendMsgByLastRecord(platformContext, msgInfo);
				}
				else{
					flag=false;
				}
				ctx.a(retIndex,flag);
			}catch(Exception e){
				ctx.a(retIndex, false);
			}

			break;
		case ID_CREATE_MESSAGE:
			// When fillSize is below 2, the result is false and MessageManager is not called.
			// Otherwise the four strings go to msgManager in the order dtime, notification, sign,
			// data, which is not the order in which they were read.
			if(fillSize >= 2)
			{
				String dtime = ctx.f(retIndex+2);
				String sign = ctx.f(retIndex+3);
				String data = ctx.f(retIndex+4);
				String notification = ctx.f(retIndex+5);
				try{
					ctx.a(retIndex, MessageManager.msgManager(PlatformUtil2.context, mAppId, "servermsg", dtime, notification, sign, data));

				}catch(Exception e){
					ctx.a(retIndex, false);
				}
			}
			else
			{
				ctx.a(retIndex,false);
			}

			break;
		case ID_SET_NUMBER:
			Double number = ctx.d(retIndex+2);
			try{
				Context platformContext = PlatformUtil2.context;
				AppManager app = AppManager.getInstance();
				// The result is true unless removeNotification throws.
				MessageManager.removeNotification(platformContext, number, app.currentApp.appId);
				ctx.a(retIndex,true);
			}catch(Exception e){
				ctx.a(retIndex,false);
			}
			break;
		case ID_GET_NUMBER:
			String msgInfo = "MESSAGEINFO_" + mAppId;
			int count = MessageManager.getMsgNum(msgInfo);
			// The count is cast to double before it is handed back, so 3 messages come back as
			// 3.0.
			ctx.a(retIndex, (double) count);

			break;
		case ID_GET_NOTIFICATION:
			ctx.a(retIndex, MessageManager.msgID);
			break;
		case ID_RESET_SERVICE:
			// Unlike startService, this case does not check isStartedService. It restarts the
			// service whenever the service flag is on.
			if(!MessageService.service){
				ctx.a(retIndex,false);
			}else{
				try{
					NetManager.startMsgService(null);
					ctx.a(retIndex,true);
				}catch(Exception e){
					ctx.a(retIndex,false);
				}
			}
			break;
		case ID_START_SERVICE:
			// startService acts only when the service is not already running and the flag is on;
			// stopService, below, needs the opposite running state. In every other case the result
			// is false.
			if(!NetManager.isStartedService() && MessageService.service){
				try{
					NetManager.startMsgService(null);
					ctx.a(retIndex,true);
				}catch(Exception e){
					ctx.a(retIndex,false);
				}
			}else{
				ctx.a(retIndex,false);
			}
			break;
		case ID_STOP_SERVICE:
			if(NetManager.isStartedService() && MessageService.service){
				try{
					NetManager.stopMsgService();
					ctx.a(retIndex,true);
				}catch(Exception e){
					ctx.a(retIndex,false);
				}

			}else{
				ctx.a(retIndex,false);
			}
			break;
		case ID_SET_APS:
			boolean flage_aps2 = ctx.a(retIndex+2);
			// MessageService.service is updated only after startMsgService or stopMsgService
			// returns. If either call throws, the flag keeps its old value.
			if(flage_aps2 != MessageService.service)
			{
				if(flage_aps2)
				{
					try{
						NetManager.startMsgService(null);
						MessageService.service = flage_aps2;
						ctx.a(retIndex,true);
					}catch(Exception e){
						ctx.a(retIndex,false);
					}
				}
				else
				{
					try{
						NetManager.stopMsgService();
						MessageService.service = flage_aps2;
						ctx.a(retIndex,true);
					}catch(Exception e){
						ctx.a(retIndex,false);
					}
				}
			}
			break;
		case ID_HAS_APS:
			ctx.a(retIndex, MessageService.service);
			break;
		case ID_SET_BOOT:
			boolean data2 = ctx.a(retIndex + 2);
			// setBoot passes the result of setBoot2Data straight back, while getBoot reads
			// MessageService.boot directly.
			boolean flage = MessageService.setBoot2Data(data2,PlatformUtil2.context);
			ctx.a(retIndex, flage);
			break;
		case ID_GET_BOOT:
			ctx.a(retIndex, MessageService.boot);
			break;
		case ID_ADD_PUSHLISTENER:
			try {
				// If the value at retIndex + 2 is not an f, the cast throws, and the catch below
				// turns that into false.
				f t = (f) ctx.e(retIndex+2);
				// The value returned here is stored alongside the function as that listener's
				// window. It is the key removeOnpush compares against.
				Object tempWin = ScriptBridge.processor.processSrc(
						(byte) 42, null, null, null,
						null);
				Object[] windowCtx = new Object[] { t, tempWin };
				boolean flag_aps = false;
				// Only a listener added to an empty list delivers the cached message. With no
				// listeners, the first add sets flag_aps and invokes PushMessage.getMessage() on
				// the new window; a second add finds size 1 and delivers nothing.
				if (onPushInWindows != null) {
					// 首个监听器注册时才派发已缓存的推送消息
					if (onPushInWindows.size() == 0) {
						flag_aps = true;
					}
					onPushInWindows.add(windowCtx);
				} else {
					flag_aps = true;
				}

				if (flag_aps) {

					PushMessage msg = PushMessage.getMessage();
					if (msg != null) {
						ScriptBridge.invoke(tempWin, this, 21, msg);
					}
				}
				ctx.a(retIndex, true);
				
			} catch (Exception e) {
				ctx.a(retIndex, false);
				e.printStackTrace();
			}
			break;
		default:
			super.evalNative(ptr, ctx, retIndex, fillSize);
			break;

		}
	}
	public void onPush(Object msg)
	{		
		DHS_PushMessage push_msg = null;
		// A msg that is null or not a PushMessage leaves push_msg null, and the listeners are
		// still called with that null.
		if(msg != null && (msg instanceof PushMessage))
		{
			push_msg = new DHS_PushMessage((PushMessage)msg);
		}
		
		// Returning here skips PushMessage.removeMessage. The stored message therefore stays
		// cached for the next first addPushListener to deliver.
		if (onPushInWindows == null || onPushInWindows.size() <= 0) {
			return;
		}
		b_2 ctx = new b_2();
		int size = onPushInWindows.size();
		// The loop walks from the last index down. With three listeners it visits indices 2, 1 and
		// then 0.
		while (size > 0) {
			// When ctx.a(4) is true, the remaining listeners are skipped, but the message is still
			// removed.
			if (ctx.a(4)) {
				PushMessage.removeMessage();
				return;
			}
			Object[] tmpObjArr = onPushInWindows.get(size - 1);
			f listenerFun = (f) tmpObjArr[0];
			Object tempWin = tmpObjArr[1];
			// Slots 0 and 1 hold the window, slot 2 the function and slot 3 the message, and this
			// same b_2 is reused for every listener.
			ctx.a(0,tempWin);
			ctx.a(1,tempWin);
			ctx.a(2,listenerFun);
			ctx.a(3,push_msg);		
			
			listenerFun.a(ctx, 1, 1);
			
			size--;
		}
		// Removing the message after the loop keeps it from being delivered again to a later first
		// listener.
		PushMessage.removeMessage();
	}
	public static void removeOnpush(Object win) {
		if (onPushInWindows == null || onPushInWindows.size() <= 0) {
			return;
		}
		// Iterating backward means that removing index i does not shift any index still to be
		// visited. A null win matches nothing.
		for (int i = onPushInWindows.size() - 1; i >= 0; i--) {
			Object tmpObjArr[] = onPushInWindows.get(i);
			if (win != null && win.equals(tmpObjArr[1])) {
				onPushInWindows.remove(i);
			}
		}
	}
	@Override
	public String toString() {
		return "[Object APS]";
	}
}
