/*
 * Connects script code to a barcode scan started through MediaUtil and to image creation through
 * PlatformUtil2.createBarcode, using one shared instance. ID_START passes an optional manual URL
 * that is used for one scan only. processScan receives the outcome, sorts the reported code into
 * one of the type constants, and calls onBarcodeMarked or onBarcodeCanceled, each of which invokes
 * the handler script has set. ID_CREATE_WITH_STRING writes back the string createBarcode returns,
 * at a size clamped to the display.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.MediaUtil;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.StorageTools;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

/**
 * 二维码类
 * <code>
 * //扫描结果回调
 * obj.onBarcodeMarked = function(type, code) {
 * 		//type表明扫描的类型（是二维码还是其他类型），code则是扫描内容
 * }
 * obj.onBarcodeCanceled = function() {
 * 		//取消扫描时的回调
 * }
 * 
 * obj.cancel() 手动取消扫描
 * </code>
 */
public class DHS_Barcode extends g {
	/**
	 * IDs evalNative switches on. ID_QR, ID_EAN13 and ID_EAN8 return the private values 1, 3 and 2
	 * (QR, EAN13, EAN8), not their own IDs.
	 */
	public final static int ID_QR           = 490000;
	public final static int ID_EAN13        = 490002;
	public final static int ID_EAN8         = 490004;
	public final static int ID_START        = 490006;
	public final static int ID_CANCEL       = 490007;
	public final static int ID_ON_BARCODE_MARKED    = 490008;    // getter
    public final static int ID_SET_ON_BARCODE_MARKED= 490009 ;    // setter
    public final static int ID_ON_BARCODE_CANCELED  = 490010;    // getter
    public final static int ID_SET_ON_BARCODE_CANCELED= 490011;    // setter
    public final static int ID_SET_MANUAL_INPUT = 490012;
    public final static int ID_CREATE_WITH_STRING = 490013; 
	private static DHS_Barcode instance = null;
	/**
	 * Refreshed by every processScan with a non-null action, not by the handler setters, and used
	 * at indices 0 and 1 of handler arguments.
	 */
	private Object window = null; 
	
	/**
	 * Type values handed to onBarcodeMarked; -1 is used when the code contains none of the TYPE_
	 * strings.
	 */
	private static final int QR = 1;
	private static final int EAN13 = 2;
	private static final int EAN8 = 3;
	private static final String TYPE_QR = "QR";
	private static final String TYPE_EAN_13 = "EAN_13";
	private static final String TYPE_EAN_8 = "EAN_8";
	/**
	 * Set by ID_SET_MANUAL_INPUT and consumed by the next ID_START.
	 */
	private String manualUrl = null;
	
	private f onBarcodeMarked = null; 
	private f onBarcodeCanceled = null; 
	
	/**
	 * Native prototype.
	 */
	public static final g _PROTOTYPE = new g(OBJECT_PROTOTYPE);
	
	public static DHS_Barcode getInstance() {
		if (instance == null) {
			instance = new DHS_Barcode();
		}
		return instance;
	}

	public DHS_Barcode() {
		super(_PROTOTYPE);
	}
	
