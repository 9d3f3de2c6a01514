/*
 * Script object for server messages that exposes an event code and forwards package install
 * requests; the constructor adds application and msc variables and a global scope chain for
 * scripts run against it.
 */
package com.calvolia.script;

import com.google.a.b.b_2;
import com.google.a.b.g;

public class ServerMessage extends g
{
	public static final g PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
	.addNative("eventCode", 200002, -1)
	.addNative("getInstallPackage", 200004, 1);
	int eventCode = -1;
	
	public ServerMessage(g app){
		super(PROTOTYPE);
		addVar("application",app);
		addVar("msc",MscModule.getInstance());
		scopeChain = JsGlobalScope.buildGlobalScope();
	}

	@Override
	public void evalNative(int selector, b_2 args, int arg0, int arg1)
	{
		switch(selector){
		case 200002: {
			args.a(arg0, eventCode);
			break;
		}
		case 200003: {
			// Stores the integer argument that eventCode reads back; it stays -1 until set.
			int code = args.b(arg0);
			eventCode = code;
			break;
		}
		case 200004: {
			String event = (String) args.f(arg0+2);
			ScriptBridge.processor.processCmd(null, (byte) 35, event);
			break;
		}
		default:
			super.evalNative(selector, args, arg0, arg1);
		}
	}
		
	@Override
	public String toString()
	{
		return "[object servermsg]";
	}
}
