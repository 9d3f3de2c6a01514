/*
 * Wraps one AccessPointInfo as a script object with six names mapped to ids 451001 to 451006.
 * evalNative answers each name by reading the wrapped record; the int priority and network id are
 * handed back as doubles, and all other ids go to super.evalNative.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.db.AccessPointInfo;
import com.google.a.b.b_2;
import com.google.a.b.g;

class DHS_AccessPoint extends g {

	private static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			// 接入点 bssid
			.addNative("bssid", DHS_AccessPoint.ID_BSSID, -1)
			// 接入点 ssid
			.addNative("ssid", DHS_AccessPoint.ID_SSID, -1)
			// 接入点 优先级
			.addNative("priority", DHS_AccessPoint.ID_PRIORITY, -1)
			// 接入点 安全性
			.addNative("security", DHS_AccessPoint.ID_SECURITY, -1)
			// 接入点 id
			.addNative("networkid", DHS_AccessPoint.ID_NETWORKID, -1)
			// 接入点 是否有密码
			.addNative("hasPassword", DHS_AccessPoint.ID_HASPASSWORD, -1);

	public static final int ID_INIT = 451000;
	public static final int ID_BSSID = ID_INIT + 1;
	public static final int ID_SSID = ID_INIT + 2;
	public static final int ID_PRIORITY = ID_INIT + 3;
	public static final int ID_SECURITY = ID_INIT + 4;
	public static final int ID_NETWORKID = ID_INIT + 5;
	public static final int ID_HASPASSWORD = ID_INIT + 6;

	/**
	 * This field is set only in the constructor. If it is null, any of the six lookups throws a
	 * NullPointerException.
	 */
	private AccessPointInfo accessPoint;

	public DHS_AccessPoint(AccessPointInfo accessPoint) {
		super(_PROTOTYPE);
		this.accessPoint = accessPoint;
	}

	@Override
	public void evalNative(int ptr, b_2 ctx, int retIndex,
			int fillSize) {
		switch (ptr) {
		case ID_BSSID:
			ctx.a(retIndex, accessPoint.getBssid());
			break;
		case ID_SSID:
			ctx.a(retIndex, accessPoint.getSsid());
			break;
		case ID_PRIORITY:
			// The int is widened to double, so a priority of 3 comes back as 3.0; networkid is
			// handled the same way.
			ctx.a(retIndex, (double) accessPoint.getPriority());
			break;
		case ID_SECURITY:
			ctx.a(retIndex, accessPoint.getSecurity());
			break;
		case ID_NETWORKID:
			ctx.a(retIndex, (double) accessPoint.getNetworkId());
			break;
		case ID_HASPASSWORD:
			ctx.a(retIndex, accessPoint.hasPassword());
			break;
		default:
			super.evalNative(ptr, ctx, retIndex, fillSize);
			break;
		}
	}
}
