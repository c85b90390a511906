package com.telnerel.table;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnerel.data.ActionInfo;
import com.telnerel.data.XLib;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A ButtonListRow is a TableRow that contains one or more buttons. 
 * 
 * Properties:
 *  label - description label
 *
 * Child elements:
 * 		button
 *  	
 */
public class ButtonListRow extends TableRow implements View.OnClickListener {
    private static final String  TAG                      = "ButtonListRow";
    
	private String label;
	private String text;

	public ButtonListRow(TableInfo tblInfo, Element data) {
		super(tblInfo, data);

		// read the row properties
		label = data.getAttribute("label");
		text = data.getAttribute("text");
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		RowLayout layout = (RowLayout)convertView;

		// A recycled view is cast to RowLayout, so convertView must come from this row type.
		if (layout == null) {
			// create the button layout
			layout = new RowLayout(tableInfo.APP);
		}

		// Clears the buttons of the previous binding; without this a recycled layout would show
		// them twice.
		layout.removeAllViews();
		// One button per "button" child; with none the layout is empty.
		List<Element> children = XLib.getChildNodes(data, "button");
		for(Element item : children) {
			// add the button and capture its click event
			RowButton button = layout.addButton(item.getAttribute("label"));
			// The element is stored on the button so onClick can look up the action for that
			// button.
			button.data = item;
			button.setOnClickListener(this);
		}
		
		return layout;
	}
	
	@Override
	public void onClick(android.view.View v) {
		// Only RowButtons get this listener, so the cast holds.
		RowButton button = (RowButton)v;
		ActionInfo action = ActionInfo.getAction(tableInfo.screen, button.data);
		// A null action means the click does nothing.
		if (action != null) {
			if (tableInfo.screen.runAction(action)) {
			}
		}
	}

	/**
	 * RowButton is a single button within the row.
	 *
	 */
	public static class RowButton extends Button {
		public Element data;

		public RowButton(Context context) {
			super(context);
			setBackgroundColor(0xFF008AB0);
			setPadding(10, 0, 10, 0);
		}
	}

	/**
	 * RowLayout holds the child buttons of the row.
	 * 
	 */
	public static class RowLayout extends LinearLayout {
		public RowLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setPadding(20, 20, 20, 20);
		}

		public RowButton addButton(String label) {
			LinearLayout.LayoutParams LP =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LP.setMargins(10, 0, 10, 0);
            
            RowButton button = new RowButton(getContext());
            button.setText(label);
            addView(button, LP);
            return button;
		}
	}
}
