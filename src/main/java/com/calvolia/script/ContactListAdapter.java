/*
 * Exposes four modifier-key flags to scripts as read-only properties altkey, ctrlkey, shiftkey and
 * metakey, whose values are fixed when the object is built. evalNative answers each registered id
 * from the matching field, and passes any other id to the superclass.
 */
package com.calvolia.script;

public class ContactListAdapter extends com.google.a.b.g {
    
    /**
     * Each property is registered with -1 as its argument count. evalNative switches on these same
     * ids, so changing an id here means changing the matching case too.
     */
    public static final com.google.a.b.g prototype = new com.google.a.b.g(OBJECT_PROTOTYPE)
            .addNative("altkey", 280001, -1)
            .addNative("ctrlkey", 280003, -1)
            .addNative("shiftkey", 280005, -1)
            .addNative("metakey", 280007, -1)
            ;
    
    
    boolean altKey;
    boolean ctrlKey;
    boolean shiftKey;
    boolean metaKey;
    
    ContactListAdapter(boolean altKey, boolean ctrlKey, boolean shiftKey, boolean metaKey) {
        super(prototype);
        this.altKey = altKey;
        this.ctrlKey = ctrlKey;
        this.shiftKey = shiftKey;
        this.metaKey = metaKey;        
    }
    
    @Override
    public void evalNative(int nativeMethod, com.google.a.b.b_2 arguments,
            int argumentsOffset, int argumentCount) {

        switch (nativeMethod) {
        case 280001:
            arguments.a(argumentsOffset, altKey);
            break;
        case 280003:
            arguments.a(argumentsOffset, ctrlKey);
            break;
        case 280005:
            arguments.a(argumentsOffset, shiftKey);
            break;
        case 280007:
            arguments.a(argumentsOffset, metaKey);
            break;
        default:
            super.evalNative(nativeMethod, arguments, argumentsOffset, argumentCount);
            break;
        }
    }
    
    @Override
    public String toString() {
        return "[object KeyEvent]";
    }
}
