/*
 * Loads a plugin class by name and relays script calls to it by reflection. load builds the
 * instance through PluginLoader, and init and uninit call its initialize and dispose methods.
 * processMessage and processMessageEx pass strings in and return its String array as a script
 * array. Every case except load does nothing while no plugin is loaded, and ids outside the switch
 * set no result.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.plugin.PluginLoader;
import com.calvolia.util.StringUtils;

public class LibraryObject extends com.google.a.b.g {

	public static final com.google.a.b.g prototype = new com.google.a.b.g(
			OBJECT_PROTOTYPE).addNative(
			"init", 360002, 0).addNative("load", 360001, 1)
			.addNative("processMessage", 360004, 2)
			.addNative("uninit", 360003, 0)
			.addNative("processMessageEx", 360005, 1);

	/**
	 * Replaced on every load, so a second load discards the earlier plugin. load reports true only
	 * when this is non-null afterwards.
	 */
	Object library = null;

	public LibraryObject() {
		super(prototype);
	}

	@Override
	public void evalNative(int nativeMethod, com.google.a.b.b_2 arguments,
			int argumentsOffset, int argumentCount) {
		switch (nativeMethod) {
		case 360001: {
			String className = arguments.f(argumentsOffset + 2);
			load(className);
			if (this.library != null)
				arguments.a(argumentsOffset, true);
			else
				arguments.a(argumentsOffset, false);
			break;
		}
		case 360002: {
			if (this.library != null) {
				Object result = PlatformUtil2.invokeMethod(this.library, "initialize", null,
						null);
				// The return value goes through its string form to StringUtils.parseInt with -1 as
				// the default, e.g. Integer 3 gives 3. Any exception also yields -1, and a null
				// return sets no result at all.
				if (result != null) {
					try {
						arguments.a(argumentsOffset, StringUtils
								.parseInt(String.valueOf(result), -1));
					} catch (Exception e) {
						arguments.a(argumentsOffset, -1);
					}
				}
			}
			break;
		}
		case 360003: {
			if (this.library != null) {
				Object result = PlatformUtil2.invokeMethod(this.library, "dispose", null,
						null);
				if (result != null) {
					try {
						arguments.a(argumentsOffset, StringUtils
								.parseInt(String.valueOf(result), -1));
					} catch (Exception e) {
						arguments.a(argumentsOffset, -1);
					}
				}
			}
			break;
		}
		case 360004: {
			int action = arguments.b(argumentsOffset + 2);
			String param =  arguments.f(argumentsOffset + 3);
			if (this.library != null) {
				// The parameter types are int and param.getClass(), so a null param throws here
				// before any call is made.
				String[] obj = (String[]) PlatformUtil2.invokeMethod(this.library,
						"processMessage", new Class[] { int.class,
								param.getClass() }, new Object[] {
								PlatformUtil2.box(action), param });
				// A null or empty array from the plugin becomes a script null. Otherwise each
				// element is copied in order.
				if ((obj != null) && (obj.length > 0)) {
					com.google.a.b.b_2 arr = new com.google.a.b.b_2();
					for (int i = 0; i < obj.length; i++) {
						arr.a(i, obj[i]);
					}
					arguments.a(argumentsOffset, arr);
				} else {
					arguments.a(argumentsOffset, null);
				}
			}
			break;
		}
		case 360005: {
			if (library != null) {
				// Every argument from argumentsOffset + 2 onward is collected as a string. For
				// example, three script arguments become a String[3].
				int length = argumentCount;
				String[] args = new String[length];
				for (int i = 0; i < length; ++i) {
					args[i] = arguments.f(argumentsOffset + 2 + i);
				}

				Class[] parameterTypes = new Class[] { args.getClass() };
				// The array is wrapped in a String[][] so the reflective call receives it as one
				// argument rather than as separate parameters.
				String[] obj = (String[]) PlatformUtil2.invokeMethod(library, "processMessageEx", parameterTypes, new String[][] { args });
				if ((obj != null) && (obj.length > 0)) {
					com.google.a.b.b_2 arr = new com.google.a.b.b_2();
					for (int i = 0; i < obj.length; i++) {
						arr.a(i, obj[i]);
					}
					arguments.a(argumentsOffset, arr);
				} else {
					arguments.a(argumentsOffset, null);
				}
			}
			break;
		}
		}
	}

	public void load(String classname) {
		this.library = PluginLoader.newInstance2(classname);
	}

	@Override
	public String toString() {
		return "[object Library]";
	}

}
