/*
 * Exposes parseFromString to scripts: the string at slot +2 is parsed into a new XMLDocument
 * through StorageTools.parseXmlString, and the result, which may be null, is written back at the
 * frame pointer.
 */
package com.calvolia.script;

import com.google.a.b.b_2;
import com.google.a.b.g;

public class DOMParser extends g {
	public static final g parserPrototype = new g(g.OBJECT_PROTOTYPE)
			.addNative("parseFromString", 140001, 1);
	
	public DOMParser(){
		super(parserPrototype);
	}
	
	public void evalNative(int id, b_2 args, int javascriptStackFramePtr, int numArgs){
		switch( id ){
			case 140000:
				break;
			case 140001:{
				String xmlString = args.f(javascriptStackFramePtr+2);
				
				XMLDocument parser =  new XMLDocument();
				// The returned document replaces the local one; when it is null, null is written
				// back.
				parser = StorageTools.parseXmlString(parser, xmlString);
				if(parser != null){
					args.a(javascriptStackFramePtr, parser);
				}else{
					args.a(javascriptStackFramePtr, null);
				}
			}
				break;
			default:
				super.evalNative(id, args, javascriptStackFramePtr, numArgs);
		}
	}
	
	public String toString(){ return "[object DOMParser]"; }
}
