/*
 * Implements a script object for update actions. checkUpdate sends its URL argument to
 * ScriptBridge.processor with byte 34. getInstallPackage sends a URL and version pair with byte
 * 35. Other IDs go to scopeChain, which JsGlobalScope.createScope creates per instance, rather
 * than to the superclass.
 */
package com.calvolia.script;

import com.google.a.b.b_2;
import com.google.a.b.g;

/**
 * android updateObject cotains the update feature
 *
 */
public class UpdateObject extends g {
    
    // checkUpdate
    protected static final int ID_CHECK_UPDATE = 210001;
    // getInstallPackage
    protected static final int ID_GET_INSTALL_PACKAGE = 210002;
    
    public static final g _PROTOTYPE = new g(OBJECT_PROTOTYPE)
        .addNative("checkUpdate", ID_CHECK_UPDATE, 1)
        .addNative("getInstallPackage", ID_GET_INSTALL_PACKAGE, 2)
        ;
    
    public UpdateObject(g prototype) {
        super(prototype);
        scopeChain  = JsGlobalScope.createScope();
    }

    public void evalNative(int methodID, b_2 arg, int start, int param_num) {
        switch (methodID) {
        case ID_CHECK_UPDATE :
        {
            // check update operation
            String url = arg.f(start + 2);
            ScriptBridge.processor
            .processCmd(null, (byte) 34, url);
            break;
        }
        case ID_GET_INSTALL_PACKAGE :
        {
            // install package request
            String version = param_num > 1 ? arg.f(start + 3) : "false";
            String url = arg.f(start + 2);
            String[] paramArray = new String[] {url, version};
            ScriptBridge.processor
            .processCmd(null, (byte) 35, paramArray);
            break;
        }
        default :
            scopeChain.evalNative(methodID, arg, start, param_num);
            break;
        }
    }

}
