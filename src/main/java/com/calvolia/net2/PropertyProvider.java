package com.calvolia.net2;

/**
 * An object whose named properties and commands script wrappers reach by name: a getter by its
 * name ("mode"), a setter or command by its own name ("setMode", "drawPosition") with the value in
 * args.
 */
public interface PropertyProvider {

	public Object invoke(Callback caller, String name, int offset, Object args);
}
