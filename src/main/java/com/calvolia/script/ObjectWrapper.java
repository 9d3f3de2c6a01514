/*
 * Mirrors script-side writes onto a Java target. After the superclass applies a set, the value is
 * also written to target through StorageTools.setPropertyValue. ID 57 calls StorageTools.invokeInt
 * with an index before the superclass handles it.
 */
package com.calvolia.script;

import com.google.a.b.b_2;

public class ObjectWrapper extends b_2 {
    public Object target = null;

    public ObjectWrapper(Object obj) {
        this.target = obj;
    }
    
    public void vmSetOperation(b_2 scopeChain, int objectOffset,
                    int valueOffset) {
        super.vmSetOperation(scopeChain, objectOffset, valueOffset);
        if (scopeChain.h(objectOffset)) {
            int key = scopeChain.b(objectOffset);
            StorageTools.setPropertyValue(target, key, scopeChain.e(valueOffset));
        }

    }
    
    public void evalNative(int methodID, b_2 arg, int start, int param_num) {
        switch (methodID) {
        case 57:
            int index = arg.b(start);
            StorageTools.invokeInt(target, index);
            break;
        default :
            break;
        }
        // Runs for every ID, including 57, after the switch.
        super.evalNative(methodID, arg, start, param_num);
    }
        

}
