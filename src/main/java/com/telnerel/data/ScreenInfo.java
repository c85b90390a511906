/*
 * Loads a screen definition through DataService, posts its form back, and carries out the actions
 * that come back. load and reLoad store the screen code, params and caller ID, and DataService
 * answers through onDataServiceResult with an internal call ID ("screen.load", "screen.reload" or
 * "form.post") that picks the handler. A successful load registers the screen ID with the
 * application, rebuilds actionList, fills form from the formdata element, and passes the result to
 * the delegate under the caller's ID. runAction forwards targeted actions to another registered
 * ScreenInfo, handles local action names by finishing or starting activities, and hands any other
 * name to the application. postForm and reLoad reuse what load stored, so load must run first.
 */
package com.telnerel.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.telnerel.activities.FlexViewActivity;
import com.telnerel.activities.TabViewActivity;
import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class ScreenInfo implements DataServiceDelegate {

    private static final String TAG = "ScreenInfo";

    /**
     * Set by load and reused by reLoad and postForm; while the code is blank, both of those send
     * nothing.
     */
    public String lastScreenCode = "";
    public Object lastScreenParams = null;
    private ScreenDelegate delegate = null;
    /**
     * The caller's ID, written over DSR.callID before the result reaches the delegate, so the
     * delegate sees its own ID instead of the internal "screen.load" or "screen.reload".
     */
    private String delegateCallID = "";
    /**
     * Keyed by the action's id attribute, so a later action with the same id replaces an earlier
     * one; cleared and refilled on every successful load or reload.
     */
    public HashMap<String, SharedActionInfo> actionList = new HashMap<>();
    /**
     * While true, postForm does nothing; onPostResult sets it back to false when the result status
     * is "error".
     */
    private boolean isPosting = false;
    /**
     * Set by requestReload and cleared at the start of reLoad; this class only records the flag.
     */
    public boolean needsReload = false;

    public final Form form;
    public Module module;

    public TelnerelApplication APP;
    public android.app.Activity ACTIVITY;

    public ScreenInfo(ScreenDelegate delegate, android.app.Activity activity, TelnerelApplication app) {
        this.APP = app;
        this.ACTIVITY = activity;
        this.delegate = delegate;
        this.form = new Form();
    }

    /**
     * A blank ID clears module; otherwise the module comes from APP. Each DataService created
     * later by load, reLoad or postForm is given this module.
     */
    public Module setModuleID(String moduleID) {
        if(Functions.isBlank(moduleID)) {
            module = null;
        } else {
            module = APP.getModule(moduleID);
        }

        return module;
    }

    /**
     * Builds a new DataService for each call and records code, params and caller ID before
     * sending, so the callback and later reloads and posts use them.
     */
    public void load(String screenCode, Object params, String delCallID) {
        DataService DS = new DataService(APP);
        DS.module = module;
        DS.addParams(params);

        lastScreenCode = screenCode;
        lastScreenParams = params;
        delegateCallID = delCallID;

        DS.loadScreen(screenCode, this, "screen.load");
    }

    /**
     * needsReload is cleared even when no screen was loaded yet; in that case no request is sent
     * and the delegate is never called.
     */
    public void reLoad(String delCallID) {
        needsReload = false;
        if(!Functions.isBlank(lastScreenCode)) {
            DataService DS = new DataService(APP);
            DS.module = module;
            DS.addParams(lastScreenParams);
            delegateCallID = delCallID;

            DS.loadScreen(lastScreenCode, this, "screen.reload");
        }
    }

    @Override
    public void onDataServiceResult(DataServiceResult DSR) {
        if(DSR.callID.equals("form.post")) {
            onPostResult(DSR);
        } else if(DSR.callID.equals("screen.load")) {
            onLoadResult(DSR);
        } else if(DSR.callID.equals("screen.reload")) {
            onReLoadResult(DSR);
        }
    }

    /**
     * The logged status is informational; DSR.ok decides between the error path and the success
     * path. On success the screen is registered, its actions rebuilt and its form data loaded
     * before the delegate is told.
     */
    public void onLoadResult(DataServiceResult DSR) {
        if(DSR.status.equals("error")) {
            Log.d(TAG, "DataService Error");
        }

        if(!DSR.ok) {
            if(delegate != null) {
                delegate.onScreenError(DSR);
            }
        } else {
            Element SX = XLib.getChildNode(DSR.root, "screen");

            getScreenID(SX);
            getLocalScreenActions(SX);
            getFormData(DSR.root);

            // Replaces the internal ID so the delegate can match this result to the ID it passed
            // to load.
            DSR.callID = delegateCallID;
            delegate.onScreenResult(DSR);
        }
    }

    /**
     * Unlike onLoadResult, a reload refreshes only actionList; it neither registers the screen ID
     * again nor reloads form data.
     */
    public void onReLoadResult(DataServiceResult DSR) {
        if(DSR.status.equals("error")) {
            Log.d(TAG, "DataService Error");
        }

        if(!DSR.ok) {
            if(delegate != null) {
                delegate.onScreenError(DSR);
            }
        } else {
            Element SX = XLib.getChildNode(DSR.root, "screen");
            getLocalScreenActions(SX);

            DSR.callID = delegateCallID;
            delegate.onScreenResult(DSR);
        }
    }

    /**
     * Sends the stored params plus every form field, each under its field name, to the last loaded
     * screen code.
     */
    public void postForm() {
        if(!isPosting) {
            isPosting = true;

            if(!Functions.isBlank(lastScreenCode)) {
                DataService DS = new DataService(APP);
                DS.module = module;
                DS.addParams(lastScreenParams);

                for(FormField FF : form.fields.values()) {
                    DS.setValue(FF.name, FF.getValue());
                }

                DS.postScreen(lastScreenCode, this, "form.post");
            }
        }
    }

    /**
     * An "error" status shows a dialog and allows posting again. Otherwise, when ok, each action
     * element under actions is built by ActionInfo.getAction and run in document order. A result
     * that is neither gets no response.
     */
    private void onPostResult(DataServiceResult DSR) {
        if(DSR.status.equals("error")) {
            isPosting = false;
            showDataServiceError(DSR);
        } else if(DSR.ok) {
            ArrayList<Element> AXL = XLib.getChildNodes( XLib.getChildNode(DSR.root, "actions"), "action");

            for(Element AX : AXL) {
                ActionInfo A = ActionInfo.getAction(this, AX);
                runAction(A);
            }
        }
    }

    private void getFormData(Element RX) {
        Element FDX = XLib.getChildNode(RX, "formdata");
        if(FDX != null) {
            form.initData(FDX);
        }
    }

    /**
     * Registers this instance under the screen's id attribute so runActionOnTarget in another
     * screen can find it through APP.getScreenID.
     */
    private void getScreenID(Element SX) {
        if(SX != null) {
            String SID = SX.getAttribute("id");
            if (!Functions.isBlank(SID)) {
                APP.addScreenID(SID, this);
            }
        }
    }

    /**
     * Clearing first keeps actions from an earlier screen from lingering when the new result has
     * no screen or no actions element.
     */
    private void getLocalScreenActions(Element SX) {
        actionList.clear();

        if(SX != null) {
            Element ALX = XLib.getChildNode(SX, "actions");
            if (ALX != null) {
                ArrayList<Element> AL = XLib.getChildNodes(ALX, "action");
                for (Element AX : AL) {
                    SharedActionInfo A = new SharedActionInfo(AX);
                    actionList.put(A.id, A);
                }
            }
        }
    }

    public SharedActionInfo getSharedAction(String actionID) {
        return actionList.get(actionID);
    }

    /**
     * The target is checked first, so a targeted action is forwarded whatever its name, and the
     * return value of that forward is not used. "cancel" finishes with RESULT_CANCELED, while
     * "close" and "activity.close" finish without setting a result. This returns false only when
     * APP.runAction rejects an unrecognised name.
     */
    public boolean runAction(ActionInfo A) {
        boolean ok = true;
        if(Functions.isNotBlank(A.target)) {
            runActionOnTarget(A);
        } else if(A.action.equals("cancel")) {
            ACTIVITY.setResult(android.app.Activity.RESULT_CANCELED);
            ACTIVITY.finish();
        } else if(A.action.equals("close")) {
            ACTIVITY.finish();
        } else if(A.action.equals("activity.close")) {
            ACTIVITY.finish();
        } else if(A.action.equals("close.updateparent")) {
            closeAndUpdateParent();
        } else if(A.action.equals("open.flexview")) {
            runActionflexView(A);
        } else if(A.action.equals("form.post")) {
            postForm();
        } else if(A.action.equals("go.home")) {
            goHomeAction();
        } else if(A.action.equals("mytools.send.finish")) {
            myToolsSendFinish(A);
        } else if(A.action.equals("reload.later")) {
            requestReload();
        } else if(!APP.runAction(A)) {
            ok = false;
        }

        return ok;
    }

    /**
     * The target is blanked before forwarding, so the receiving screen runs the action itself
     * instead of forwarding it again. For example, target "list" is looked up with
     * APP.getScreenID("list"), and that screen then runs the action with an empty target. Returns
     * false when no screen is registered under the ID.
     */
    public boolean runActionOnTarget(ActionInfo A) {
        Log.d(TAG, "runActionOnTarget");
        String T = A.target;
        A.target = "";
        ScreenInfo SI = APP.getScreenID(T);

        Log.d(TAG, "SI=" + SI);
        if (SI != null) {
            return SI.runAction(A);
        }
        return false;
    }

    /**
     * Gives the starting activity RESULT_OK with the extra "com.telnerel.screen.action" set to
     * "reload", then finishes this activity.
     */
    private void closeAndUpdateParent() {
        Intent I = new Intent();
        I.putExtra("com.telnerel.screen.action", "reload");
        ACTIVITY.setResult(android.app.Activity.RESULT_OK, I);
        ACTIVITY.finish();
    }

    private void runActionflexView(ActionInfo A) {
        FlexViewActivity.Input I = new FlexViewActivity.Input(A, module);
        FlexViewActivity.open(ACTIVITY, I);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing TabViewActivity to the front and finishes the
     * activities above it, instead of stacking a new instance.
     */
    public void goHomeAction() {
        Intent intent = new Intent(ACTIVITY, TabViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ACTIVITY.startActivity(intent);
    }

    /**
     * Same navigation as goHomeAction, adding a "send.alert" action and the action's "message"
     * variable, with "" passed as the fallback.
     */
    public void myToolsSendFinish(ActionInfo A) {
        Intent intent = new Intent(ACTIVITY, TabViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.soundconcepts.mytools.action", "send.alert");
        intent.putExtra("com.soundconcepts.mytools.message", Functions.getString(A.vars.get("message"), ""));
        ACTIVITY.startActivity(intent);
    }

    /**
     * Shows the generic message unless the result carries a first error marked displayToUser. The
     * dialog can't be cancelled, and its OK button only dismisses it.
     */
    public void showDataServiceError(DataServiceResult DSR) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ACTIVITY);

        String title = "";
        String message = "Loading Error (SI4)";

        if(DSR.firstError != null && DSR.firstError.displayToUser) {
            message = DSR.firstError.message;
        }

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only sets the flag; the reload itself runs when something later calls reLoad.
     */
    public void requestReload() {
        needsReload = true;
    }
}
