/*
 * Gives script code a regular-expression object. The compiled pattern comes from REUtil.compile in
 * the string constructor, or from StorageTools.initRegex with a flags string in code 120000. test
 * hands the pattern and its input to StorageTools.regexTest. The global, ignoreCase, multiline and
 * source readers only pass a value when the compiled form is a RegexPattern.
 */
package com.calvolia.script;

import com.calvolia.regexp.REUtil;
import com.calvolia.regexp.RegexPattern;

public class RegExpObject extends com.google.a.b.g{

	public final static com.google.a.b.g regExpProto = new com.google.a.b.g(com.google.a.b.g.OBJECT_PROTOTYPE)
	  .addNative("test", 120001, 0)
	  .addNative("global", 120002, -1)
	  .addNative("ignoreCase", 120004, -1)
	  .addNative("multiline", 120006, -1)
	  .addNative("source", 120008, -1);
	
	String source = null;
	Object compiled;
	
	public RegExpObject(){
		super(regExpProto);
	}

	public RegExpObject(String re) {
		this();
		compiled = REUtil.compile(re);
		source = re;
	}
	
	public void evalNative(int int0, com.google.a.b.b_2 c0, int int1, int int2){
		switch(int0){
			case 120000:{//|source,flag|
				source = c0.f(int1 + 2);
				String ft = c0.f(int1 + 3);
				// A flags argument of "undefined" is treated as no flags.
				if(ft.equals("undefined")){
					ft = "";
				}
				compiled = StorageTools.initRegex(source,ft);
			}
			break;
			case 120001:{//|test|
				boolean test = StorageTools.regexTest(compiled,c0.f(int1 + 2));
				c0.a(int1, test);
			}  
			break;
			case 120002:{//|global|
				if(compiled instanceof RegexPattern){
					boolean g = ((RegexPattern)compiled).isGlobal();
					c0.a(int1, g);
				}
			} 
			break;
			case 120003:{
			} 
			break;
			case 120004:{//|ignoreCase|
				if(compiled instanceof RegexPattern){
					boolean i = ((RegexPattern)compiled).isIgnoreCase();
					c0.a(int1, i);
				}
			} 
			break;
			// Code 120005 falls through, so it gives the same multiline answer as 120006.
			case 120005:
			case 120006:{//|multiline|
				if(compiled instanceof RegexPattern){
					boolean m = ((RegexPattern)compiled).isMultiline();
					c0.a(int1, m);
				}
			}
			break;
			case 120007: {
			}
			break;
			case 120008: {//|source|
				if(compiled instanceof RegexPattern){
					// The stored source goes through REUtil.trimFlags before it is returned.
					String p = REUtil.trimFlags(source);
					c0.a(int1, p);
				}
			}
			break;
			case 120009: {
			}
			break;
			default:{
				super.evalNative(int0, c0, int1, int2);
			}
		}
    }
	
	public String toString() {
		// Wraps the raw source in slashes, so "a+b" prints as "/a+b/", and "/null/" if no source
		// was set.
		return "/" + source + "/";
	}
	
	
	
}//end of RegExpObject class
