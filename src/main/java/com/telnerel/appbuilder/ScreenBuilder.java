/*
 * Turns elements of a screen-layout XML tree into Android views. getComponent picks a widget by
 * the element's lower-cased name, applies layout parameters through setProperties and, for
 * container types, recurses via buildChildren and buildComponent. These add each built child to
 * its parent in document order. Names with no branch, and branches that build nothing, give null,
 * which buildComponent drops.
 */
package com.telnerel.appbuilder;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerel.appbuilder.ui.BannerImageView;
import com.telnerel.appbuilder.ui.DocumentGrid;
import com.telnerel.appbuilder.ui.DocumentList;
import com.telnerel.appbuilder.ui.DocumentManagerView;
import com.telnerel.appbuilder.ui.DownloadsView;
import com.telnerel.appbuilder.ui.FeedView;
import com.telnerel.data.XLib;
import com.telnerel.ui.FlexView;
import com.telnerel.ui.WebImage;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
Helper class for building views from screen layout XML
*/

public class ScreenBuilder
{
    protected static final String TAG      = "ScreenBuilder";

    public static View getComponent(final Activity activity, final TelnerelApplication APP, final Element data) {

        // Lower-casing makes tag matching case-insensitive, so <LinearLayout> and <linearlayout>
        // both match.
        final String CXN = data.getNodeName().toLowerCase();

        View V = null;

        if(CXN.equals("linearlayout")) {
            final LinearLayout ll = new LinearLayout(activity);

            // A missing attribute reads as "". Any value other than "vertical" keeps
            // LinearLayout's default horizontal orientation.
            final String orientation = data.getAttribute("orientation");
            if(orientation.equals("vertical")) ll.setOrientation(LinearLayout.VERTICAL);

            setProperties(ll, data);
            buildChildren(activity, APP, data, ll);

            V = ll;
        }
        else if(CXN.equals("relativelayout")) {
            final RelativeLayout rl = new RelativeLayout(activity);

            setProperties(rl, data);
            buildChildren(activity, APP, data, rl);

            V = rl;

        }
        else if(CXN.equals("bannerimage")) {

            // Unlike the plain layouts, these custom views get the whole element and read their
            // own configuration from it.
            final BannerImageView BIV = new BannerImageView(APP, data);

            setProperties(BIV, data);

            V = BIV;
        }
        else if(CXN.equals("feedview")) {
            final FeedView FV = new FeedView(APP, data);

            setProperties(FV, data);

            V = FV;
        }
        else if(CXN.equals("flexview")) {
            final FlexView FV = new FlexView(activity, APP, data);

            setProperties(FV, data);

            V = FV;
        }
        else if(CXN.equals("xangocallbutton")) {

            final String src = data.getAttribute("src");

            final WebImage IV = new WebImage(APP);
            IV.src = src;
            IV.load();

            setProperties(IV, data);

            V = IV;
        }
        else if(CXN.equals("tab")) {

        }
        else if(CXN.equals("spacer")) {

            final TextView TV = new TextView(APP);

            // The height attribute may hold several values separated by '|', and only the first is
            // used. For example, "20|40" gives a top padding of 20 on an empty TextView, which is
            // what gives the spacer its height. 0 is passed to Functions.getInt as the default.
            final int spacerheight = Functions.getInt(data.getAttribute("height").split("\\|")[0], 0);
            TV.setPadding(0,spacerheight,0,0);

            setProperties(TV, data);

            V = TV;
        }
        else if(CXN.equals("image")) {

            final String src = data.getAttribute("src");

            final WebImage IV = new WebImage(APP);
            IV.src = src;
            IV.load();

            setProperties(IV, data);

            V = IV;
        }
        else if(CXN.equals("documentgrid")) {
            final DocumentGrid DG = new DocumentGrid(APP, data);
            
            setProperties(DG, data);
            
            V = DG;
            
        }
        else if(CXN.equals("listview")) {
            final DocumentList DL = new DocumentList(APP, data);
            
            setProperties(DL, data);
            
            V = DL;
            
        }
        else if(CXN.equals("scrollview")) {

            final ScrollView SV = new ScrollView(APP);

            setProperties(SV, data);
            // An Android ScrollView accepts at most one direct child, so the layout XML must give
            // it no more than one child element, or addView throws IllegalStateException.
            buildChildren(activity, APP, data, SV);

            V = SV;
        }
        else if(CXN.equals("webview")) {

            final WebView WV = new WebView(APP);

            // The URL is read through XLib rather than with getAttribute like the other elements'
            // settings.
            final String URL = XLib.getNodeValue(data, "url");

            final WebSettings WS = WV.getSettings();
            WS.setJavaScriptEnabled(true);

            // Overriding shouldOverrideUrlLoading keeps every followed link inside this WebView
            // instead of handing it to another app. Returning true tells the WebView the
            // navigation has already been dealt with.
            WV.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url){
                    view.loadUrl(url);
                    return true;
                }
            });


            WV.loadUrl(URL);

            setProperties(WV, data);

            V = WV;

        }
        else if(CXN.equals("commandview")) {

            // A blank placeholder view; no layout params are applied to it.
            V = new View(APP);
        }
        else if(CXN.equals("vctable")) {

        }
        else if(CXN.equals("viewcontroller")) {

        }
        else if(CXN.equals("vc")) {

        }
        else if(CXN.equals("downloadmanager")) {

            V = new DownloadsView(APP);
        }
        else if(CXN.equals("documentmanager")) {

            V = new DocumentManagerView(APP, data);
        }

        return V;
    }

    public static void buildChildren(final Activity activity, final TelnerelApplication APP, final Element bodynode, final ViewGroup parentView) {
        final NodeList CX_list = bodynode.getChildNodes();

        // Only element children are built; white space and comments between them are skipped.
        for(int i=0; i<CX_list.getLength(); i++)
        {
            if (!(CX_list.item(i) instanceof Element)) continue;
            final Element CX = (Element) CX_list.item(i);

            buildComponent(activity, APP, CX, parentView);
        }
    }

    public static void buildComponent(final Activity activity, final TelnerelApplication APP, final Element data, final ViewGroup parentView) {
        final View Component = getComponent(activity, APP, data);
        // Skipping null keeps unrecognized or empty tags from reaching addView.
        if(Component != null) parentView.addView(Component);
    }

    public static void setProperties(final View view, final Element data) {
        // Passes "*" as the list; the overload below reads only the linearlayoutparams attribute.
        setProperties(view, data, "*");
    }

    public static void setProperties(final View view, final Element data, final String list) {
        final String LLP = data.getAttribute("linearlayoutparams");
        // With no attribute, no layout params are set here, and the parent supplies its defaults
        // when the view is added.
        if(!LLP.equals("")) setLinearLayoutParams(view, LLP);
    }

    // params format: width,height[,weight[,gravity]]
    public static void setLinearLayoutParams(final View view, final String params) {

        // For example, "fill,wrap,1,right" gives MATCH_PARENT width, WRAP_CONTENT height, weight 1
        // and gravity RIGHT. A string with fewer than two parts sets nothing.
        final String[] PA = params.split("[,]");
        if(PA.length >=2) {
            final String WS = PA[0].toLowerCase();
            final String HS = PA[1].toLowerCase();

            float weight = 0;
            // Float.valueOf throws NumberFormatException on a non-numeric weight, and nothing here
            // catches it.
            if(PA.length >= 3) weight = Float.valueOf(PA[2]);

            final LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(getLayoutParam(WS), getLayoutParam(HS), weight);

            if(PA.length >= 4) {
                final String GS = PA[3].toLowerCase();
                // Only these four lower-cased words set gravity; any other value leaves the
                // LayoutParams default.
                if(GS.equals("right")) LP.gravity = Gravity.RIGHT;
                if(GS.equals("left")) LP.gravity = Gravity.LEFT;
                if(GS.equals("top")) LP.gravity = Gravity.TOP;
                if(GS.equals("bottom")) LP.gravity = Gravity.BOTTOM;

            }

            view.setLayoutParams(LP);
        }
    }

    public static int getLayoutParam(final String param) {
        // "fill" maps to MATCH_PARENT and "wrap" to WRAP_CONTENT. Anything else is parsed as a
        // size in pixels, so "120" gives 120 and text such as "auto" throws NumberFormatException.
        // The callers lower-case the value first, so "FILL" also works.
        return (param.equals("fill")) ? LayoutParams.MATCH_PARENT :(param.equals("wrap")) ? LayoutParams.WRAP_CONTENT : Integer.parseInt(param);
    }


}
