/*
 * Handles calls from an io.dcloud web view by action name. "dhs" and "dhsAsync" turn the argument
 * list into a script call and run it in a named window or the current frame, "showwindow" opens a
 * window by URL, and "closeWindow" sends a command for the current frame. stringToScript builds
 * the script text, excuteDHS picks where it runs, and processAction covers the case with no
 * current app. Actions that produce no value of their own return the stored retStr unchanged.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.script.ScriptBridge;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.Screen;
import com.calvolia.util.StringUtils;

import io.dcloud.DHInterface.AbsMgr;
import io.dcloud.DHInterface.IFeature;
import io.dcloud.DHInterface.IWebview;

public class WebViewMode_FeatureImpl implements IFeature {
	/**
	 * Starts as the two-character text '' and then holds the last synchronous result; it is shared
	 * by all calls on this instance.
	 */
	public String retStr = "''";
	
	@Override
	public String execute(IWebview pWebview, String action, String[] data) {
		if ("dhs".equals(action) == true) {
			final String[] args = StringUtils.splitArgs(data[0]);

			final String str = stringToScript(args);
			// On the main thread, an alert is posted instead of run inline, so retStr is not
			// updated and the previous result is returned.
			if(PlatformUtil2.isMainThread() && str.startsWith("script:alert")) {
				// alert 在主线程上异步执行，此时不更新返回值
				StringUtils.post(new Runnable() {
					@Override
					public void run() {
						excuteDHS(args, str);
					}
				});
			}else {
				retStr =  excuteDHS(args, str);
			}

			// Backslashes and double quotes are escaped and the whole is wrapped in double quotes,
			// so a null result becomes just two quote characters.
			String quoted = retStr == null ? "" : retStr.replace("\\", "\\\\").replace("\"", "\\\"");
			return "\"" + quoted + "\"";
		} else if ("dhsAsync".equals(action) == true) {
			final String[] args = StringUtils.splitArgs(data[0]);
			final String str = stringToScript(args);
			StringUtils.post(new Runnable() {
				@Override
				public void run() {
					excuteDHS(args, str);
				}
			});
		}else if("showwindow".equals(action)){
			String[] url = StringUtils.splitArgs(data[0]);
			// Backslashes become spaces and then all spaces are dropped, so a\b c yields abc.
			String pUrl = url[0].replace('\\', ' ').replaceAll(" ", "");
			String root = null;
			if (url.length > 1) {
				root = url[1];
			}
			String loadTitle = null;
			if (url.length == 3) {
				loadTitle = url[2];
			}
			// Slot 0 holds the URL, slot 4 the root when at least two parts were given, and slot 2
			// the title only when exactly three were; the other slots stay null.
			String url0[] = new String[5];
			url0[0] = pUrl;
			if(root!=null){
				url0[4]=root;
			}
			if(loadTitle!=null){
				url0[2] = loadTitle;
			}
			UiManager.getInstance().showWindow(url0, false);
		} else if("closeWindow".equals(action)) {
			ScriptBridge.processor
			.processCmd(null, (byte) 58, UiManager.getCurrentFrame());
		}

		return retStr;
	}

	/**
	 * 解析自定义动作
	 */
	private String excuteDHS(String[] args, String str) {
		String ret = "";
		if (AppManager.currentApp != null) {
			// args[0] names the target window; if no window has that name, the current one is
			// used.
			Screen srean = AppManager.currentApp.findWindow(args[0]);
			if(srean == null)
				srean = AppManager.currentApp.currentWindow();
			if (str != null) {
				str = str.trim();
				if (!str.equals("")) {
					Object returnStr = srean.runScript(str);
					ret = returnStr == null ? null : String.valueOf(returnStr);
				}
			}

		} else {
			ret = processAction(str);
		}
		return ret;
	}

	/**
	 * Builds "script:" followed by a call named by args[1], with the remaining elements as
	 * single-quoted arguments and backslashes escaped before quotes. For example, ["w", "f", "a",
	 * "b'c"] gives script:f('a','b\'c'); and ["w", "f"] gives script:f();. With only one element,
	 * the result is just "script:".
	 */
	private String stringToScript(String[] args) {
		StringBuffer sb = new StringBuffer();
		sb.append("script:");
		int len = args.length;
		for (int i = 1; i < len; i++) {
			if (i == 1) {
				if (i == len - 1) {
					sb.append(args[i]).append("();");
					break;
				}
				sb.append(args[i]).append("(");
			} else {
				if (i > 2) {
					sb.append(",");
				}
				sb.append("'");
				sb.append(args[i].replace("\\", "\\\\").replace("'", "\\'"));
				sb.append("'");
				if (i == len - 1) {
					sb.append(");");
					break;
				}
			}
		}
		return sb.toString();

	}

	/**
	 * 自定义动作实现
	 */

	protected String processAction(String action) {
		String ret = "";
		MscLogger.logMessage("Msccore.parserAction:---"+action);
		if (action != null) {
			action = action.trim();
			if (!action.equals("")) {
				// 有效的自定义动作
				Object returnStr = UiManager.getCurrentFrame().runScript(
						action);
				ret = returnStr == null ? null : String.valueOf(returnStr);

			}
		}
		return ret;
	}

	@Override
	public void init(AbsMgr mgr, String name) {
	}

	@Override
	public void dispose(String name) {
	}
}
