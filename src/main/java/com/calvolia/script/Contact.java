/*
 * Gives scripts a Contact object whose methods forward to the script processor and to
 * ListContainer, each carrying the opaque handle held by the instance. evalNative dispatches the
 * ids registered in contactPrototype and writes each result back at the frame pointer slot. The
 * static natives check that slot +2 holds a Contact before using its handle. evalToContactArray
 * turns an array of handles from processSrc code 55 into script-visible Contact objects.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.versionlevel.ListContainer;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class Contact extends g {
		
	/**
	 * Only SETFIELD, GETFIELDVALUE, ADDFIELD and GETFIELDCOUNT are registered in contactPrototype;
	 * the EVAL_EXISTS case in evalNative does nothing.
	 */
	private static final int EVAL_EXISTS         = 300000;
	private static final int EVAL_SETFIELD       = 300001;
	private static final int EVAL_GETFIELDVALUE  = 300006;
	private static final int EVAL_ADDFIELD       = 300008;
	private static final int EVAL_GETFIELDCOUNT  = 300009;
		
	/**
	 * Opaque value handed back on every forwarded call; the constructor sets it and
	 * evalToContactArray then replaces it.
	 */
	Object  handle = null;
	
	public Contact(){
		super(contactPrototype);
		
		// Every construction issues processSrc code 52, so each Contact built in
		// evalToContactArray makes this call before its handle is overwritten.
		handle = ScriptBridge.processor.processSrc((byte) 52, null, null, this, null);
	}
	
	/**
	 * The arities match the slots read in evalNative: setField reads +2 to +4, getFieldValue +2
	 * and +3, addField +2 and +3, getFieldCount only +2.
	 */
	public static final g contactPrototype = new g(g.OBJECT_PROTOTYPE)
			.addNative("setField", EVAL_SETFIELD, 3)
			.addNative("getFieldValue", EVAL_GETFIELDVALUE, 2)
			.addNative("addField", EVAL_ADDFIELD, 2)
			.addNative("getFieldCount", EVAL_GETFIELDCOUNT, 1);
	
	
	/**
	 * Arguments start at javascriptStackFramePtr + 2, and the result is written at
	 * javascriptStackFramePtr itself; ids not listed here go to the superclass.
	 */
	public void evalNative(int index, b_2 args, int javascriptStackFramePtr, int nargs){
		switch( index ){
			case EVAL_EXISTS:
				break;
			case EVAL_SETFIELD:{
				// The String casts throw ClassCastException when a script passes a non-string;
				// feildId is read through b instead.
				String type = (String)args.f(javascriptStackFramePtr + 2);
				String value = (String)args.f(javascriptStackFramePtr + 3);
				int feildId = args.b(javascriptStackFramePtr + 4);
				
				// setField goes through processCmd with code 67, while getFieldValue below uses
				// processSrc with code 57; both pass handle first.
				Object ret = ScriptBridge.processor.processCmd(null, (byte) 67, new Object[]{handle, type, value, feildId});
				args.a(javascriptStackFramePtr,  ret);
			}
				break;
			case EVAL_GETFIELDVALUE:{
							
				String type = (String)args.f(javascriptStackFramePtr + 2);
				int feildId = args.b(javascriptStackFramePtr + 3);
				
				String ret = (String)ScriptBridge.processor.processSrc((byte) 57, new Object[]{handle, type, feildId}, null, this, null);
				args.a(javascriptStackFramePtr,  ret );
			}
				break;
			case EVAL_ADDFIELD:{
				String type = (String)args.f(javascriptStackFramePtr + 2);
				String subType = (String)args.f(javascriptStackFramePtr + 3);
				// addField and getFieldCount skip the processor and call ListContainer directly
				// with the handle.
				args.a(javascriptStackFramePtr, ListContainer.addValue(handle, type, subType));
			}
				break;
			case EVAL_GETFIELDCOUNT:{
				String type = (String)args.f( javascriptStackFramePtr + 2 ) ; 
				args.a( javascriptStackFramePtr, ListContainer.getFieldCount(handle, type) );
			}
				break;
	            
			default:
				super.evalNative( index, args, javascriptStackFramePtr, nargs ); 
		}
	}
	
	public String toString(){ return "[object Contact]"; }
	
	
	/**
	 * Its only action is to call PlatformUtil2.openCameraPicker.
	 */
	public static void initialize(){
		PlatformUtil2.openCameraPicker();
    }
	
	/**
	 * Reports 0 or -1 instead of a boolean: -1 when slot +2 is not a Contact or when processSrc
	 * code 53 gives anything other than "true".
	 */
	public static void isContactNative(int index, b_2 args, int javascriptStackFramePtr, int numArgs){
		Object handle = args.e(javascriptStackFramePtr + 2);
		if (handle == null || !(handle instanceof Contact)) {
			// not the expected thiz
			args.a(javascriptStackFramePtr,  -1);
			return;
		}
		
		Contact contact = (Contact)handle;
		
		Object tmp = ScriptBridge.processor.processSrc((byte) 53, contact.handle, null, Contact.class, null);
		
		
		// Only the String "true" maps to 0, so a Boolean.TRUE result still yields -1.
		args.a(javascriptStackFramePtr,  (int)("true".equals(tmp)?0:-1));
	}
	
	/**
	 * Writes false for a non-Contact argument, otherwise whatever PlatformUtil2.isEnabled reports
	 * for its handle.
	 */
	public static void evalIsEnabled(int index, b_2 args, int javascriptStackFramePtr, int numArgs){
		Object handle = args.e(javascriptStackFramePtr + 2);
		if (handle == null || !(handle instanceof Contact)) {
			// not the expected thiz
			args.a(javascriptStackFramePtr,  false);
			return;
		}
		
		Contact contact = (Contact)handle;
		
		boolean isEnabled = PlatformUtil2.isEnabled(contact.handle);
		
		args.a(javascriptStackFramePtr, isEnabled);
	}

	/**
	 * True only when processSrc code 54 returns a value equal to the String "true" for the string
	 * at slot +2.
	 */
	public static void evalLookupFlag(int index, b_2 args, int javascriptStackFramePtr, int numArgs) {
		String tmp = args.f( javascriptStackFramePtr + 2);
		Object tmp_ = ScriptBridge.processor.processSrc((byte) 54, tmp, null, Contact.class, null);
		boolean tmp_b = "true".equals(tmp_) ? true:false;
		
		args.a(javascriptStackFramePtr,  tmp_b);
	}
	
	
	
	/**
	 * The payload for processSrc code 55 depends on numArgs and argument types, e.g. numArgs 2
	 * with an array and a String gives {names, id}. If no branch matches, ret stays null and null
	 * is written.
	 */
	public static void evalToContactArray(int index, b_2 args, int javascriptStackFramePtr, int numArgs){
		Object[] ret = null;
		
		b_2 retArgs =  new b_2();
		
	    if(numArgs == 3 )
	    {
	    	Object obj1 = args.e( javascriptStackFramePtr + 2 );
	    	Object obj2 = args.e( javascriptStackFramePtr + 3 );
	    	Object obj3 = args.e( javascriptStackFramePtr + 4 );
	    	
	    	if(obj1 instanceof b_2 && obj2 instanceof b_2 && obj3 instanceof String){
	    		b_2 names = (b_2)obj1;
	    		b_2 types = (b_2)obj2;
	    		String id  = (String)obj3;
	    		
	    		// Both arrays are sized from names, so types is copied into an array with as many
	    		// entries as names.
	    		String[] str1 = new String[names.a()];
	    		String[] str2 = new String[names.a()];
	    		
	    		names.a(str1);
	    		types.a(str2);
		    	
		    	ret = (Object[])ScriptBridge.processor.processSrc((byte) 55, new Object[]{str1, str2, id}, null, Contact.class, null);
	    	}
	    	
	    }else if(numArgs == 2 ) {
	    	
	    	// Two arguments are either (names, types) or (names, id); any other pairing leaves ret
	    	// null.
	    	Object obj1 = args.e( javascriptStackFramePtr + 2 );
	    	Object obj2 = args.e( javascriptStackFramePtr + 3 );
	    	
	    	if(obj1 instanceof b_2 && obj2 instanceof b_2 ){
	    		b_2 names = (b_2)obj1;
	    		b_2 types = (b_2)obj2;
		    	
	    		String[] str1 = new String[names.a()];
	    		String[] str2 = new String[names.a()];
	    		
	    		names.a(str1);
	    		types.a(str2);
	    		
		    	ret = (Object[])ScriptBridge.processor.processSrc((byte) 55, new Object[]{str1, str2}, null, Contact.class, null);
	    	} else if(obj1 instanceof b_2 && obj2 instanceof String){
	    		b_2 names = (b_2)obj1;
	    		String id = (String)obj2;
	    		
	    		String[] str1 = new String[names.a()];
	    		names.a(str1);
	    		
		    	ret = (Object[])ScriptBridge.processor.processSrc((byte) 55, new Object[]{str1, id}, null, Contact.class, null);
	    	}
	    	
	    }else if(numArgs == 1 ){
	    	
	    	// One argument is either a names array or an id String.
	    	Object obj1 = args.e( javascriptStackFramePtr + 2 );
	    	
	    	if(obj1 instanceof b_2 ){
	    		b_2 names = (b_2)obj1;
	    	
	    		String[] str1 = new String[names.a()];
	    		names.a(str1);
	    		
		    	ret = (Object[])ScriptBridge.processor.processSrc((byte) 55, new Object[]{str1}, null, Contact.class, null);
	    	} else if(obj1 instanceof String){
	    		String id = (String)obj1;
	    		
		    	ret = (Object[])ScriptBridge.processor.processSrc((byte) 55, new Object[]{id}, null, Contact.class, null);
	    	}
	    	
	    }else{
	    	// Zero or more than three arguments send a null payload.
	    	ret = (Object[])ScriptBridge.processor.processSrc((byte) 55, null, null, Contact.class, null);
	    }
	    
	    
	    if(ret != null){
	    	int len = ret.length;
	    	
	    	// Each returned handle is wrapped in a new Contact; e.g. three handles give a
	    	// three-element array in the same order.
	    	for(int i=0;i<len;i++){
	    		Contact contact = new Contact();
	    		contact.handle = ret[i];
	    		// Appending at index retArgs.a() adds each Contact after the previous ones.
	    		retArgs.a(retArgs.a(), contact);
	    	}
	    	
	    	args.a(javascriptStackFramePtr, retArgs);
	    }else{
	    	args.a(javascriptStackFramePtr, null);
	    }
	}
}
