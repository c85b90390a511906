/*
 * Holds the attributes of one action element, read once at construction; ScreenInfo keys these
 * objects by id, and absent attributes read as "" under DOM getAttribute.
 */
package com.telnerel.data;

import org.w3c.dom.Element;

public class SharedActionInfo {

    public final String id;
    public final String action;
    public final String moduleID;
    public final String screenCode;
    public final String params;

    public SharedActionInfo(Element AX) {
        id = AX.getAttribute("id");
        action = AX.getAttribute("action");
        moduleID = AX.getAttribute("module");
        screenCode = AX.getAttribute("screencode");
        params = AX.getAttribute("screenparams");

    }
}
