/*
 * Exposes a PushMessage to script code as an object whose one added method, execute, takes no
 * arguments and runs the wrapped message.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.service.PushMessage;
import com.google.a.b.b_2;
import com.google.a.b.g;

//PushMessage本身是一个JS对象
class DHS_PushMessage extends g {
	static final int ID_INIT = 430000;// 初始化
	static final int ID_ID = 430001;
	static final int ID_EXECUTE = 430002;// 执行推送信息

	PushMessage pushMessage;

	private static final g _PROTOTYPE = new g(
			OBJECT_PROTOTYPE).addNative("execute", ID_EXECUTE, 0);

	public DHS_PushMessage(PushMessage par1pushMessage) {
		super(_PROTOTYPE);

		pushMessage = par1pushMessage;
	}

	public void evalNative(int id, b_2 ca, int self, int flag) {
		switch (id) {
		case ID_EXECUTE:
			// With no wrapped message the call yields null instead of throwing.
			ca.a(self, pushMessage != null ? pushMessage.execute() : null); // execute
			break;

		default:
			super.evalNative(id, ca, self, flag);
		}
	}

	public String toString() {
		return "[Object PushMessage]";
	}

}
