/*
 * Reads a screen's name, path and parameter list from an XML element into public fields. Each
 * param element becomes a ScreenParam holding a name, a variable name and a static value.
 */
package com.telnerel.appbuilder;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ScreenConfig
{
  public String name;
  public String screenPath;


  public ArrayList<ScreenParam> params;

  public void InitXML(final Element data)
  {
    name = data.getAttribute("name");
    screenPath = data.getAttribute("path");

    params = new ArrayList<ScreenParam>();

    // getElementsByTagName finds param elements at any depth, not only direct children. An absent
    // attribute reads as "".
    final NodeList PXL = data.getElementsByTagName("param");
    for(int i=0; i<PXL.getLength(); i++)
    {
      final Element PX = (Element) PXL.item(i);

      final ScreenParam SP = new ScreenParam();
      SP.name = PX.getAttribute("name");
      SP.appVarName = PX.getAttribute("var");
      SP.staticValue = PX.getAttribute("value");

      params.add(SP);
    }
  }



}
