/*
 * Resolves a screen parameter to its static value, or to the named app variable when one is given.
 */
package com.telnerel.appbuilder;

public class ScreenParam
{
  public String name;

  public String staticValue;

  public String appVarName;

  public String getValue(final AppVariables Vars)
  {
    if((appVarName==null)||(appVarName.equals("")))
      return staticValue;
    else
      return Vars.getValue(appVarName);
  }
}
