/*
 * Connects script code to one of two speech recognition engines behind a single shared object. A
 * script start call picks the engine by name, records it in the static ID_ENGINE, captures the
 * window and starts that engine. cancel and dispose later read ID_ENGINE to decide which engine to
 * stop or drop. callbackStt forwards a state and string through ScriptBridge.invokeAsync while an
 * instance exists. onResult runs the script's onCompleted handler with the state and text.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.stt.MsrSttEngine;
import com.calvolia.adapter.stt.IflySttEngine;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.io.UnsupportedEncodingException;

/**
 * 识别
 */
public class DHS_STT extends g {
	/**
	 * Any engine name other than "msr", including an empty one, is stored as "ifly". The value is
	 * static and stays set between starts.
	 */
	public static String ID_ENGINE = "ifly";// _engine ifly,msr
	public static final int ID_INIT_STT = 440000;// 初始化

	public static final int ID_START = 440001;// 识别STT

	public static final int ID_CANCEL = 440002;

	public static final int ID_ONCOMPLETED = 440003;// 识别完成
	public static final int ID_SET_ONCOMPLETED = 440004; // 识别完成

	public static final int STATE_OK = 0;
	public static final int STATE_ERROR = 1;

	private static DHS_STT dhStt = null; // DHS_STT实例
	public static IflySttEngine iflyStt; // 识别引擎ifly
	public static MsrSttEngine msrStt; // 识别引擎msr
	protected f onCompleted = null; // onCompleted 回调
	protected Object window; // window

	private DHS_STT() {
		super(OBJECT_PROTOTYPE);
	}

	public static DHS_STT getInstance() {
		if (dhStt == null) {
			dhStt = new DHS_STT();
		}
		return dhStt;
	}

	public static boolean isSttInstanced() {
		return dhStt != null;
	}

	/**
	 * 识别逻辑
	 */
	@Override
	public void evalNative(int id, b_2 ca, int self, int flag) {
		switch (id) {
		case ID_START:// 开始识别
			// Arguments arrive at self + 2 (engine name) and self + 3 (rule); only the msr engine
			// receives the rule.
			String _engine = ca.f(self + 2).trim();
			final String ID_RULE = ca.f(self + 3).trim();
			window = ScriptBridge.processor.processSrc((byte) '*', null, null,
					this, null);
			MscLogger.logMessage("DHS_STT ID_START _engine = " + _engine);
			if ("msr".equals(_engine)) {
				ID_ENGINE = "msr";
			} else {
				ID_ENGINE = "ifly";
			}
			MscLogger.logMessage("DHS_STT ID_START pEngine = " + ID_ENGINE);
			ca.a(self, startStt(ID_ENGINE, ID_RULE));

			break;
		case ID_CANCEL:// 取消识别
			closeStt();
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
	 * 执行回调
	 * 
	 * @param pString
	 * @param pState
	 */
	public static void callbackStt(String pString, int pState) {
		// Does nothing before getInstance or after dispose, since both leave dhStt null; the
		// argument array puts pState before pString.
		if (isSttInstanced()) {
			ScriptBridge.invokeAsync(dhStt.window, dhStt, 23, new Object[] {
					pState, pString }, true);
		}
	}

	public void onResult(int pState, String pVal) {
		if (onCompleted != null) {
			MscLogger.logMessage("DHS_STT onResult pState :" + pState);

			b_2 ca = new b_2();
			ca.a(0, window);
			ca.a(1, window);
			ca.a(2, onCompleted);
			ca.a(3, pState);
			ca.a(4, pVal);
			onCompleted.a(ca, 1, 2);
		}
	}

	@Override
	public String toString() {
		return "[object Stt]";
	}

	/**
	 * 开始识别
	 */
	public boolean startStt(String pEngine, String pRule) {
		boolean lRes = true;
		try {
			MscLogger.logMessage("DHS_STT startStt pEngine = " + pEngine);
			if (pEngine.equals("msr")) {// msr
				// Engines are created on first use and kept in static fields, so later starts
				// reuse them.
				if (msrStt == null) {
					msrStt = new MsrSttEngine(PlatformUtil2.context);
				}
				msrStt.start(pRule);
			} else {// 默认为ifly
				if (iflyStt == null) {
					iflyStt = new IflySttEngine(PlatformUtil2.context);
				}
				iflyStt.start();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// A failed encoding while starting is reported to the script as false instead of
			// propagating.
			lRes = false;
		}
		return lRes;
	}

	/**
	 * 停止识别
	 */
	public void closeStt() {
		try {
			// Only the ifly engine is stopped; with msr selected, cancel leaves the engine running
			// as is.
			if (ID_ENGINE.equals("msr")) {//不处理
			} else {// ifly
				if (iflyStt != null)
					iflyStt.stop();
			}
			MscLogger.logMessage("DHS_STT closeStt stt:" + iflyStt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dispose() {
		window = null;
		dhStt = null;
		onCompleted = null;
		// Keeps the engine named by ID_ENGINE and drops the other one. With msr selected this
		// clears iflyStt; any other value clears msrStt.
		if (ID_ENGINE.equals("msr")) { // msr
			iflyStt = null;
		} else { // ifly
			msrStt = null;
		}
		super.dispose();
	}
}
