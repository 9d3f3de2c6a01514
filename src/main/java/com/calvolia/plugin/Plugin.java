/*
 * Contract for a plugin: it is set up once with a config object, then answers commands by name.
 */
package com.calvolia.plugin;

public abstract interface Plugin
{
  public abstract void initialize(Object config);

  public abstract Object process(String command, Object arg);
}