	@Override
	public void evalNative(int id, b_2 args, int offset, int length) {
		switch (id) {
		case ID_START: {
			// The hint value is read only when length > 1. The hint is hidden only when that value
			// compares as "false" through StringUtils.isEqual.
			boolean hasManual = args.a(offset + 2);
			boolean showHint = true;
			if (length > 1) {
				String hint = args.f(offset + 3);
				if (!StringUtils.isEmpty(hint)) {
					if (StringUtils.isEqual(hint, "false")) {
						showHint = false;
					}
				}
			}
			boolean platform = MediaUtil.startBarcodeScan(this, manualUrl, hasManual, showHint);
			// Clearing it after the call limits a manual URL to one scan; a later start without a
			// new ID_SET_MANUAL_INPUT passes null.
			manualUrl = null;
			args.a(offset, platform);
		}
			break;
		case ID_CANCEL:
			// Writes no value back at offset.
			PlatformInfo.cancelScan();
			break;
		case ID_QR:
			args.a(offset, DHS_Barcode.QR);
			break;
		case ID_EAN8:
			args.a(offset, DHS_Barcode.EAN8);
			break;
		case ID_EAN13:
			args.a(offset, DHS_Barcode.EAN13);
			break;
		case ID_ON_BARCODE_MARKED:
			args.a(offset, this.onBarcodeMarked);
			break;
		case ID_SET_ON_BARCODE_MARKED:
			this.onBarcodeMarked = (f) args.e(offset);
			break;
		case ID_ON_BARCODE_CANCELED:
			args.a(offset, this.onBarcodeCanceled);
			break;
		case ID_SET_ON_BARCODE_CANCELED:
			this.onBarcodeCanceled = (f) args.e(offset);
			break;
		case ID_SET_MANUAL_INPUT:
			manualUrl = args.f(offset + 2);
			break;
		case ID_CREATE_WITH_STRING:
		{
			// Nothing is written at offset when the string is empty.
			String barcodeStr = args.f(offset + 2);
			if(!StringUtils.isEmpty(barcodeStr)){
				int size=300;
		    	// Size defaults to 300. A positive requested size is capped at the larger of
		    	// screenWidth and canvasHeight, and zero or negative falls back to 300. With 1080
		    	// and 1700, a request of 2000 becomes 1700, 500 stays 500 and -5 becomes 300.
		    	if(length > 1){
		    		size = args.b(offset + 3);
		    		if(size > 0){
		    			size = Math.max(DisplayConfig.screenWidth, DisplayConfig.canvasHeight) < size ? Math.max(DisplayConfig.screenWidth, DisplayConfig.canvasHeight) : size; 
		    		}else{
		    			size = 300;
		    		}
		    	} else {
		    		size = 300;
		    	}
				String base64Png = PlatformUtil2.createBarcode(barcodeStr,size);
		    	args.a(offset, base64Png);
			}
		}
        	break;
		default:
			super.evalNative(id, args, offset, length);
			break;
		}
	}
	
	public Object processScan(String action, String code, String msg) {
		// A null action is ignored entirely, window included; the method returns null in every
		// case.
		if (action != null) {
			window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);

			if (action.equals("onBarcodeMarked")) {
				if (code != null && msg != null) {
					int type = -1;
					// Substrings are tested in the order QR, EAN_13, EAN_8, so a code holding both
					// "QR" and "EAN_13" counts as QR. A marked action with a null code or msg
					// calls no handler.
					if (code.indexOf(TYPE_QR) != -1) {
						type = QR;
					} else if (code.indexOf(TYPE_EAN_13) != -1) {
						type = EAN13;
					} else if (code.indexOf(TYPE_EAN_8) != -1) {
						type = EAN8;
					}
					onBarcodeMarked(type, msg);
				}

			} else {
				// Any non-null action other than "onBarcodeMarked" is treated as a cancel.
				onBarcodeCanceled();
			}
			StorageTools.refreshIfNeeded(window);
		}
		return null;
	}
	
	public void onBarcodeMarked(final int pType, final String pCode) {
		// The null check and the reads of window and onBarcodeMarked happen inside the Runnable,
		// when it runs, not when this method is called.
		StringUtils.post(new Runnable() {
			@Override
			public void run() {
				if (onBarcodeMarked != null) {
					b_2 callArgs = new b_2();
					callArgs.a(0, window);
					callArgs.a(1, window);
					callArgs.a(2, onBarcodeMarked);
					callArgs.a(3, pType);
					callArgs.a(4, pCode);
					onBarcodeMarked.a(callArgs, 1, 2);
					StorageTools.refreshIfNeeded(window);
				}
			}
			
		});
	}
	

	public void onBarcodeCanceled() {
		// Runs directly, without StringUtils.post, and passes 0 values after the handler.
		if (onBarcodeCanceled != null) {
			b_2 callArgs = new b_2();
			callArgs.a(0, window);
			callArgs.a(1, window);
			callArgs.a(2, onBarcodeCanceled);
			onBarcodeCanceled.a(callArgs, 1, 0);
		}
	}
	
}
