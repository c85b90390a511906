/*
 * Builds a full-screen login form over a background image: a site name field, an activation code
 * field, an optional remember checkbox and a login button. Pressing the button can save the
 * entered values locally. It then posts them, together with the login screen's configured
 * parameters, to that screen's URL, while a non-cancelable progress dialog blocks the form. The
 * reply arrives in onDataServiceResult, which copies returned variables into the application's
 * vars and signals completion, or shows an alert. Saved values live in an internal XML file,
 * DES-encrypted and Base64-encoded, and are read back into the fields when the view is built.
 */
package com.telnerel.appbuilder.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.appbuilder.ScreenConfig;
import com.telnerel.appbuilder.ScreenParam;
import com.telnerel.data.DataService;
import com.telnerel.data.DataServiceDelegate;
import com.telnerel.data.DataServiceResult;
import com.telnerel.data.XLib;
import com.telnerel.presenter.R;
import com.telnerel.util.Functions;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginView extends RelativeLayout implements DataServiceDelegate {
	private static final String TAG = "LoginView";
	public TelnerelApplication APP;
	private Activity LoginActivity;
	private LinearLayout formLayout;
	private ImageView backgroundImage;
	private EditText UsernameField;
	private EditText PasswordField;
	private CheckBox savePasswordCB;
	/**
	 * Saved logins are only offered when apiVersion is 8 or higher, the level the Base64 helpers
	 * are marked for. When this is false, savePasswordCB stays null and neither saving nor loading
	 * runs.
	 */
	private boolean allowSavedPasswords = false;
	/**
	 * Created and shown by buttonClicked; it is dismissed either on an ok result or by
	 * showLoginAlert.
	 */
	private ProgressDialog ProgDialog;

	public LoginView(TelnerelApplication A, Activity activity) {
		super(A);
		
		LoginActivity = activity;
		APP = A;
		allowSavedPasswords = APP.apiVersion >= 8;
		
		// Background Image
		backgroundImage = new ImageView(A);
		RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroundImage.setLayoutParams(LP);
		backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		backgroundImage.setImageResource(R.drawable.load_bg);
		addView(backgroundImage);
		
		LinearLayout LL = new LinearLayout(APP);
		LL.setLayoutParams(new RelativeLayout.LayoutParams(dip(300), RelativeLayout.LayoutParams.WRAP_CONTENT));
		LL.setOrientation(LinearLayout.VERTICAL);
		LL.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView TXT = new TextView(A);
		TXT.setText("Please Log In");
		TXT.setTextColor(0xff008ab0);
		TXT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		LinearLayout.LayoutParams LLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LLP.bottomMargin = dip(10);
		TXT.setLayoutParams(LLP);
		LL.addView(TXT);
		
		UsernameField = (EditText) inflate(APP, R.layout.login_textfield, null);
		UsernameField.setHint("Site Name");
		UsernameField.setHintTextColor(0x66333333);
		LinearLayout.LayoutParams CLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		CLP.bottomMargin = dip(10);
		UsernameField.setLayoutParams(CLP);
		UsernameField.setTextColor(0xff333333);
		UsernameField.setCursorVisible(true);
		UsernameField.setBackgroundColor(0xffffffff);
		UsernameField.setBackgroundResource(R.drawable.border_background);
		LL.addView(UsernameField);
		
		PasswordField = (EditText) inflate(APP, R.layout.login_textfield, null);
		PasswordField.setHint("Activation Code");
		PasswordField.setHintTextColor(0x66333333);
		LinearLayout.LayoutParams PLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		PLP.bottomMargin = 10;
		PasswordField.setLayoutParams(PLP);
		PasswordField.setTransformationMethod(new PasswordTransformationMethod());
		PasswordField.setCursorVisible(true);
		PasswordField.setTextColor(0xff333333);
		PasswordField.setBackgroundColor(0xffffffff);
		PasswordField.setBackgroundResource(R.drawable.border_background);
		LL.addView(PasswordField);
		
		if (allowSavedPasswords) {
			savePasswordCB = new CheckBox(APP);
			savePasswordCB.setText("Remember Me");
			savePasswordCB.setTextColor(0xff008ab0);
			savePasswordCB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			LL.addView(savePasswordCB);
			// Runs only after both fields and the checkbox exist, because it fills them from the
			// saved file.
			getSavedLoginInfo();
		}

		Button BTN = new Button(APP);
		BTN.setText("Log In");
		BTN.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		BTN.setBackgroundColor(0xccffffff);
		BTN.setTextColor(0xff008ab0);
		BTN.setPadding(10, 0, 10, 0);
		
		LinearLayout.LayoutParams LLP2 = new LinearLayout.LayoutParams(dip(150), LayoutParams.WRAP_CONTENT, 1.0f);
		LLP2.topMargin = APP.getPixels(20);
		BTN.setLayoutParams(LLP2);
		
		LL.addView(BTN);
		BTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClicked();
			}
			});
		
		// Kept so onLayout can reposition the form after the normal RelativeLayout pass.
		formLayout = LL;
		addView(formLayout);
	}

	public void buttonClicked()
	{
		final String UN = UsernameField.getText().toString();
		final String PW = PasswordField.getText().toString();
		// If either field is empty, the click does nothing and shows no message.
		if (!UN.equals("") && !PW.equals("")) {
			// Credentials are saved before the request is sent, so they are kept even when the
			// login then fails.
			if (allowSavedPasswords) saveLoginInfo();
			ScreenConfig SC = APP.getScreenConfig("login");
			// If there is no login screen config, or its path is blank, the click does nothing.
			if (SC != null && !Functions.isBlank(SC.screenPath)) {
				DataService DS = new DataService(APP);
				DS.setValue("_mode", "load");
				// Screen params are set first, so a param named username or password is
				// overwritten by the typed values.
				for (ScreenParam SPX : SC.params) DS.setValue(SPX.name, SPX.getValue(APP.Vars));
				DS.setValue("username", UN);
				DS.setValue("password", PW);
				DS.URL = APP.getUrlFromPath(SC.screenPath);
				// The reply comes back to onDataServiceResult on this object.
				DS.sendAsync(this, "login");
				ProgDialog = new ProgressDialog(LoginActivity);
				ProgDialog.setMessage("Please Wait...");
				ProgDialog.setCancelable(false);
				ProgDialog.show();
			}
		}
	}
	
	private int dip(int dips) { return APP.getPixels(dips); }

	/**
	 * Lets RelativeLayout place the children, then moves the form so it is centered horizontally
	 * and 40 pixels from the top. For example, a view width of 1080 and a form width of 900 give
	 * left 90 and right 990.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int vw = (r - l);
		int fw = formLayout.getWidth();
		int fh = formLayout.getHeight();
		int fl = (vw - fw) / 2;
		int ft = 40;
		formLayout.layout(fl, ft, fl+fw, ft+fh);
		// The background is realigned to the bottom only when the configured package name matches
		// this one value.
		if (APP.Config.PackageName.equals("com.bradetro.prospecting")) {
			CenterImageBottom(r, b);
		}

	}

	/**
	 * Scales the bitmap to width w and aligns its bottom with h, so any overflow is cropped from
	 * the top. For example, an 800x1200 bitmap with w 1080 gets ih 1620; with h 1200 that gives it
	 * -420, so the image spans -420 to 1200.
	 */
	private void CenterImageBottom(int w, int h) {
		BitmapDrawable D = (BitmapDrawable)backgroundImage.getDrawable();
		if (D != null) {
			Bitmap B = D.getBitmap();
			if (B != null) {
				int bw = B.getWidth();
				int bh = B.getHeight();
				if (bw > 0) {
					int ih = (int)(bh * ((float)w / bw));
					int it = h - ih;
					// A scaled image shorter than the view would leave a gap above it, so it is
					// stretched to the full height instead. For example, ih 1620 with h 1920 gives
					// it 300, so the image becomes 0 to 1920.
					if (it > 0) { it = 0; ih = h; }
					backgroundImage.layout(0, it, w, ih+it);
				}
			}
		}
	}
	
	/**
	 * On an ok reply, any var elements under loginresult/appvars are copied by name and value into
	 * APP.Vars. On failure, an alert shows the server's first error when the status is error, and
	 * a generic connection message otherwise.
	 */
	@Override
	public void onDataServiceResult(DataServiceResult DSR) {
		if (DSR.ok) {
			ProgDialog.dismiss();
			// check for login success
			Element LX = XLib.getChildNode(DSR.data,"loginresult");
			if (LX != null) {
				// success, so populate variables from server
				Element AVX = XLib.getChildNode(LX,"appvars");
				if (AVX != null) {
					NodeList AVL = AVX.getElementsByTagName("var");
					for (int i=0; i<AVL.getLength(); i++) {
						Element VX = (Element)AVL.item(i);
						APP.Vars.SetValue(VX.getAttribute("name"), VX.getAttribute("value"));
					}
				}
			}
			// Login completes on any ok reply, whether or not a loginresult element was present.
			APP.setLoginComplete();
		}
		else {
			if (DSR.status.equals("error")) {
				showLoginAlert(DSR.firstError.message);
			}
			else {
				showLoginAlert("Unable to Connect");
			}
		}
	}
	
	/**
	 * The username is always restored; the password and the checkbox are restored only when the sp
	 * attribute is true. A missing or undecodable value comes back from decodeStringV1 as an empty
	 * string.
	 */
	public void getSavedLoginInfo() {
		Element LXML = XLib.loadXMLInternal(APP, "sli.xml");
		if (LXML != null) {
			String EU = XLib.getNodeValue(LXML, "u");
			String EP = XLib.getNodeValue(LXML, "p");
			boolean SP = Functions.getBool(LXML.getAttribute("sp"), false);
			UsernameField.setText(decodeStringV1(EU));
			if (SP) {
				savePasswordCB.setChecked(true);
				PasswordField.setText(decodeStringV1(EP));
			}
		}
	}
	
	public void saveLoginInfo() {
		// store saved login info as XML
		String EU = "";
		String EP = "";
		String SP = "0";
		try {
			EU = encodeStringV1(UsernameField.getText().toString());
			// An unchecked box stores sp 0 and an empty password, so the save replaces any
			// password stored earlier.
			if (savePasswordCB.isChecked()) {
				SP = "1";
				EP = encodeStringV1(PasswordField.getText().toString());
			}
		}
		catch (Exception E) { }
		Element ITEMX = XLib.newNode("sli");
		// The version attribute v=1 matches the V1 helpers; getSavedLoginInfo does not read it.
		ITEMX.setAttribute("v", "1");
		ITEMX.setAttribute("sp", SP);
		XLib.addNodeCDATA(ITEMX, "u", EU);
		XLib.addNodeCDATA(ITEMX, "p", EP);
		XLib.saveXMLInternal(ITEMX, APP, "sli.xml");
	}
	
	/**
	 * Encrypts the UTF-8 bytes with a DES key derived from a fixed string in the code, using the
	 * provider's default mode and padding for DES, then Base64-encodes the result with default
	 * flags. Any failure gives an empty string, and decodeStringV1 must use the same key and
	 * transformation.
	 */
	private @TargetApi(8)
	String encodeStringV1(String S) {
		String s = "";
		
		try {
    		DESKeySpec keySpec = new DESKeySpec("SCMyTools".getBytes("UTF8"));
    		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    		SecretKey key = keyFactory.generateSecret(keySpec);
    		Cipher cipher = Cipher.getInstance("DES");
    		cipher.init(Cipher.ENCRYPT_MODE, key);
    		byte[] BA = S.getBytes("UTF8");
    		s = Base64.encodeToString(cipher.doFinal(BA), 0);
		}
    	catch (Exception E) { }
		
		return s;
	}

	/**
	 * Reverses encodeStringV1: Base64-decodes the input, decrypts it with the same derived DES
	 * key, then reads the bytes as UTF-8. Empty or corrupt input gives an empty string instead of
	 * an exception.
	 */
	private @TargetApi(8)
	String decodeStringV1(String S) {
		String s = "";
		
		try {
    		DESKeySpec keySpec = new DESKeySpec("SCMyTools".getBytes("UTF8"));
    		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    		SecretKey key = keyFactory.generateSecret(keySpec);
    		Cipher cipher = Cipher.getInstance("DES");
    		cipher.init(Cipher.DECRYPT_MODE, key);
    		byte[] BA = Base64.decode(S, 0);
			s = new String(cipher.doFinal(BA), "UTF8");
		}
    	catch (Exception E) { }
		
		return s;
	}	
	
	/**
	 * Dismisses the progress dialog before showing the alert, so the alert can be read. OK only
	 * closes the alert and leaves the form filled in for another try.
	 */
	public void showLoginAlert(String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity);
		builder.setMessage(Message);
		builder.setCancelable(false);

		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
		});


		AlertDialog alert = builder.create();
		ProgDialog.dismiss();
		alert.show();
	}
}
