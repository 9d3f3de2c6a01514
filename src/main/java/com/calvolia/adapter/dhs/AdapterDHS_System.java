/*
 * Fills the global object it is given with named singleton adapters, chaining addNative calls onto
 * each one before addVar binds it. In the APS and ASR code shown, getInstance builds the singleton
 * lazily, so this method is where those objects first come into being; running it again reuses the
 * same instances and repeats the addNative calls on them. The integer given with each name is the
 * id the adapter's evalNative switches on, as DHS_APS's ID_ constants show.
 */
package com.calvolia.adapter.dhs;

import com.google.a.b.g;

public class AdapterDHS_System {

	/**
	 * APS is the only group here built from named ID_ constants, and DHS_APS.evalNative has one
	 * case for each of them. A new entry added here also needs a matching case there, or its id
	 * falls through to super.evalNative.
	 */
	public static void initAdapterDhsGlobal(g _global) {
		// 向全局添加DHS相关模块.
		_global
				.addVar(
						"APS",
						DHS_APS
								.getInstance()
								.addNative("deleteMessage",
										DHS_APS.ID_DELETE_MESSAGE, 1)
								.addNative("createMessage",
										DHS_APS.ID_CREATE_MESSAGE, 4)
								.addNative("setNumber", DHS_APS.ID_SET_NUMBER,
										1)
								.addNative("getNumber", DHS_APS.ID_GET_NUMBER,
										0)
								.addNative("getNotification",
										DHS_APS.ID_GET_NOTIFICATION, 0)
								.addNative("resetService",
										DHS_APS.ID_RESET_SERVICE, 0)
								// 启动推送
								.addNative("startService",
										DHS_APS.ID_START_SERVICE, 0)
								// 停止推送
								.addNative("stopService",
										DHS_APS.ID_STOP_SERVICE, 0).addNative(
										"setAPS", DHS_APS.ID_SET_APS, 1)
								.addNative("hasAPS", DHS_APS.ID_HAS_APS, 0)
								.addNative("setBoot", DHS_APS.ID_SET_BOOT, 1)
								.addNative("getBoot", DHS_APS.ID_GET_BOOT, 0)
								.addNative("addPushListener",
										DHS_APS.ID_ADD_PUSHLISTENER, 1));
		// Wifi ids are bare literals rather than named constants. Here state and onScanComplete
		// take -1, where the other calls take 0 or 1.
		_global.addVar("Wifi", DHS_WIFI.getInstance()
				// 网络状态
				.addNative("state", 450001, -1)
				// 扫描网络
				.addNative("getScanResults", 450007, 0)
				// 启动侦听状态
				.addNative("startListenWifiState", 450008, 0)
				// 停止侦听状态
				.addNative("stopListenWifiState", 450009, 0)
				// 返回已记住网络
				.addNative("getRememberedNetworks", 450010, 0)
				// 连接网络
				.addNative("connect", 450012, 1)
				// 获取当前连接的网络id 
				.addNative("getCurrentNetowrkid", 450014, 0)
				// 获取当前的连接网络名，即ssid
				.addNative("getCurrentSsid", 450015, 0)
				// wifi是否可用
				.addNative("isEnable", 450003, 0)
				//扫描结果回调
				.addNative("onScanComplete", 450016, -1));

		// The last argument is -1 on every name starting with "on" in this method: onCompleted
		// here, and also onScanComplete, onBarcodeMarked, onPickImageFinished and both Payment
		// entries. It is also -1 on state, QR, EAN13 and EAN8.
		_global.addVar("STT", DHS_STT
				.getInstance()
				// 开始语音转文字
				.addNative("start", 440001, 2)
				// 取消转换事件
				.addNative("cancel", 440002, 0).addNative(
						"onCompleted", 440003, -1));
		// ArcGisMap.start has the largest last argument registered anywhere in this method, 9.
		_global.addVar("ArcGisMap",
				DHS_ArcGis.getInstance()
						// 地图数据
						.addNative("start", 600001, 9)
						// 地图回调
						.addNative("onCompleted", 600002,
								-1));

		// Statistic ids run from 480001 to 480014, but eventTriggerArray takes 480014 out of
		// sequence, right after 480002. The next free id is therefore 480015.
		_global.addVar("Statistic", DHS_Statistic
				.getInstance()
				// 帐号是否有效.
				.addNative("isValid", 480001, 0)
				// 事件触发.
				.addNative("eventTrigger", 480002,
						2)
				// 事件触发Array
				.addNative("eventTriggerArray",
						480014, 2)
				// 事件起始.
				.addNative("eventBegin", 480003, 2)
				// 事件停止.
				.addNative("eventEnd", 480004, 2)
				// 事件持续时间.
				.addNative("eventDuration",
						480005, 3)
				// 用户登录.
				.addNative("ProfileSignIn",
						480006, 2)
				// 用户登出.
				.addNative("ProfileSignOff",
						480007, 1)
				// 程序调试模式.
				.addNative("setDebugMode", 480008,
						1)
				// 更新在线配置.
				.addNative("updateOnlineConfig",
						480009, 1)
				// 统计数据是否加密
				.addNative("enableEncrypt",
						480010, 1)
				// 激活
				.addNative("Resume", 480011, 1)
				// 撤销
				.addNative("Pause", 480012, 1)
				// 终止
				.addNative("KillProcess",
						480013, 1));

		// Barcode ids leave gaps (490001, 490003, 490005, 490009 and 490011 are not used here),
		// and the highest one in use is 490013.
		_global.addVar("Barcode", DHS_Barcode
				.getInstance()
				// 创建二维码
				.addNative("QR", 490000, -1)
				// 创建EAN13
				.addNative("EAN13", 490002, -1)
				// 创建EAN8
				.addNative("EAN8", 490004, -1)
				// 输入/扫描条码
				.addNative("start", 490006, 2)
				// 取消扫描
				.addNative("cancel", 490007, 0)
				// 条码回调 [扫描回调]
				.addNative("onBarcodeMarked", 490008, -1)
				// 手动输入 允许手动能输入
				.addNative("setManualInput", 490012, 1)
				// 取消回调
				.addNative("onBarcodeCanceled", 490010, -1)
				.addNative("createWithString", 490013, 2));
		
		// Gallery skips 500004 and uses ids 500001 to 500003 plus 500005 and 500006.
		_global.addVar("Gallery", DHS_Gallery
				.getInstance()
				//获取图片
				.addNative("pickImage", 500001, 0)
				//保存图片
				.addNative("saveImage", 500002, 1)
				//图片回调
				.addNative("onPickImageFinished", 500003, -1)
				//设置保存照片图片水印信息
				.addNative("setInfo", 500005, 2)
				//获取保存照片水印信息
				.addNative("getWaterMarkInfo", 500006, 0));

		// The objects scripts reach by name only: speech, signing, device management, gesture
		// lock, payment, video conference and sharing.
		_global.addVar("ASR", DHS_ASR.getInstance());
		// None of these objects, apart from Payment, gets addNative calls here. DHS_ASR, for
		// example, takes its script names from its own static _PROTOTYPE instead.
		_global.addVar("AnySign", DHS_AnySign.getInstance());
		_global.addVar("EMM", DHS_EMM.getInstance());
		_global.addVar("GesturePassword", DHS_GesturePassword.getInstance());
		// Both Payment entries are callback-style names and use DHS_Payment's own ID_ONSTART and
		// ID_COMPLETE constants.
		_global.addVar("Payment", DHS_Payment.getInstance()
				.addNative("onStart", DHS_Payment.ID_ONSTART, -1)
				.addNative("onCompleted", DHS_Payment.ID_COMPLETE, -1));
		_global.addVar("VideoConf", DHS_VideoConf.getInstance());
		_global.addVar("Share", DHS_Share.getInstance());

	}
}
