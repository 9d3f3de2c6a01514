/*
 * Script-visible log object that forwards native calls to MscLogger's file logging. It can write
 * its arguments, start or stop file logging, and report whether file logging is active.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class JsLog extends g {
	public static final g logPrototype = new g(g.OBJECT_PROTOTYPE);
	
	public JsLog() {
		super(logPrototype);
	}
	
	@Override
	public void evalNative(int methodIndex, b_2 c, int result, int argCount) {
		switch (methodIndex) {
			case 370001:
				if (MscLogger.enableFileLogging()) { 
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < argCount; i++) {
						// Arguments start two slots after result and are joined with no separator,
						// so log("a", 1) writes "a1".
						sb.append(c.e(result + i + 2));
					}
					MscLogger.logToFile(sb.toString());
					// The result is true only when file logging was enabled and the text was
					// written.
					c.a(result, true);
				}else {
					c.a(result, false);
				}
				break;
			case 370002:
				MscLogger.startFileLogging();
				break;
			case 370003:
				MscLogger.stopFileLogging();
				break;
			case 370004:
				c.a(result, MscLogger.isFileLogging());
				break;
			default:
				super.evalNative(methodIndex, c, result, argCount);
		}
	}
	
	@Override
	public String toString() {
		return "[object Log]";
	} 
}
