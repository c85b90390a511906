package com.telnerel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.telnerel.activities.TabViewActivity;
import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.appbuilder.ScreenBuilder;
import com.telnerel.appbuilder.ui.DownloadsView;
import com.telnerel.appbuilder.ui.MoreTabsView;
import com.telnerel.util.Functions;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as its own content factory and tab-change listener.
 */
public class TelnerelTabHost extends TabHost implements TabHost.TabContentFactory,
		TabHost.OnTabChangeListener {

	public TabViewActivity ACTIVITY;
	public TelnerelApplication APP;
	public HashMap<String, Element> tabData = new HashMap<String, Element>();
	private TabIcon currentTabIcon = null;
	public int maxDisplayedTabs = 99;
	/**
	 * -1 matches no tab index, so no downloads rebuild happens until the downloads tab is built.
	 */
	public int downloadsViewIndex = -1;
	private DownloadsView downloadsView;
	private static final String TAG = "TelnerelTabHost";

	public TelnerelTabHost(Context context) {
		super(context);
		this.setOnTabChangedListener(this);
	}

	public TelnerelTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTabChangedListener(this);
	}

	@Override
	public void setCurrentTab(int index) {
		// The downloads view is rebuilt every time its tab is chosen, before the switch or command
		// check.
		if (downloadsView != null && index == downloadsViewIndex) {
			downloadsView.buildView();
		}

		boolean didHandleCommand = this.checkRunCommandView(index);

		// A command tab never becomes current, so the previously selected tab stays shown.
		if (!didHandleCommand) {
			super.setCurrentTab(index);
		}

	}

	// Runs the command of a "commandview" tab; returns true if the tab was a command tab
	private boolean checkRunCommandView(int index) {

		// Tabs are looked up by "tab" + index, so command tabs must be stored under ids of that
		// form.
		Element tabElement = tabData.get("tab" + index);

		if (tabElement != null) {

			NodeList contents = tabElement.getElementsByTagName("content");
			Element content = (Element) contents.item(0);

			if (content != null) {

				// Only the first element child of the first content element decides the tab type.
				Element tabChild = (Element) content.getElementsByTagName("*").item(0);

				if (tabChild != null) {

					String nodeName = tabChild.getNodeName().toLowerCase();

					if (nodeName.equals("commandview")) {

						String action = tabChild.getAttribute("action");
						if (action.equals("restart")) {
							APP.restart(ACTIVITY);
						} else if (action.equals("logout")) {
							APP.logoutConfirm(ACTIVITY);
						} else if (action.equals("selectmarket")) {
							APP.selectMarket(ACTIVITY);
							// Market selection also closes the hosting activity.
							ACTIVITY.finish();
						}

						// Any commandview counts as handled, even with an unrecognised action, so
						// the switch is still suppressed.
						return true;
					} else {

						return false;

					}

				}

			}

		}

		return false;

	}

	/**
	 * The "more" id gets a fresh MoreTabsView. Other ids are built from tabData.
	 */
	@Override
	public View createTabContent(String tabID) {

		if (tabID.equals("more")) {
			return this.createMoreTabsView();
		} else {
			View view = this.getTabContentView(tabID);
			// An empty placeholder stands in for content that cannot be built, so TabHost is never
			// handed null.
			if (view == null) {
				return new View(APP);
			} else {
				return view;
			}
		}

	}

	private View getTabContentView(String tabID) {

		Element tabElement = tabData.get(tabID);

		if (tabElement != null) {

			NodeList contents = tabElement.getElementsByTagName("content");
			Element content = (Element) contents.item(0);

			if (content != null) {

				Element tabChild = (Element) content.getElementsByTagName("*").item(0);

				if (tabChild != null) {

					View screen = ScreenBuilder.getComponent(ACTIVITY, APP,
							tabChild);
					// The downloads view is kept, so that choosing its tab again rebuilds it.
					if (screen instanceof DownloadsView) {
						downloadsView = (DownloadsView) screen;
						downloadsViewIndex = Integer.parseInt(tabID.substring("tab".length()));
					}
					return screen;

				}

			}

		}

		return null;

	}

	private View createMoreTabsView() {

		MoreTabsView moreView = new MoreTabsView(ACTIVITY, APP);
		// The tabs from the last slot on have no slot of their own; the More tab lists them.
		for (int i = maxDisplayedTabs - 1; tabData.containsKey("tab" + i); i++) {
			moreView.addTab(tabData.get("tab" + i));
		}
		moreView.buildView();
		return moreView;

	}

	public void clean() {

		// A null APP marks the host as already cleaned, so repeated calls do nothing.
		if (APP != null) {

			FrameLayout tabContentView = this.getTabContentView();

			Functions.cleanChildren(tabContentView);

			APP = null;

			clearAllTabs();

		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Indicators other than a TabIcon, such as the More tab's label, have no states to switch.
		View view = getCurrentTabView();
		TabIcon icon = (view instanceof TabIcon) ? (TabIcon) view : null;
		// Reselecting the current icon neither toggles states nor notifies the activity.
		if (view != null && (icon == null || icon != currentTabIcon)) {
			if (currentTabIcon != null) {
				currentTabIcon.turnOff();
			}
			if (icon != null) icon.turnOn();
			currentTabIcon = icon;

			ACTIVITY.onTabChanged(tabId);
		}
	}

}
