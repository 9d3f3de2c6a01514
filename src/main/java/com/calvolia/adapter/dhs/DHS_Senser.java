/*
 * Exposes device sensor readings to script code through a ListContainer built with this object.
 * Script code calls watch and cancel to drive the container, reads xAxis, yAxis and zAxis as
 * Integers, and assigns onChanged. The static callback hands an instance to ScriptBridge.invoke.
 * onChanged runs the script handler with this object as its only argument.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.sensor.ListContainer;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

/**
 * 传感器监听模块
 */
public class DHS_Senser extends g {
	public static final int ID_INIT = 540000;
	public static final int ID_WATCH = 540001;
	public static final int ID_REMOVE = 540002;
	public static final int ID_ONCHANGED = 540003;// 方向改变事件
	public static final int ID_SET_ONCHANGED = 540004;
	public static final int ID_XA = 540005;// x轴方向的重力加速度
	public static final int ID_YA = 540007;// Y轴方向的重力加速度
	public static final int ID_ZA = 540008;// Z轴方向的重力加速度

	Object window;
	f onChanged = null;
	ListContainer mDhsenser;

	public DHS_Senser() {
		super(_PROTOTYPE);
		mDhsenser = new ListContainer(this);
	}

	@Override
	public void evalNative(int id, b_2 ca, int self, int flag) {
		switch (id) {
		case ID_WATCH:// 读取监听事件
			ca.a(self, mDhsenser.watch());

			break;
		case ID_REMOVE:// 取消监听事件
			ca.a(self, mDhsenser.cancel());
			break;
		case ID_ONCHANGED:
			ca.a(self, onChanged);
			break;
		case ID_SET_ONCHANGED:
			// 42 is the same byte as the '*' used by the other adapters here. The window is
			// captured only when a handler is assigned.
			window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
			onChanged = (f) ca.e(self);
			break;
		case ID_XA:
			ca.a(self, Integer.valueOf(mDhsenser.getXAxis()));
			break;
		case ID_YA:
			ca.a(self, Integer.valueOf(mDhsenser.getYAxis()));
			break;
		case ID_ZA:
			ca.a(self, Integer.valueOf(mDhsenser.getZAxis()));
			break;
		default:
			super.evalNative(id, ca, self, flag);
		}
	}

	// 属性
	public static final g _PROTOTYPE = new g(
			OBJECT_PROTOTYPE).addNative("watch", ID_WATCH, 0)
			.addNative("cancel", ID_REMOVE, 0)
			.addNative("onChanged", ID_ONCHANGED, -1)
			.addNative("xAxis", ID_XA, -1).addNative("yAxis", ID_YA, -1)
			.addNative("zAxis", ID_ZA, -1);

	/**
	 * 执行回调
	 */
	public static void callback(DHS_Senser pDhsSenser) {
		if (pDhsSenser != null) {
			ScriptBridge
					.invoke(pDhsSenser.window, pDhsSenser, 27, pDhsSenser);
		}
	}

	public void onChanged() {
		if (onChanged != null) {
			b_2 ca = new b_2();
			ca.a(0, window);
			ca.a(1, window);
			ca.a(2, onChanged);
			// Passing this lets the handler read the current axis values from the same object.
			ca.a(3, this);
			onChanged.a(ca, 1, 1);
		}
	}

}
