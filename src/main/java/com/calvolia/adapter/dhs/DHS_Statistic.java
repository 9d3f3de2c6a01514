/*
 * Bridges script calls to an analytics library and an encryption switch that are reached only
 * through reflection, so the app still runs when those classes cannot be loaded. The private
 * constructor looks up both classes by name once, and getInstance creates the single instance and
 * stores the current activity as the shared context. evalNative dispatches on a numeric id. Each
 * case checks that the app key is configured, reads its arguments from the script stack starting
 * at self+2, looks up the matching static method, invokes it with a null target, and writes true
 * or false back into slot self.
 */
package com.calvolia.adapter.dhs;

import android.content.Context;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.mscapp.MscMain;
import com.google.a.b.b_2;
import com.google.a.b.g;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Overrides evalNative of its superclass, and ids without a case here are passed up to it. All
 * state is static, so every caller shares the same context, class handles and cached methods.
 */
public class DHS_Statistic extends g{

	/**
	 * Each case reassigns these handles with a fresh getMethod lookup before invoking. A field
	 * therefore holds whichever overload was found last, and onEvent is shared by both
	 * event-trigger cases. If the lookup throws, the field keeps its old value but the invoke is
	 * skipped, because the exception jumps past it.
	 */
	private static Method onEvent = null; // 自定义事件

	private static Method onEventBegin = null; // 自定义事件

	private static Method onEventEnd = null; // 自定义事件

	private static Method onEventDuration = null; // 自定义事件

	private static Method onProfileSignIn = null; // 设置登录用户

	private static Method onProfileSignOff = null; // 设置注销用户

	private static Method setDebugMode = null; // 设置测试模式

	private static Method updateOnlineConfig = null; // 在线配置告诉更新？？

	private static Method enableEncrypt = null; // 设置加密模式

	private static Method onResume = null; // 应用程序入口

	private static Method onPause = null; // 应用程序中断

	private static Method onKillProcess = null; // 应用程序退出

	/**
	 * Holds the string form of the last map passed through ID_EVENTTRIGGER_ARRAY, and each such
	 * call replaces it or sets it to null.
	 */
	private static HashMap<String, String> map;  // 存储自定义自定事件

	/**
	 * Set by the first getInstance call and then reused.
	 */
	private static DHS_Statistic dhsStatistic = null;

