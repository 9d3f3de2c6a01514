/*
 * Creates objects by class name through reflection and routes named calls to a Plugin. callNamed
 * builds a new com.calvolia.regexp.REUtil on each call, while callDefault uses the object from
 * Rijndael_Algorithm.getPlugin(). Both return null when no plugin is available, and reflection
 * failures yield null rather than an exception.
 */
package com.calvolia.plugin;

import com.calvolia.adapter.MscLogger;
import com.calvolia.net.Tekecommunications;
import com.calvolia.security.Rijndael_Algorithm;

public class PluginLoader
{
  private static Tekecommunications connection;

  /**
   * Repeat calls do nothing, because the first one leaves connection null.
   */
  public static void release()
  {
    if (connection != null)
    {
      connection.dispose();
      connection = null;
    }
  }

  public static Object callNamed(String name, Object arg)
  {
    Object plugin = newInstance2("com.calvolia.regexp.REUtil");
    if (plugin != null) {
      return ((Plugin)plugin).process(name, arg);
    }
    return null;
  }

  public static Object callDefault(String name, Object arg)
  {
    Object plugin = Rijndael_Algorithm.getPlugin();
    if (plugin != null) {
      return ((Plugin)plugin).process(name, arg);
    }
    return null;
  }

  public static Object newInstance2(String className)
  {
    Object result = null;
    try {
      result = Class.forName(className).newInstance();
    }
    catch (InstantiationException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (ClassNotFoundException e)
    {
      // A missing class is logged at level W under the tag REFLECT, while the other two failures
      // only print a stack trace; every failure returns null.
      MscLogger.logAtLevel("REFLECT", "ClassNotFoundException:" + e.getMessage(), "W");
    }return result;
  }

  /**
   * Returns the Class object itself, not an instance, or null when lookup fails.
   */
  public static Object loadClass(String name)
  {
    Class result = null;
    try {
      result = Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }return result;
  }
}
