/*
 * Lets scripts register an onConfirm listener and open a file frame through UiManager, choosing
 * frame kind 6 or 5 from a Boolean argument. The frame reports back through call, which passes the
 * chosen path or paths to the listener. The current frame's script context fills the first two
 * call slots.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.net2.Callback;
import com.calvolia.lcdui.UiManager;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

class FileManager extends g implements Callback {
	
	public static final g fileManagerPrototype = new g(g.OBJECT_PROTOTYPE)
		.addNative("onConfirm",       3400001,     -1)
		.addNative("open",            3400003,      1);
	
	f confirmListener = null;
	
	public FileManager(){
		super( fileManagerPrototype);
		// Every construction stores the new instance as the FileManager variable on the shared
		// prototype, so a later instance replaces the earlier one there.
		fileManagerPrototype.addVar("FileManager", this);
	}
	
	public void evalNative( int index, b_2 args, int javascriptStackFramePtr, int nargs){
		switch( index ){
			case 340000:
				break;
			case 3400002:
				confirmListener = (f)(args.e(javascriptStackFramePtr));
				break;
			case 3400001:
				args.a(javascriptStackFramePtr, (Object)confirmListener);
				break;
			case 3400003: {
					Object flag = args.e(javascriptStackFramePtr + 2);
					// A missing or non-Boolean argument opens nothing.
					if (flag != null && flag instanceof Boolean) {
						if (((Boolean)flag).booleanValue()){
							UiManager.getInstance().openFrame( this, (byte) 6, null, false, true, null, null, false);
						}else{
							UiManager.getInstance().openFrame( this, (byte) 5, null, false, true, null, null, false);
						}
					}
				}
				break;
			default: 
				super.evalNative( index, args, javascriptStackFramePtr, nargs);
		}
	}
	
	@Override
	public Object call(Object pathname){
		if(confirmListener != null){
			Object context = UiManager.getCurrentFrame().scriptContext;
			b_2 calls =  new b_2();
			calls.a(0, context);
			calls.a(1,context);
			calls.a(2, (Object)confirmListener);
			
			if (pathname instanceof String[]) {
				b_2 args = new b_2();
				String[] paths = (String[])pathname;
				for (int i=0; i<paths.length; i++) {
					args.a(args.a(), paths[i]);
				}
				calls.a(3, (Object)args);
			} else if (pathname instanceof String) {
				calls.a(3, pathname);
			}
			confirmListener.a(calls, 1,  1);
		}
		return null;
	}
	
	/**
	 * Its only action is PlatformUtil2.resetVersionLevel; all arguments are ignored.
	 */
	public static void initFileManager(int id, b_2 args, int javascriptStackFramePtr, int numArgs){
		PlatformUtil2.resetVersionLevel();
	}
}
