/*
 * Routes a numbered command to a factory and returns what it builds. Commands 101, 105 and 107 get
 * target together with the first two elements of an Object[] args. Command 106 gets args whole,
 * and any other command returns null.
 */
package com.calvolia.config;

import com.calvolia.adapter.dhs.AdapterDHS_Runtime;
import com.calvolia.css.CssUtils;
import com.calvolia.net2.Handler2;
import com.calvolia.script.ScriptBridge;

public class ServiceDispatcher implements Handler2
{
  @Override
  public Object dispatch(int command, Object target, Object args)
  {
    Object second = null;
    Object first;
    Object result;
    // When args is not an array, first and second stay null, so the factories for 101, 105 and 107
    // receive nulls.
    if ((args instanceof Object[]))
    {
      first = ((Object[])args)[0];
      second = ((Object[])args)[1];
    }
    else
    {
      first = null;
      result = null;
    }
    switch (command)
    {
    default:
      return null;
    case 101:
    	result = ScriptBridge.createWindow(first,target,second);
    	return result;
    case 105:
      result = ScriptBridge.createTask(first, target, second);
      return result;
    case 106:
      result = CssUtils.createParser(null, target, args);
      return result;
     case 107:
      result = AdapterDHS_Runtime.createDHS_WebviewWindow(first, target, second);
      return result;
    }
    
  }
}
