/*
 * Lets script start an ID-card parser with a camera id, scan an existing image file, and fetch the
 * card image path. Results reach script through onResult, which calls the function registered with
 * ID_SET_ONRESULT on the caller's thread. The path returned by GetImage is whatever was last
 * stored through setIdCardPath.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.StorageTools;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_IDCardParser extends g {
	public static final int ID_INIT_IDCARDPARSER = 620000;
	public static final int ID_START = 620001;
	public static final int ID_ONRESULT = 620002;
	public static final int ID_SET_ONRESULT = 620003;
	public static final int ID_GETIMAGE = 620004;
	public static final int ID_SCANIMAGE  = 620005;

	/**
	 * ID_SET_ONRESULT and ID_INIT_IDCARDPARSER have no names registered here.
	 */
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("Start", ID_START, 2)
			.addNative("ScanImage", ID_SCANIMAGE, 2)

			.addNative("OnResult", ID_ONRESULT, -1)
			.addNative("GetImage", ID_GETIMAGE, 0);

	private Object window = null;
	private f mOnResult = null;
	private String mIdCardPath;

	public DHS_IDCardParser() {
		super(DHS_IDCardParser._PROTOTYPE);
	}

	@Override
	public void evalNative(int pNativeId, b_2 pArgs, int pOffset,
			int pNumArgs) {
		switch (pNativeId) {
		case ID_START:
			int cameraId = pArgs.b(pOffset + 2);
			PlatformUtil2.startParser(this, cameraId);
			break;

		case ID_ONRESULT:
			pArgs.a(pOffset, mOnResult);
			break;

		case ID_SET_ONRESULT:
			window = ScriptBridge.processor.processSrc((byte) 42, null,
					null, this, null);
			mOnResult = (f) pArgs.e(pOffset);
			break;

		case ID_GETIMAGE:
			pArgs.a(pOffset, getIdCardPath());
			break;
		case ID_SCANIMAGE:
			int identity = pArgs.b(pOffset + 2);
			String path = pArgs.f(pOffset + 3);
			// An empty path skips resolution and goes to scanImage unchanged.
			if (!StringUtils.isEmpty((Object) path)) {
				path = StorageTools.resolvePath(path);
			}
			PlatformUtil2.scanImage(this, identity, path);
			break;

		default:
		    super.evalNative(pNativeId, pArgs, pOffset, pNumArgs);
		    break;
		}
	}

	/**
	 * The result is dropped when no function is registered; slots 3 and 4 carry the code and the
	 * result.
	 */
	public void onResult(int code, String result) {
		if (mOnResult != null) {

			b_2 arg = new b_2();
			arg.a(0, window);
			arg.a(1, window);
			arg.a(2, mOnResult);
			arg.a(3, code);
			arg.a(4, result);
			mOnResult.a(arg, 1, 2);

		}
	}

	/**
	 * Null until setIdCardPath is called.
	 */
	public String getIdCardPath() {
		return mIdCardPath;
	}

	public void setIdCardPath(String mIdCardPath) {
		this.mIdCardPath = mIdCardPath;
	}
}
