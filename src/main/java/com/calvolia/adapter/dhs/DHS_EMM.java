/*
 * Bridges scripts to an EMM feature in PlatformUtil2. evalNative turns the start, save-page-info
 * and get-info ids into runEmmCommand calls with command numbers 1, 2 and 5, passing this as the
 * last argument. All three are gated by the static initType flag, which only the INIT id sets, so
 * they write no result until INIT has run with true. getInstance lazily creates one shared
 * instance, while the callback and window are stored per instance by the set-onResult id.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.script.ScriptBridge;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_EMM extends g {
		public static final int ID_INIT = 910000;

		public static final int ID_START_EMM = 910001;// 启动emm
		public static final int ID_SAVE_PAGE_INFO = 910002;
		public static final int ID_EMM_INIT = 910006;

		public static final int ID_ONRESULT = 910003;
		public static final int ID_SET_ONRESULT = 910004;
		public static final int ID_GET_INFO = 910005;
		

		private f mOnResult = null;
		private Object window = null;

		/**
		 * 获取DHS_EMM类单例写法
		 */
			private static DHS_EMM instance = null;
			//用来控制EMM插件是否要进行初始化
			private static Boolean initType = false;
			
			/**
			 * 获取DHS_EMM单例
			 */
			public static DHS_EMM getInstance() {
				// Logs every call at level "V" before returning the shared instance.
				MscLogger.logAtLevel("yz",  "DHS_EMM getInstance", "V");
				if (instance == null) {

					// Created on the first call only; later calls return the same object.
					instance = new DHS_EMM();

				}
				return instance;
			}
			
		public DHS_EMM() {
			super(_PROTOTYPE);

		}

		/*******定义方法*******/
		public final static g _PROTOTYPE = new g(
				g.OBJECT_PROTOTYPE).addNative("onResult", ID_ONRESULT, -1)
				.addNative("startEMM", ID_START_EMM, 0).
				addNative("savePageInfo", ID_SAVE_PAGE_INFO, 3)
				.addNative("getInfo", ID_GET_INFO, 0)
				.addNative("INIT", ID_EMM_INIT,1);
        @Override
        public void evalNative(int id, b_2 r, int argStart, int argc) {
                switch (id) {
                case ID_ONRESULT:
                	r.a(argStart, mOnResult);
                	break;
                case ID_SET_ONRESULT:
                	window = ScriptBridge.processor.processSrc((byte) 42, null, null, this,
						null);
                	mOnResult = (f) r.e(argStart);	
                	break;
                case ID_EMM_INIT:
                	// The boolean argument at argStart + 2 decides whether the later EMM calls run
                	// at all, for every instance, since initType is static.
                	initType = r.a(argStart+2);
                	// falls through: initialising also starts EMM
                case ID_START_EMM:
                	// With initType false, no result is written to slot argStart.
                	if(initType){
                		MscLogger.log("yz",  "EMM   ID_START  进入executeEMMFun");
                		r.a(argStart, PlatformUtil2.runEmmCommand( 1,null,this));
                	}
                	break;
                case ID_SAVE_PAGE_INFO:
                	if (initType) {
                		// The three string arguments at argStart + 2 to argStart + 4 are passed in
                		// order as one array.
                		r.a(argStart, PlatformUtil2.runEmmCommand( 2, new String[] {
	    						r.f(argStart + 2),
	    						r.f(argStart + 3),
	    						r.f(argStart + 4)
                		},this));
                	}
                	break;
                case ID_GET_INFO:
                	if(initType){
                		r.a(argStart, PlatformUtil2.runEmmCommand( 5,null , this));
                	}
                	break;
                default:
                	super.evalNative(id, r, argStart, argc);
                	break;
                }
        }

		/**
		 * 返回给脚本数据
		 */
		public void onResult(String loginStatus, String loginState, String reCode) {
			if (mOnResult != null) {
				b_2 args = new b_2();
				args.a(0, window);
				args.a(1, window);
				args.a(2, mOnResult);
				args.a(3, loginStatus);
				args.a(4, loginState);
				args.a(5, reCode);
				// Slots 3 to 5 carry the three values. a(args, 1, 3) sets argStart to 1 and
				// argc to 3.
				mOnResult.a(args, 1, 3);
			}
		}
		
}
