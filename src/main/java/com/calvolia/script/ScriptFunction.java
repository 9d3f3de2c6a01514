/*
 * Routes a fixed set of native ids to static handlers in LocalStore, Contact, SmsHandler and
 * FileManager. Each handler receives the id, arguments, offset and count unchanged and decides
 * itself what to read and hand back. Any id outside this switch goes to the superclass.
 */
package com.calvolia.script;

class ScriptFunction extends com.google.a.b.f {

    /**
     * All five values go straight to the superclass constructor, with no checks here.
     */
    public ScriptFunction(com.google.a.b.h jsClass, int baseNativeId, com.google.a.b.g prototype, int minNumArgs, int maxNumArgs) {
        super(jsClass, baseNativeId, prototype, minNumArgs, maxNumArgs);
    }

    @Override
    public void evalNative(int nativeMethod, com.google.a.b.b_2 arguments, int argumentsOffset, int argumentCount) {
        switch (nativeMethod) {
            case 180001:
                LocalStore.logStoreValue(nativeMethod, arguments, argumentsOffset, argumentCount);
                break;
            case 180002:
                LocalStore.readStoreValue(nativeMethod, arguments, argumentsOffset, argumentCount);
                break;
            case 180004:
                LocalStore.releaseStore(nativeMethod, arguments, argumentsOffset, argumentCount);
                break;
            case 300002:
                Contact.isContactNative(nativeMethod, arguments, argumentsOffset, argumentCount);
                break;
            case 300003:
                Contact.evalLookupFlag(nativeMethod, arguments, argumentsOffset, argumentCount);
                break;
            case 300004:
                Contact.evalToContactArray(nativeMethod, arguments, argumentsOffset, argumentCount);
                break;
           	case 300005:
				// This is the only case that passes no arguments on; Contact.initialize is called
				// bare, so nothing is handed back to the script.
				Contact.initialize();
				break;
			case 300007:
				Contact.evalIsEnabled(nativeMethod, arguments, argumentsOffset, argumentCount);
				break;
            case 150007: {
            	SmsHandler.sendSmsNative(nativeMethod, arguments, argumentsOffset, argumentCount);
            	break;
            }
            case 3400004: {
            	// FileManager setup receives the same four values as the other handlers, under id
            	// 3400004.
            	FileManager.initFileManager(nativeMethod, arguments, argumentsOffset, argumentCount);
                break;
            }
            default:
                super.evalNative(nativeMethod, arguments, argumentsOffset, argumentCount);
                break;
        }

    }
}