	/**
	 * If Class.forName fails, the exception is swallowed and the class fields stay null. Every
	 * case then skips both its lookup and its invoke, but still reports true once the key check
	 * passes.
	 */
	private DHS_Statistic() {
		super(OBJECT_PROTOTYPE);
		try {
			analyticsClass = Class.forName("com.h.a.b");
			encryptionClass = Class.forName("com.h.a.a");
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the instance lazily. The context is taken from MscMain.getActivity() only on that
	 * first call, so later calls keep the first activity as the context.
	 */
	public static DHS_Statistic getInstance() {
		if (dhsStatistic == null) {
			dhsStatistic = new DHS_Statistic();
			context = MscMain.getActivity();
		}
		return dhsStatistic;
	}

	/**
	 * Stays null if the class cannot be loaded, and every analytics case then silently does
	 * nothing.
	 */
	private static Class<?> analyticsClass = null; // 统计分析类名

	/**
	 * Only ID_ENABLE_ENCRYPT uses this class, so it succeeds or fails independently of
	 * analyticsClass.
	 */
	private static Class<?> encryptionClass = null; // 加密类名

	/**
	 * Passed to the key check and as the first argument of most analytics calls. It is null until
	 * getInstance has run once.
	 */
	private static Context context = null;

	/**
	 * Ids 480000 to 480014 select a case in evalNative. ID_INIT has no case here, so it reaches
	 * the superclass through default.
	 */
	public static final int ID_INIT = 480000;

	public static final int ID_ISVALID = 480001;

	public static final int ID_EVENTTRIGGER = 480002;

	public static final int ID_EVENTBEGIN = 480003;

	public static final int ID_EVENTEND = 480004;

	public static final int ID_EVENTDURATION = 480005;

	public static final int ID_PROFILE_SIGNIN = 480006;

	public static final int ID_PROFILE_SIGNOFF = 480007;

	public static final int ID_SET_DEBUGMODE = 480008;

	public static final int ID_UPDATE_ONLINE_CONFIG = 480009;

	public static final int ID_ENABLE_ENCRYPT = 480010;

	public static final int ID_RESUME = 480011;

	public static final int ID_PAUSE = 480012;

	public static final int ID_KILLPROCESS = 480013;

	public static final int ID_EVENTTRIGGER_ARRAY = 480014;

	/**
	 * Arguments sit at stack positions self+2, self+3 and onward, and the boolean result goes into
	 * position self. returnInStack is only passed on to the superclass.
	 */
	@Override
	public void evalNative(int id, b_2 args, int self, int returnInStack) {

		switch (id) {

		// Reports only the result of the key check and does not touch the analytics class.
		case ID_ISVALID: // isvalid
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {
				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_EVENTTRIGGER: // MobclickAgent.onEvent(参数1：Context，参数2：key值，参数3：参数值)   //key为任意字符串，参数为此Event 的参数值，可为字符串，数字，或者一个map结构
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {
				
				final String call_key = args.f(self + 2);
				final String call_param = args.f(self + 3);
				
				// A missing argument may arrive as Java null or as the literal text "null", and
				// both pick the shorter overload. For example, key "share" with parameter "null"
				// calls onEvent(context, "share"), while parameter "3" calls onEvent(context,
				// "share", "3").
				if (call_param == null || call_param.equals("null")) {
					try {
						if (analyticsClass != null) {
							// The lookup is repeated on every call because the field may still
							// hold the other overload from an earlier call.
							onEvent = analyticsClass.getMethod("onEvent",
									new Class[] { Context.class, String.class });
						}
						// Invocation errors, including exceptions thrown inside the library and
						// wrapped in InvocationTargetException, are printed and then swallowed.
						try {
							if (onEvent != null)
								onEvent.invoke(null, context, call_key);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				} else {

					try {
						if (analyticsClass != null) {
							onEvent = analyticsClass.getMethod("onEvent",
									new Class[] { Context.class, String.class,
											String.class });
						}
						try {
							if (onEvent != null)
								onEvent.invoke(null, context, call_key, call_param);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}

				}
				
				// Reports true whenever the key check passed, whether or not the lookup and invoke
				// succeeded.
				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_EVENTBEGIN: // 这里需要提供一个自定义事件的Id或者Key参数,在事件结束的时候要调用一次MobclickAgent.onEventEnd(mContext，参数2：String 自定义事件的Id，参数3：Stirng 事件的label)
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {
				final String call_eventID = args.f(self + 2);
				final String call_eventLabel = args.f(self + 3);
			    // The same null-or-"null" rule chooses between onEventBegin(Context, String) and
			    // the overload that also takes a label.
			    if(call_eventLabel == null || call_eventLabel.equals("null")){
			    	try {
						if (analyticsClass != null) {
							onEventBegin = analyticsClass.getMethod(
									"onEventBegin", new Class[] { Context.class,
											String.class });
						}
						try {
							if (onEventBegin != null)
								onEventBegin.invoke(null, context, call_eventID);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
			    }else{
			    	try {
						if (analyticsClass != null) {
							onEventBegin = analyticsClass.getMethod(
									"onEventBegin", new Class[] { Context.class,
											String.class, String.class });
						}
						try {
							if (onEventBegin != null)
								onEventBegin.invoke(null, context, call_eventID,call_eventLabel);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
			    }
				
				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_EVENTEND: // MobclickAgent.onEventEnd(mContext，参数2：String
							// 自定义事件的Id，参数3：Stirng 事件的label)
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {

				final String call_eventID = args.f(self + 2);
				final String call_eventLabel = args.f(self + 3);

				// This uses the same label rule as ID_EVENTBEGIN, so a begin and an end given the
				// same label argument use overloads of the same arity.
				if (call_eventLabel == null || call_eventLabel.equals("null")) {
					try {
						if (analyticsClass != null) {
							onEventEnd = analyticsClass.getMethod("onEventEnd",
									new Class[] { Context.class, String.class });
						}
						try {
							if (onEventEnd != null)
								onEventEnd.invoke(null, context, call_eventID);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (analyticsClass != null) {
							onEventEnd = analyticsClass.getMethod("onEventEnd",
									new Class[] { Context.class, String.class,
											String.class });
						}
						try {
							if (onEventEnd != null)
								onEventEnd.invoke(null, context, call_eventID,
										call_eventLabel);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}

				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_EVENTDURATION: // MobclickAgent.onEventDuration(参数1：Context, 参数2：key, 参数3：属性值，参数4：时长(ms为单位))
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {

				// The stack order is event id, then duration, then an optional key. The
				// four-argument overload receives the key before the duration.
				final String call_eventID = args.f(self + 2);
				// The script number is read as a double and truncated toward zero by the long cast
				// below, so 1500.9 is passed as 1500.
				final double call_duration = args.d(self + 3);
				final String call_key = args.f(self + 4);

				// A null or "null" key selects onEventDuration(Context, String, long). Any other
				// key adds a String parameter ahead of the long.
				if (call_key == null || call_key.equals("null")) {

					try {
						if (analyticsClass != null) {
							onEventDuration = analyticsClass.getMethod(
									"onEventDuration", new Class[] {
											Context.class, String.class,
											long.class });
						}
						try {
							if (onEventDuration != null)
								onEventDuration.invoke(null, context, call_eventID,
										(long) call_duration);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}

				} else {

					try {
						if (analyticsClass != null) {
							onEventDuration = analyticsClass.getMethod(
									"onEventDuration", new Class[] {
											Context.class, String.class,
											String.class, long.class });
						}
						try {
							if (onEventDuration != null)
								onEventDuration.invoke(null, context, call_eventID,
										call_key, (long) call_duration);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}

				}
				
				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_PROFILE_SIGNIN: // MobclickAgent.onProfileSignIn(参数1：String userProvider, 参数2："userID")
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {

				// The stack holds the user id first and the provider second, but the two-argument
				// overload is invoked with the provider first.
				final String userID = args.f(self + 2);
				final String userProvider = args.f(self + 3);

				// Without a provider, only the user id is passed to the single-String overload,
				// and no context is passed in either branch.
				if (userProvider == null || userProvider.equals("null")) {

					try {
						if (analyticsClass != null) {
							onProfileSignIn = analyticsClass.getMethod(
									"onProfileSignIn", new Class[] {
											String.class });
						}
						try {
							if (onProfileSignIn != null)
								onProfileSignIn.invoke(null, userID);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (analyticsClass != null) {
							onProfileSignIn = analyticsClass.getMethod(
									"onProfileSignIn", new Class[] {
											String.class, String.class });
						}
						try {
							if (onProfileSignIn != null)
								onProfileSignIn.invoke(null, userProvider, userID);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}

				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_PROFILE_SIGNOFF: // MobclickAgent.onProfileSignOff()
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {

				try {
					if (analyticsClass != null) {
						// A null parameter-type array and a null argument array both stand for a
						// method with no parameters, as reflection allows.
						onProfileSignOff = analyticsClass.getMethod(
								"onProfileSignOff", (Class<?>[]) null);
					}
					try {
						if (onProfileSignOff != null)
							onProfileSignOff.invoke(null, (Object[]) null);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_SET_DEBUGMODE: // MobclickAgent.setDebugMode(boolean)
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {

				// The boolean is autoboxed for invoke and unboxed there to match the primitive
				// boolean parameter that the lookup requested.
				final boolean ok = args.a(self + 2);

				try {
					if (analyticsClass != null) {
						setDebugMode = analyticsClass.getMethod("setDebugMode",
								new Class[] { boolean.class });
					}
					try {
						if (setDebugMode != null)
							setDebugMode.invoke(null, ok);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_UPDATE_ONLINE_CONFIG: // MobclickAgent.updateOnlineConfig(mContext)
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {

				try {
					if (analyticsClass != null) {
						// Takes only the stored context, so the call always targets the activity
						// captured by the first getInstance.
						updateOnlineConfig = analyticsClass.getMethod(
								"updateOnlineConfig", new Class[] { Context.class });
					}
					try {
						if (updateOnlineConfig != null)
							updateOnlineConfig.invoke(null, context);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				
				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_ENABLE_ENCRYPT: // 加密
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {
		
				final boolean encrypt = args.a(self + 2);

				try {
					// The lookup is on the encryption class, not the analytics class, so a missing
					// encryption class only disables this case.
					if (encryptionClass != null) {
						enableEncrypt = encryptionClass.getMethod(
								"enableEncrypt", new Class[] { boolean.class });
					}
					try {
						if (enableEncrypt != null)
							enableEncrypt.invoke(null, encrypt);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				
				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_RESUME: //  MobclickAgent.onResume(Context context)
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {

				// This case, ID_PAUSE and ID_KILLPROCESS all pass just the stored context, so they
				// report against the first activity and not against whichever activity is current.
				try {
					if (analyticsClass != null) {
						onResume = analyticsClass.getMethod("onResume",
								new Class[] { Context.class });
					}
					try {
						if (onResume != null)
							onResume.invoke(null, context);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_PAUSE: //  MobclickAgent.onPause(Context context)
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {

				try {
					if (analyticsClass != null) {
						onPause = analyticsClass.getMethod("onPause",
								new Class[] { Context.class });
					}
					try {
						if (onPause != null)
							onPause.invoke(null, context);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				
				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_KILLPROCESS: //  MobclickAgent.onKillProcess(Context context)
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {

				try {
					if (analyticsClass != null) {
						onKillProcess = analyticsClass.getMethod(
								"onKillProcess", new Class[] { Context.class });
					}
					try {
						if (onKillProcess != null)
							onKillProcess.invoke(null, context);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				
				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		case ID_EVENTTRIGGER_ARRAY: // MobclickAgent.onEvent(参数1：Context，参数2：key值，参数3：参数值)
			// key为任意字符串，map为此Event 的参数值，可为字符串，数字，或者一个map结构
			if (PlatformInfo.UmengIsOk(context, "UMENG_APPKEY")) {
	 
				final String call_ID = args.f(self + 2);
				// The value at self+3 is read as an object of type g. It may be null when the
				// script passes nothing there.
				final g dataMap = args.c(self + 3);
			
			    // The object is converted before the branch below, so map is null exactly when
			    // dataMap is null.
			    map = dataMap == null ? null : toHashMap(dataMap);
				
				// A null object selects onEvent(Context, String) with just the id. Otherwise the
				// converted map goes to onEvent(Context, String, Map).
				if(dataMap == null || dataMap.equals("null")){

					try {
						if (analyticsClass != null) {
							onEvent = analyticsClass.getMethod("onEvent",
									new Class[] { Context.class, String.class });
						}
						try {
							if (onEvent != null)
								onEvent.invoke(null, context, call_ID);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}else{
					
					try {
						if (analyticsClass != null) {
							// getMethod needs the exact declared parameter type Map.class. invoke
							// still accepts the HashMap because it is a Map.
							onEvent = analyticsClass.getMethod("onEvent",
									new Class[] { Context.class, String.class,
											Map.class });
						}
						try {
							if (onEvent != null)
								onEvent.invoke(null, context, call_ID, map);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}

				// As in the other cases, the result is true after the key check passes, even if
				// the lookup or call failed.
				args.a(self, true);
			} else {
				args.a(self, false);
			}
			break;

		// Ids not listed above, including ID_INIT, are handled by the superclass.
		default:
			super.evalNative(id, args, self, returnInStack);
			break;
		}

	}

	/**
	 * Walks the keys of the object's data table and stores each key and its value in a new
	 * HashMap. Both are stored as strings, the value being the text its toString() returns. The
	 * previous map is not reused, so entries from earlier calls never carry over.
	 */
	private static HashMap<String, String> toHashMap(g dataMap) {

		HashMap<String, String> dataHashMap = new HashMap<>();

		Enumeration enumeration = dataMap.data.keys();

		while (enumeration.hasMoreElements()) {

			String key = String.valueOf(enumeration.nextElement());

			// The value is fetched with the String form of the key produced on the line above.
			String value = dataMap.data.get(key).toString();

			dataHashMap.put(key, value);
		}
		return dataHashMap;
	}

}
