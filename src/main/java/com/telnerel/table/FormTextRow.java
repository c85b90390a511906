/*
 * Renders a form row with a label and an editable text field bound to a named form field. The
 * constructor reads the row attributes, fetches or creates the form field, and turns format,
 * suggest and multiline into an Android input type. getView fills the TextField with the field's
 * stored value and links the view back to this row. Every edit then flows through the TextWatcher
 * into textChanged, which stores the new text in the form field. RowLayout builds the label and
 * field views, and TextField skips setText when the text is unchanged.
 */
package com.telnerel.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.FormField;
import com.telnerel.theme.TableViewStyle;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

/**
 * A FormTextRow is a TableRow that has a label and an 
 * edit text field for user entry. The "name" property defines the field name
 * that will be stored as a form value so the latest value can be recalled. 
 * 
 * Properties:
 *  label - description label
 *  
 */
public class FormTextRow extends TableRow {
	private static final String TAG = "FormTextRow";
    
	private String label; 
	private String fieldName; 
	private FormField field;
	/**
	 * Input type computed once in the constructor from format, suggest and multiline, and applied
	 * to the view on each single-line bind.
	 */
	private int inputType;
	private boolean isMultiLine = false;
	private String format;
	private boolean allowSuggestions = false;
	
	public FormTextRow(TableInfo tblInfo, Element data) {
		super(tblInfo, data);

		// read the row properties
		label = data.getAttribute("label");
		
		fieldName = data.getAttribute("name");
		// The field lives in the screen's form, so a value stored there by an earlier edit, or by
		// another row with the same name, is shown when this row is bound.
		field = tblInfo.screen.form.getFieldOrCreate(fieldName);
		format = data.getAttribute("format");
		allowSuggestions = Functions.getBool(data.getAttribute("suggest"));
		isMultiLine = Functions.getBool(data.getAttribute("multiline"));
		
		// Must run after allowSuggestions and isMultiLine are read, because getInputType branches
		// on both.
		inputType = getInputType(format);

		isClickable = false;
		isReusable = false;
	}


	@Override
	public View getView(View convertView, ViewGroup parent) {
		RowLayout rowView = (RowLayout)convertView;
		if (rowView == null) {
			rowView = new RowLayout(tableInfo.APP, tableInfo.STYLE);
		}
		
		// label
		rowView.labelView.setWidth(dip(Functions.getInt(data.getAttribute("labelwidth"), 100)));
		rowView.labelView.setText(label);
		
    	// value
		rowView.editText.targetRow = this;
		// The target row and field name are set before setValue, so if setValue changes the text,
		// the watcher already reports it to this row and the form field receives the displayed
		// text.
		rowView.editText.fieldName = fieldName;
		if (field != null) {
			String initialValue = field.getValue();
			if (initialValue == null) {
				initialValue = "";
			}
			// Stored text may hold the two-character sequence backslash-n, which is shown as a
			// real line break. A value stored as a, backslash-n, b appears on two lines, and the
			// watcher then writes the converted text back to the field.
			rowView.editText.setValue(initialValue.replace("\\n", "\n"));
	    }
	    else {
	    	// With no field the view is emptied, so no text remains from an earlier bind.
	    	rowView.editText.setValue("");
	    }
		
		// hint
		rowView.editText.setHint(data.getAttribute("hint"));

		// single line
    	if (!isMultiLine) {
    		// Single-line mode and the computed input type are applied only when multiline is off;
    		// multi-line rows keep the EditText's own input type.
    		rowView.editText.setSingleLine();
	    	rowView.editText.setInputType(inputType);
    	}
    		
    	rowView.setFocusable(true);
		return rowView;
	}

	/**
	 * Called by the TextField watcher after each edit; the name check applies the update only when
	 * the view reports this row's field name.
	 */
	public void textChanged(String fieldName, String value) {
		if (fieldName.equals(this.fieldName)) {
			Log.d(TAG, "textChanged " + this.fieldName + "=" + value);
			if (field != null) {
				field.setValue(value);
			}
		}
	}
	
