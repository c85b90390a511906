/*
 * Builds an action from an XML item element. It reads the "action" attribute, or falls back to
 * "command" and treats the item as a server action. It starts from the screen's shared action with
 * that id when one exists, then applies the element's module, screencode, target and screenparams
 * attributes. For server actions it also reads the element's <data> children and routes each one
 * by name into screenCode, screenParams or the vars map.
 */
package com.telnerel.data;

import com.telnerel.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class ActionInfo {

	private static final String TAG = "ActionInfo";
	
	public String action;
	public String screenCode;
	public String moduleID;
	public ParamList screenParams;
	public String target;
	public HashMap<String,String> vars;

	public ActionInfo() {
		screenParams = new ParamList();
		vars = new HashMap<String,String>();
	}

	public ActionInfo(SharedActionInfo SA) {
		screenParams = new ParamList();
		vars = new HashMap<String,String>();
	
		//set properties
		this.action = SA.action;
		this.moduleID = SA.moduleID;
		this.screenCode = SA.screenCode;
		
		// Merges the shared action's params into this action's own ParamList, created just above.
		this.screenParams.addParams(SA.params);
	}
	
	
	public static ActionInfo getAction(ScreenInfo screen, Element itemData) {
		
		ActionInfo A = null;
		SharedActionInfo SA;

		boolean isServerAction = false;
		String actionID = itemData.getAttribute("action");

		// DOM getAttribute returns "" for a missing attribute, so a missing attribute and an empty
		// one are handled the same way.
		if (actionID.equals("")) {
			//try command
			actionID = itemData.getAttribute("command");
			isServerAction = true;
		}
		// With neither attribute present the item has no action, and callers get null.
		if (actionID.equals("")) return null;
		
		SA = screen.getSharedAction(actionID);
		if (SA != null) {
			A = new ActionInfo(SA);
		} else {
			A = new ActionInfo();
			A.action = actionID;
		}
		
		
		A.moduleID = Functions.getString(itemData.getAttribute("module"), A.moduleID);
		A.screenCode = Functions.getString(itemData.getAttribute("screencode"), A.screenCode);
		A.target = Functions.getString(itemData.getAttribute("target"), A.target);
		
		A.screenParams.addParams(
			itemData.getAttribute("screenparams")
		);

		// Only items that used "command" read <data> children.
		if (isServerAction) ActionInfo.getServerAction(A, itemData);
		
		return A;
	}
	
	public static void getServerAction(ActionInfo A, Element itemData) {
		ArrayList<Element> NL;
		Element DX;
		
		NL = XLib.getChildNodes(itemData,"data");
		// Each <data> child contributes one name/value pair, applied in document order.
		if (NL.size()==0) return;
		
		for (int i=0; i<NL.size(); i++) {
			DX = NL.get(i);
			ActionInfo.getServerActionParam(
				A, DX.getAttribute("name"), DX.getAttribute("value")
			);
		}
	}
	
	public static void getServerActionParam(ActionInfo A, String name, String value) {
		if (Functions.isBlank(name)) return;
		
		// A "screencode" value replaces the current one, and "screenparams" values merge in as
		// comma-separated name=value pairs. Any other name lands in vars, where a repeated name
		// overwrites the earlier value.
		if (name.equals("screencode")) {
			A.screenCode = value;

		} else if (name.equals("screenparams")) {
			A.screenParams.addParams(value);
			
		} else {
			A.vars.put(name, value);
		}
	}
	
	public void addParams() {
		
	}
}
