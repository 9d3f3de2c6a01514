/*
 * Lets scripts clear, link or reset style sheets by forwarding each call to a processor command:
 * 95 for clearStyle, 96 with the href for linkStyle, and 97 for resetStyle.
 */
package com.calvolia.script;

import com.google.a.b.b_2;
import com.google.a.b.g;

public class StyleSheet extends g
{
	public static final g PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
	.addNative("clearStyle", 510001, 2)
	.addNative("linkStyle", 510002, 1)
	.addNative("resetStyle", 510003, 2)		
	;

	public StyleSheet()
	{
		super(PROTOTYPE);
	}

	@Override
	public void evalNative(int selector, b_2 args, int arg0, int arg1)
	{
		switch(selector){
		
		case 510001: {
			ScriptBridge.processor.processCmd(null, (byte) 95, null);
			break;
		}
		case 510002: {
			String href = (String) args.f(arg0+2);
			// linkStyle returns true only when command 96 returns 0; any other result gives false.
			if(ScriptBridge.processor.processCmd(null, (byte) 96, href) == 0){
				args.a(arg0, true);
			}else{
				args.a(arg0, false);
			}
			break;
		}
		case 510003: {
			ScriptBridge.processor.processCmd(null, (byte) 97, null);
			break;
		}
		default:
			super.evalNative(selector, args, arg0, arg1);
		}		
	}
	
	@Override
	public String toString()
	{
		return "[object StyleSheet]";
	}
}
