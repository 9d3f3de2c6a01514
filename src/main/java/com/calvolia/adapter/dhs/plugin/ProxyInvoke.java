/*
 * Loads code from another installed package through a package context that includes its code,
 * finds its factory class by name and calls that class's CMSform method by reflection, returning
 * the string it produces.
 */
package com.calvolia.adapter.dhs.plugin;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyInvoke {

	public static String CMSform(Context context, String random, String iserverstr)
			throws Throwable {

		try {

			Context ctx2 = context.createPackageContext("com.netca.android.certmgr",
					Context.CONTEXT_INCLUDE_CODE
							| Context.CONTEXT_IGNORE_SECURITY);
			ClassLoader loader = ctx2.getClassLoader();
			Class<?> clazz = loader
					.loadClass("com.netca.android.mycerts.MyCertStoreFactory");

			Method method = clazz.getMethod("CMSform", String.class,
					String.class, int.class, String.class);
			// Arguments are random, the server string, 0 and null, matching the four parameter
			// types looked up above.
			return (String) method.invoke(clazz, random, iserverstr, 0, null);
		} catch (InvocationTargetException ex) {
			throw ex.getTargetException();
		}

	}

}