	/**
	 * Starts from the suggestion flags, adds class and variation bits for a known format, then ORs
	 * in the multi-line flag. Without suggest, single-line rows get no-suggestion plus the
	 * visible-password variation, while multi-line rows get only no-suggestion. For format number
	 * with suggest and multiline both off, the result is no-suggestion, visible-password and the
	 * number class. An empty or unknown format uses just the flags and the multi-line bit.
	 */
	private int getInputType(String format) {
		int flags = 0;
		
		if (!allowSuggestions) {
	    	flags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	    	if (isMultiLine) {
	    		flags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
	    	}
    	}
		int multiline = (isMultiLine) ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0;
    	
    	int type;
    	// getAttribute returns an empty string, not null, for a missing attribute, so the
    	// empty-string branch is the usual default case.
    	if (format == null) type = flags | multiline;
    	else if (format.equals("")) type = flags | multiline;
    	else if (format.equals("number")) type = flags | InputType.TYPE_CLASS_NUMBER | multiline;
    	else if (format.equals("uri")) type = flags | InputType.TYPE_TEXT_VARIATION_URI | multiline;
    	else if (format.equals("phone")) type = flags | InputType.TYPE_CLASS_PHONE | multiline;
    	else if (format.equals("date")) type = flags | InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE | multiline;
    	else if (format.equals("time")) type = flags | InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME | multiline;
    	else if (format.equals("datetime")) type = flags | InputType.TYPE_NULL | multiline;
    	else if (format.equals("capwords")) type = flags | InputType.TYPE_TEXT_FLAG_CAP_WORDS | multiline;
    	else if (format.equals("email")) type = flags | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | multiline; 
    	else if (format.equals("emailsubject")) type = flags | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | multiline;
    	else if (format.equals("message")) type = flags | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE | multiline;
    	else if (format.equals("name")) type = flags | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS | multiline;
    	else if (format.equals("shorttext")) type = flags | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE | multiline;
    	else if (format.equals("address")) type = flags | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS | multiline;
    	else if (format.equals("decimal")) type = flags | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | multiline;
    	else type = flags | multiline;
		
		return type;
	}
	
	public static class RowLayout extends LinearLayout {
		public TextField editText;
		public TextView labelView;
		public TelnerelApplication APP;

		/**
		 * The label starts 100 dips wide and right-aligned; the edit field takes the remaining
		 * width through weight 1 and has a transparent background.
		 */
		public RowLayout(TelnerelApplication app, TableViewStyle style) {
			super(app);
			APP = app;

			// view for label
			labelView = new TextView(app);
			labelView.setTextColor(style.labelColor);
			labelView.setTextSize(14);
			labelView.setPadding(dip(15), dip(8), dip(10), dip(8));
			labelView.setWidth(dip(100));
			labelView.setGravity(Gravity.RIGHT);
			addView(labelView);

			// edit text
			editText = new TextField(app);
			
			editText.setTextColor(Color.parseColor("#FF333333"));
			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			editText.setTypeface(Typeface.DEFAULT_BOLD);
			editText.setPadding(0, dip(8), dip(15), dip(8));
			editText.setBackgroundColor(Color.TRANSPARENT);
			editText.setHintTextColor(0x33000000);
			editText.setText("");
			
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			editText.setLayoutParams(LP);
			addView(editText);
		}

		private int dip(int px) {
			return APP.getPixels(px);
		}
		
	    @Override
	    protected void onLayout(boolean changed, int left, int top, int right,
	            int bottom) {
	        super.onLayout(changed, left, top, right, bottom);
	    }


		public static class TextField 
			extends EditText
		{
			public FormTextRow targetRow = null;
			public String fieldName = "";
			
			public TextField(Context context) {
				super(context);
				// The watcher passes the whole text after each change, and it only acts once
				// getView has set targetRow.
				addTextChangedListener(new TextWatcher() {
				    public void afterTextChanged(Editable s){
				    	if (targetRow != null) {
				    		targetRow.textChanged(fieldName, s.toString());
				    	}
				    }
				    public void beforeTextChanged(CharSequence s, int start, int count, int after){
				    }
				    public void onTextChanged(CharSequence s, int start, int before, int count){
				    }
				});
			}
			
			
			/**
			 * Calls setText only when the text differs, because setText fires the TextWatcher,
			 * which would otherwise write the same value back to the form field on every bind.
			 */
			public void setValue(String value) {
				if (!value.equals(this.getText().toString())) {
					this.setText(value);
				}
			}
		}
	}
}
