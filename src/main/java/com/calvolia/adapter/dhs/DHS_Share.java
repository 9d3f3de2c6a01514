/*
 * Starts a share operation from script code and reports its outcome through a script handler. The
 * start method takes five strings, resolves a non-empty link through StorageTools, and passes all
 * five to PlatformUtil2.runAsyncMethod together with this object. onResult then releases the
 * bridge activity state as needed and runs onCompleted with the result state.
 */
package com.calvolia.adapter.dhs;

import android.graphics.Bitmap;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.ShareBridgeActivity;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.StorageTools;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_Share extends g {
	private static DHS_Share instance = null;
	public static final int ID_START = 610000;
	public static final int ID_ONCOMPLETED = 610001;
	public static final int ID_SET_ONCOMPLETED = 610002;
	protected f onCompleted = null; // onCompleted 回调
	public Bitmap screenMap;
	public ShareBridgeActivity shareBridgeActivity; // 分享view
	protected Object window; // window
	public static final g _PROTOTYPE = new g(
			OBJECT_PROTOTYPE).addNative("start", ID_START, 5).addNative(
			"onCompleted", ID_ONCOMPLETED, -1);

	public DHS_Share() {
		super(_PROTOTYPE);
	}

	public static DHS_Share getInstance() {
		if (instance == null) {
			instance = new DHS_Share();
		}
		return instance;
	}

	@Override
	public void evalNative(int id, b_2 ca, int self, int flag) {
		switch (id) {
		// Arguments are read from self + 2 to self + 6, which matches the arity 5 registered for
		// start in _PROTOTYPE.
		case ID_START:
			String tCaption = ca.f(self + 2);
			String tDescription = ca.f(self + 3);
			String tLink = ca.f(self + 4);

			final String aTemplateId = ca.f(self + 5);
			final String aPlatform = ca.f(self + 6);

			if (!StringUtils.isEmpty((Object) tLink)) {
				tLink = StorageTools.resolvePath(tLink);
			}

			// Positions in this array follow the order the script passed the values; only the link
			// is rewritten, and only when it is non-empty.
			final String pParams[] = { tCaption, tDescription, tLink,
					aTemplateId, aPlatform };

			// 启动分享
			ca.a(self, PlatformUtil2.runAsyncMethod(1, pParams, this));

			break;
		case ID_ONCOMPLETED:
			ca.a(self, onCompleted);
			break;
		case ID_SET_ONCOMPLETED:
			onCompleted = (f) ca.e(self);
			break;
		default:
			super.evalNative(id, ca, self, flag);
		}
	}

	/**
	 * 回调返回
	 * 
	 * @param pState
	 *            执行结果
	 */
	public void onResult(int pState) {
		// The bridge activity is finished and dropped together with the screenshot unless it has
		// already returned from sharing and finished itself. Either way the completion handler
		// still runs.
		if (shareBridgeActivity != null) {
			if (!shareBridgeActivity.returnedFromShare) {
				shareBridgeActivity.finish();
				shareBridgeActivity = null;
				screenMap = null;
			}
		}
		if (onCompleted != null) {
			MscLogger.logMessage("DHS_Share onResult pState :" + pState);
			// Here the window is captured on each result, not when the handler is assigned as in
			// the sibling adapters.
			window = ScriptBridge.processor.processSrc((byte) '*', null, null,
					this, null);

			b_2 ca = new b_2();
			ca.a(0, window);
			ca.a(1, window);
			ca.a(2, onCompleted);
			ca.a(3, pState);
			onCompleted.a(ca, 1, 1);
		}
	}
}
