/*
 * Builds one document page as a layout with a page-number label, a low-res image, a hi-res image
 * stacked above it, and element views read from the page's XML. initXML must run first: it stores
 * the page element, resolves both image URLs and seeds the state map from XML defaults. The owning
 * screen then drives loading through setScreenOffset, switches resolution through checkImageScale,
 * and provides frameScale for element placement through currentScreen. checkStateBindings shows or
 * hides elements from the state map and runs again after elements are built and after each
 * setStateName call.
 */
package com.norrorio.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerel.data.XLib;
import com.telnerel.ui.WebImage;
import com.telnerel.util.Functions;
import com.norrorio.NorrorioState;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class NorrorioPageView extends RelativeLayout {

    protected static final String TAG = "NorrorioPageView";

    // data
    private Element data;

    // references
    public NorrorioDocumentView DocView;
    public NorrorioScreenView singleScreen;
    public NorrorioScreenView spreadScreen;

    /**
     * Stays -1 until the owner sets it, and initXML reads it for the label, so it must be assigned
     * first; index 0 shows "Page Number: 1".
     */
    public int pageIndex = -1;

    /**
     * Maps each state name to its current value, seeded from XML defaults and overwritten by
     * setStateName.
     */
    public HashMap<String,String> stateList;
    public ArrayList<NorrorioElementView> elementViews;

    private WebImage lowResImage = null;
    private WebImage hiResImage = null;

    private String _lowResURL = "";
    private String _hiResURL = "";

    /**
     * Visibility and loading are tracked apart, so hiding the hi-res image keeps it loaded and
     * showing it again does not reload it.
     */
    private boolean _hiResVisible = false;
    private boolean _hiResLoaded = false;

    private int screenOffset = 0;
    /**
     * Guards loadPage and unloadPage so repeated offsets do not reload or double-unload the
     * low-res image and elements.
     */
    private boolean pageLoaded = false;

    // references
    public NorrorioScreenView currentScreen = null;
    public boolean isLandscape = false;
    public boolean elementsLoaded = false;


    // constructor ----------------------------------
    public NorrorioPageView(NorrorioDocumentView ZD){
        super(ZD.APP);

        DocView = ZD;

        elementViews = new ArrayList<NorrorioElementView>();
        stateList = new HashMap<String,String>();

        // low-res and hi-res images
        lowResImage = new WebImage(DocView.APP);
        hiResImage  = new WebImage(DocView.APP);
        // The hi-res image starts hidden and is added after the low-res one, so once
        // checkImageScale reveals it, it covers the low-res image.
        hiResImage.setVisibility(View.INVISIBLE);

        // always full size
        boolean pinchZoomDocuments = false;
        if (!pinchZoomDocuments){
         lowResImage.scaleCenter();
         hiResImage.scaleCenter();
        }

    }

    // initialize ----------------------------------
    public void initXML(Element data){
        this.data = data;

        // display the page number
        TextView TV = new TextView(DocView.APP);
         TV.setText("Page Number: " + (this.pageIndex + 1));
         this.addView(TV);

        // build images
        ArrayList<Element> INL = XLib.getChildNodes( XLib.getChildNode(data, "images"), "image");
        // Only nodes named "lowres" or "hires" count; if a name repeats, the later node's URL
        // wins.
        for (int i = 0; i<INL.size(); i++){
            Element IX = INL.get(i);
            String iName = IX.getAttribute("name");
            if (iName.equals("lowres")){
                // A non-empty filepath is resolved under DocView.itemPath (itemPath "items/7" with
                // filepath "p1.jpg" gives "items/7/p1.jpg"); otherwise src is used unchanged.
                if (IX.getAttribute("filepath") != null && !IX.getAttribute("filepath").equals("")){
                    _lowResURL = DocView.itemPath + "/" + IX.getAttribute("filepath");
                }else{
                    _lowResURL = IX.getAttribute("src");
                }
            }
            if (iName.equals("hires")){
                if (IX.getAttribute("filepath") != null && !IX.getAttribute("filepath").equals("")){
                    _hiResURL = DocView.itemPath + "/" +IX.getAttribute("filepath");
                }else{
                    _hiResURL = IX.getAttribute("src");
                }
            }
        }

        // add images
        if (!_lowResURL.equals("")){
            lowResImage.src = _lowResURL;
            this.addView(lowResImage);
        }
        if (!_hiResURL.equals("")){
            hiResImage.src = _hiResURL;
            this.addView(hiResImage);
        }

        // States must be read before bindings are checked, because checkStateBindings looks values
        // up in stateList.
        initStates();
        checkStateBindings();
    }


    // layout ----------------------------------
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b){
        // Both images fill the page's whole bounds at the same position, so only visibility
        // decides which one shows.
        lowResImage.layout(0, 0, (r - l), (b - t));
        hiResImage.layout(0, 0, (r - l), (b - t));
        layoutElements();
    }

    private void layoutElements(){
        for (NorrorioElementView EV : elementViews){
            // Element coordinates are in unscaled page units; with frameScale 0.5, an element at
            // x=100 and width 40 is laid out from 50 to 70. Without a screen, elements keep their
            // previous layout.
            if (currentScreen != null){
                float FS = currentScreen.frameScale;
                int EX = (int)(EV.x * FS);
                int EY = (int)(EV.y * FS);
                int EW = (int)(EV.width * FS);
                int EH = (int)(EV.height * FS);
                EV.layout(EX, EY, EX+EW, EY+EH);
            }
        }
    }


    /**
     * Lets a screen detach the page from any earlier parent before adding it, since a view can
     * have only one parent.
     */
    public void removeFromParent(){
        ViewGroup VG = (ViewGroup)this.getParent();
        if (VG != null){
            VG.removeView(this);
        }
    }


    public void setScreenOffset(int offset){
        this.screenOffset = offset;

        // load only the current page and its neighbours
        if (offset != 0) unloadHiRes();
        // Offset 0 keeps everything loaded, ±1 keeps the page but drops the hi-res image, and ±2
        // or more unloads the page entirely, so at most three neighbouring screens hold images and
        // elements.
        if ((offset > 1) || (offset < -1)) {if (pageLoaded) unloadPage();}
        if ((offset >= -1) && (offset <= 1)) {if (!pageLoaded) loadPage();}
        // This runs after loadPage, so newly built element views also receive the offset.
        for (NorrorioElementView EV : elementViews){
            EV.setPageOffset(offset);
        }
    }

    public void checkImageScale(float scale){
        // The scale is zoom times frameScale; above 1 the page is shown larger than its unscaled
        // size, so the hi-res image is needed.
        if (scale > 1){
            if (!_hiResVisible){
                _hiResVisible = true;
                hiResImage.setVisibility(View.VISIBLE);
                // load() is called only once, until unloadHiRes clears the flag.
                if (!_hiResLoaded){
                    hiResImage.load();
                    _hiResLoaded = true;
                }
            }
        }else{
            if (_hiResVisible){
                _hiResVisible = false;
                hiResImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void loadPage(){
        if ((!pageLoaded) && (lowResImage != null)) {
            pageLoaded = true;
            lowResImage.load();
            buildElements();
        }
    }


    private void unloadPage(){
        if (pageLoaded){
            lowResImage.unload();
            // Unloading the page also drops the hi-res image, so a later zoom loads it again.
            unloadHiRes();
            pageLoaded = false;
            removeElements();
        }
    }

    private void unloadHiRes(){
        if (_hiResLoaded){
            hiResImage.unload();
            _hiResLoaded = false;
        }
    }

    private void buildElements(){
        if (!elementsLoaded){
            // Clears any leftover views first so a rebuild never duplicates elements.
            removeElements();

            elementsLoaded = true;
            // build elements
            Element ELX = XLib.getChildNode(data, "elements");
            if (ELX != null){
                ArrayList<Element> EL = XLib.getChildNodes(ELX, "element");
                for (Element EX : EL){
                    NorrorioElementView EV = new NorrorioElementView(this, EX);
                    this.addView(EV);
                    elementViews.add(EV);
                }
            }

            // Bindings are applied to the new views before they are laid out, so state-hidden
            // elements start hidden.
            checkStateBindings();
            layoutElements();
        }
    }


    private void removeElements(){
        // Clearing the flag lets the next loadPage rebuild the elements from the XML.
        elementsLoaded = false;
        for (NorrorioElementView EV : elementViews){
            EV.clean();
            removeView(EV);
        }
        elementViews.clear();
    }


    // state stuff ----------------------------------
    private void initStates(){

        // initialize state list from XML
        Element SLX = XLib.getChildNode(data, "states");
        // Without a states node the map stays empty; if a name repeats, the later default wins.
        if (SLX != null){
            for (Element SX : XLib.getChildNodes(SLX, "state")){

                // state has name and default
                String N = SX.getAttribute("name");
                String D = SX.getAttribute("default");

                // add to list
                stateList.put(N, D);
            }
        }

    }

    // called from outside the page
    public void setStateName(String name, String value){
        // Unknown names are added as new keys, and bindings are re-evaluated at once.
        stateList.put(name, value);
        checkStateBindings();
    }

    // run each time elements get added
    // also called when triggered externally
    private void checkStateBindings(){

        // go through the elements
        for (NorrorioElementView EV : elementViews){

            // get hidden mode
            boolean isHidden = !(Functions.isVisible(EV));
            // Elements not in "state" mode keep Hide false, so they are made visible again if they
            // were hidden.
            boolean Hide = false;

            // check each state trigger
            if (EV.visMode.equals("state")){

                // State-mode elements start hidden, and each matching visibility trigger overrides
                // the last. With triggers (tab=a, visible) then (tab=a, hidden) and tab set to a,
                // the element ends hidden.
                Hide = true;
                // go through all the triggers
                for (NorrorioState S : EV.stateList){

                    // visibility
                    if (S.property.equals("visibility")){

                        // make sure the found state is the trigger state
                        String pageStateValue = stateList.get(S.stateName);

                        // A state name missing from the map never matches, so that trigger is
                        // ignored.
                        if ((pageStateValue != null) && (pageStateValue.equals(S.stateValue))){
                             // the last matching trigger decides visibility
                             if (S.visible){
                                 Hide = false;
                             }else{
                                 Hide = true;
                             }
                        }
                    }

                }
            }

            // apply hide state if different
            if (Hide != isHidden){
                // setVis is called only when the visibility actually changes.
                Functions.setVis(EV, !Hide);
            }

        }

    }

    // clean ----------------------------------
    public void clean(){
        unloadPage();
    }
}
