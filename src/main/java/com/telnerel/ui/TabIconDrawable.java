/*
 * Builds a state-based drawable for a tab icon from an XML element's src and onsrc attributes.
 * loadXML records the default and selected image sources. load then decodes each one through the
 * application's bitmap cache and registers it against a drawable state.
 */
package com.telnerel.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.telnerel.appbuilder.TelnerelApplication;

import org.w3c.dom.Element;

public class TabIconDrawable extends StateListDrawable {
    protected static final String TAG = "TabIconDrawable";

    private String _DefaultSRC = "";
    private String _SelectedSRC = "";
    private String _DefaultCacheID = "";
    private String _SelectedCacheID = "";
    private TelnerelApplication APP = null;
    public TabIconDrawable(TelnerelApplication app) {
        APP=app;
    }
    public void load() {
        // The selected state is added before the default because a StateListDrawable uses the
        // first entry that matches. The empty state set added below matches every state, so if the
        // order were reversed the selected image would never show.
        if(!_SelectedSRC.equals("")) {
            BitmapDrawable BD = new BitmapDrawable(APP.getResources(), APP.loadCacheBitmap(_SelectedSRC));
            addState(new int[] {android.R.attr.state_selected}, BD);
        }
        if(!_DefaultSRC.equals("")) {
            BitmapDrawable BD = new BitmapDrawable(APP.getResources(), APP.loadCacheBitmap(_DefaultSRC));
            addState(new int[]{}, BD);
        }
    }
    /**
     * DOM getAttribute returns an empty string for a missing attribute, so an element without
     * onsrc yields only the default image.
     */
    public void loadXML(Element IX) {
        String src=IX.getAttribute("src");
        String cacheid=IX.getAttribute("cacheid");
        if(!src.equals(""))
            setDefaultImage(src,cacheid);

        String onsrc=IX.getAttribute("onsrc");
        String oncacheid=IX.getAttribute("oncacheid");
        if(!onsrc.equals(""))
            setSelectedImage(onsrc,oncacheid);

        load();
    }
    public void setDefaultImage(String src, String cacheID) {
        // do this before loading or changing.
        _DefaultSRC = src;
        _DefaultCacheID = cacheID;
    }
    public void setSelectedImage(String src, String cacheID) {
        // do this before loading or changing.
        _SelectedSRC = src;
        _SelectedCacheID = cacheID;
    }

}
