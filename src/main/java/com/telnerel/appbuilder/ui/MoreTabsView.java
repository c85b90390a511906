/*
 * Shows the overflow tabs as a black list of labels; tapping one replaces the list with that tab's
 * content view. Callers add tab elements with addTab and then call buildView once. The labels are
 * read at that moment, so tabs added later do not appear. A list position indexes tabList
 * directly, because the adapter is built from it in the same order.
 */
package com.telnerel.appbuilder.ui;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.telnerel.activities.TabViewActivity;
import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.appbuilder.ScreenBuilder;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class MoreTabsView extends FrameLayout implements AdapterView.OnItemClickListener {
	protected static final String TAG = "MoreTabsView";
	private TelnerelApplication APP;
	private TabViewActivity ACTIVITY;
	private ArrayList<Element> tabList = new ArrayList<Element>();
	private ListView TheListView;

	public MoreTabsView(TabViewActivity activity, TelnerelApplication A) {
		super(A);
		APP = A;
		ACTIVITY = activity;
	}

	public void addTab(Element tabData) {
		tabList.add(tabData);
	}

	public void buildView() {
		
		ArrayList<String> moreItemLabels = new ArrayList<String>();
		for (int i=0; i<tabList.size(); i++) {
			moreItemLabels.add(tabList.get(i).getAttribute("label"));
		}
		
		TheListView = new ListView(APP);
		TheListView.setBackgroundColor(Color.parseColor("#000000"));
		TheListView.setAdapter(new ArrayAdapter<String>(APP, android.R.layout.simple_list_item_1, moreItemLabels));
		TheListView.setTextFilterEnabled(true);
		TheListView.setOnItemClickListener(this);
		addView(TheListView);
		
	}

	/**
	 * Builds the view from the first element inside the tab's first content element, using
	 * ScreenBuilder. A tab with no content, or with no element child, leaves the list in place.
	 * The list is removed, not hidden, and this class never adds it back.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.w(TAG, "ListView Click pos:"+position+", id: "+id);
		// switch content to the one clicked...
		Element TX = tabList.get(position);
		if (TX != null) {
			Element CN = (Element)TX.getElementsByTagName("content").item(0);
			if (CN != null) {
				// The first element child; white space before it is skipped.
				Element FC = (Element)CN.getElementsByTagName("*").item(0);
				if (FC != null) {
					View NV = ScreenBuilder.getComponent(ACTIVITY, APP, FC);
					removeView(TheListView);
					addView(NV);				
				}
			}
			
		}
	}

}
