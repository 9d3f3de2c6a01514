/*
 * Lets scripts create XML documents. createDocument is registered with three arguments, ignores
 * them and returns a new XMLDocument on each call; other ids go to the superclass.
 */
package com.calvolia.script;

public class ImplementationObject extends com.google.a.b.g {

    public static final com.google.a.b.g prototype = new com.google.a.b.g(
            OBJECT_PROTOTYPE).addNative("createDocument",
            130001, 3);

    public ImplementationObject() {
        super(prototype);
    }

    @Override
    public void evalNative(int nativeMethod, com.google.a.b.b_2 arguments,
            int argumentsOffset, int argumentCount) {

        switch (nativeMethod) {
        case 130001:
            arguments.a(argumentsOffset, new XMLDocument());
            break;
        default:
            super.evalNative(nativeMethod, arguments, argumentsOffset,
                    argumentCount);
        }
    }

    @Override
    public String toString() {
        return "[object Implementation]";
    }
}
