/*
 * A ListView that shows a TableInfo's rows, styles itself from the theme's tableview style, and
 * runs the action of a tapped row.
 */
package com.telnerel.table;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnerel.data.ActionInfo;
import com.telnerel.data.ScreenInfo;
import com.telnerel.theme.TableViewStyle;

import org.w3c.dom.Element;

public class TableView extends ListView {

	private static final String TAG = "TableView";

	public ScreenInfo screen;
	public TableInfo tableInfo;
	public TableViewStyle STYLE;
	
	public TableView(ScreenInfo screen) {
		super(screen.APP);
		this.screen = screen;
		
		STYLE = (TableViewStyle)screen.APP.themeConfig.getStyle("tableview", "default");

		initStyle();
		
		// A zero cache colour hint keeps the background visible while the list scrolls.
		setCacheColorHint(0);
		
		tableInfo = new TableInfo(screen.APP,screen);

		OnItemClickListener itemListener = new OnItemClickListener(){
			  @Override
			  public void onItemClick(AdapterView<?> adapter, View v, int position, long id){

		 		  TableRow row = (TableRow) tableInfo.getItem(position);
		 	
					ActionInfo action = ActionInfo.getAction(screen, row.data);	
		 		 
					// When getAction returns null, the tap does nothing.
					if (action != null){
						runAction(action,row);
					}
			  
	    		}
		} ;  
 
		this.setOnItemClickListener(itemListener);
		
	}

	/**
	 * Starts with the default style; setTableData then swaps in the style named by the element's
	 * style attribute.
	 */
	public TableView(ScreenInfo screen,Element data) {
		this(screen);
		setTableData(data);
	}

	
	private void initStyle(){
		this.setBackgroundColor(STYLE.backgroundColor);
		setDivider(new ColorDrawable(STYLE.lineColor));
		setDividerHeight(1);
		StateListDrawable selector = new StateListDrawable();
		// Only the pressed state gets the highlight colour, and other states draw no selector.
		int[] extras = {android.R.attr.state_pressed};
        selector.addState(extras, new ColorDrawable(STYLE.highlightColor));
		this.setSelector(selector);

	}
	public void setTableData (Element data){
		
		STYLE = (TableViewStyle)screen.APP.themeConfig.getStyle("tableview", data.getAttribute("style"));
		
		// Rows read tableInfo.STYLE when they build views, so row views created from now on take
		// the new colours.
		tableInfo.STYLE = STYLE;
		
		initStyle();
		
		tableInfo.removeAll();
		tableInfo.addDataXML(data);

		// Setting the adapter again makes the list re-read counts and reuse types and redraw with
		// the new rows.
		setAdapter(tableInfo);
	}

	private boolean runAction(ActionInfo action,TableRow row){

		if (action != null){
			return screen.runAction(action);
		}
		
		return false;
	}

}
