/*
 * Builds a modal dialog entirely in code, with no XML layout. The constructor calls createView,
 * which stacks an image slot, title, prompt line, message, edit field, free container, list,
 * checkbox panel and a three-button row in one vertical LinearLayout, tagging each child with a
 * fixed numeric id. The constructor then looks most of those children up by id into fields, and
 * the public setters change them; most children start GONE and appear only once their setter runs.
 * show and dismiss act only when an owner activity was passed to the constructor and is not
 * finishing, and a one-shot layout listener trims a too-long title with "...".
 */
package com.huawei.anyoffice.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class CustomAlertDialog {

	/**
	 * The window that hosts myCustomDialogView; the constructor creates it once and nothing
	 * replaces it, so every setter and show/dismiss act on this same instance.
	 */
	Dialog myCustomDialog;
  
	View myCustomDialogView;// The dialog view
	
	View rightOfLeftButtonDivider; // Divider between left and right buttons
	
	View leftOfRightButtonDivider; // Divider between left and right buttons
	
	Button neutralButton;
	
	Button positiveButton;
		
	Button negativeButton;
	
	TextView messageView;
	
	TextView titleView;
	
	TextView messageTouchView;
	
	EditText editTextView;
	
	ImageView touch;
	
	InputMethodManager imm;
	
	LinearLayout container;
	
	/**
	 * Shared by the touch and long-click listeners of all three buttons: it is set true on touch
	 * down and false on touch up, so a long press paints the pressed gray only while a finger is
	 * down. Because there is one field for three buttons, the button touched last decides its
	 * value.
	 */
	boolean longClicked = false;
	
	/**
	 * These fixed ids are the only handles the constructor and setters use to find created views
	 * with findViewById inside myCustomDialogView; they must stay distinct, or a lookup may return
	 * a different view and fail its cast.
	 */
	private static final int id_right_of_left_button_divider  = 10001;
	
	private static final int id_left_of_right_button_divider  = 10002;
	
	private static final int id_neutral_button  = 10003;
	
	private static final int id_positive_button = 10004;
	
	private static final int id_negative_button = 10005;
	
	private static final int id_common_dialog_message = 10006;
	
	private static final int id_common_dialog_touch = 10016;
	
	private static final int id_common_image_touch = 10017;
	
	private static final int id_common_dialog_title = 10007;
	
	private static final int id_edit_text = 10008;
	
	private static final int id_content_message_view = 10009;
	
	private static final int id_content_check_view = 10010;
	
	private static final int id_check_panel = 10011;

	private static final int id_button_mode = 10012;
	
	private static final int id_title_button_divider = 10013;
	
	private static final int id_listview_divider = 10014;
	
	private static final int id_select_dialog_listview = 10015;
	
	//set the linearlayout background of UI 
	private void setLinearLayoutBackground(Context context, LinearLayout linearLayout, String fileName) {
		// Reads assets/drawable/<fileName> exactly as named, with no extension added, decodes it
		// and sets it as the background. On IOException only a log line is written and the layout
		// keeps whatever background it had.
		try {
			AssetManager am = context.getResources().getAssets();
			InputStream in = am.open("drawable/" + fileName);
			Bitmap result = BitmapFactory.decodeStream(in);
			in.close();
			linearLayout.setBackgroundDrawable(new BitmapDrawable(result));
		} catch (IOException e) {
			Log.e("CustomAlertDialog", "setLinearLayoutBackground IOException");
		}
	}
	
	/**
	 * Same asset loading as setLinearLayoutBackground, applied to an EditText; the constructor
	 * later clears this background with setBackground(null).
	 */
	private void setEditTextBackground(Context context, EditText editText, String fileName) {
		try {
			AssetManager am = context.getResources().getAssets();
			InputStream in = am.open("drawable/" + fileName);
			Bitmap result = BitmapFactory.decodeStream(in);
			in.close();
			editText.setBackgroundDrawable(new BitmapDrawable(result));
		} catch (IOException e) {
			Log.e("CustomAlertDialog", "setEditTextBackground IOException");
		}
	}
	
	//set the button background of UI
	private void setButtonBackground(Context context, Button button, String fileName) {
		// Same asset loading for a button; each button setter later replaces this background with
		// a fully transparent color.
		try {
			AssetManager am = context.getResources().getAssets();
			InputStream in = am.open("drawable/" + fileName);
			Bitmap result = BitmapFactory.decodeStream(in);
			in.close();
			button.setBackgroundDrawable(new BitmapDrawable(result));
		} catch (IOException e) {
			Log.e("CustomAlertDialog", "setButtonBackground IOException");
		}
	}
	
	//create PopUp Window title
	private TextView createDialogTitle(Context context) {
		// The title row is fixed at 50dp high, single line, centered and bold. It starts GONE with
		// a default notice text, so it appears only after setTitle, and it shows that default text
		// if setTitle gets null.
		TextView dialogTitle = new TextView(context);
		dialogTitle.setId(id_common_dialog_title);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.WRAP_CONTENT, dip2px(context, 50f));
		params.gravity = Gravity.CENTER_HORIZONTAL;		
		dialogTitle.setLayoutParams(params);
		dialogTitle.setGravity(Gravity.CENTER);
		dialogTitle.setEllipsize(TextUtils.TruncateAt.END);
		dialogTitle.setSingleLine(true);
		dialogTitle.setText(SDKStrings.getInstance().get_anyoffice_notice_title_prompt());
		dialogTitle.setTextColor(Color.rgb(0, 0, 0));
		float textSize = SDKDimens.getInstance(context).get_anyoffice_dialog_title_text_size();
		dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		dialogTitle.setVisibility(View.GONE);
		dialogTitle.setTypeface(null, Typeface.BOLD);
		return dialogTitle;
	}
    
//	create PopUp Window title of touch
	private TextView createDialogTouch(Context context){
		// The prompt line between the title and the message; it starts GONE, is at least 30dp tall
		// with 10dp side margins, and uses the title text size. setTouchMessage shows it and
		// setTouchMessageMove animates it.
		TextView dialogTouch = new TextView(context);
		dialogTouch.setId(id_common_dialog_touch);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = dip2px(context, 10f);
		params.rightMargin = dip2px(context, 10f);
		dialogTouch.setLayoutParams(params);
		dialogTouch.setGravity(Gravity.CENTER);
		dialogTouch.setMinHeight(dip2px(context, 30f));
		dialogTouch.setTextColor(Color.rgb(0, 0, 0));
		float textSize = SDKDimens.getInstance(context).get_anyoffice_dialog_title_text_size();
		dialogTouch.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		dialogTouch.setVisibility(View.GONE);
		return dialogTouch;
	}
	
	/**
	 * Image slot at the very top of the dialog; it starts GONE and, once setTouch shows it,
	 * reserves at least 45dp of height plus 5dp above and below.
	 */
	private ImageView createTouchId(Context context){
		ImageView touchImage = new ImageView(context);
		touchImage.setId(id_common_image_touch);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = dip2px(context, 5f);
		params.topMargin = dip2px(context, 5f);
		params.leftMargin = dip2px(context, 10f);
		params.rightMargin = dip2px(context, 10f);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		touchImage.setLayoutParams(params);
		touchImage.setMinimumHeight(dip2px(context, 45f));
		touchImage.setVisibility(View.GONE);
		return touchImage;
	}
	
	//create PopUp Window message
	private TextView createDialogMessage(Context context) {
		// Unlike the title, prompt and edit field, the message is created VISIBLE, so even a
		// dialog with no message set keeps a blank area of at least 45dp;
		// setMessageVisibility(View.GONE) removes it.
		TextView dialogMessage = new TextView(context);
		dialogMessage.setId(id_common_dialog_message);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = dip2px(context, 5f);
		params.topMargin = dip2px(context, 5f);
		params.leftMargin = dip2px(context, 10f);
		params.rightMargin = dip2px(context, 10f);
		dialogMessage.setLayoutParams(params);
		dialogMessage.setGravity(Gravity.CENTER);
		dialogMessage.setMinHeight(dip2px(context, 45f));
		dialogMessage.setTextColor(Color.rgb(0x10, 0x10, 0x10));
		float textSize = SDKDimens.getInstance(context).get_anyoffice_dialog_messsage_text_size();
        dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		return dialogMessage;
	}
	
	//create PopUp Window eidttext
	private EditText createEditText(Context context) {
		// A 40dp single-line field with 5dp padding and a 20dp bottom margin. It starts GONE with
		// the cursor hidden; setEditText or setEditTextHint makes it visible, and show then
		// focuses it and opens the keyboard.
		EditText editText = new EditText(context);
		editText.setId(id_edit_text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 40f));
		params.bottomMargin = dip2px(context, 20f);
		params.leftMargin = dip2px(context, 10f);
		params.rightMargin = dip2px(context, 10f);
		editText.setLayoutParams(params);
		setEditTextBackground(context, editText,"anyoffice_edit_text_bg");
		int padding = dip2px(context, 5f);
		editText.setPadding(padding, padding, padding, padding);
		editText.setSingleLine(true);
		editText.setTextColor(Color.rgb(0x10, 0x10, 0x10));
		editText.setCursorVisible(false);
		float textSize = SDKDimens.getInstance(context).get_anyoffice_dialog_messsage_text_size();
	    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		editText.setVisibility(View.GONE);
		return editText;
	}
	
	/**
	 * Used for the container field: vertical, full width and wrap-content height, so it stays
	 * visible but takes no height until views are added to it.
	 */
	private LinearLayout createLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);		
		return layout;
	}
	
	/**
	 * A 1dp gray line placed directly above the list; it starts GONE.
	 */
	private View createListDivider(Context context) {
		View listDivider = new View(context);
		listDivider.setId(id_listview_divider);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 1f));
		listDivider.setLayoutParams(params);
		listDivider.setBackgroundColor(Color.rgb(200, 200, 200));
		listDivider.setVisibility(View.GONE);
		return listDivider;
	}

	/**
	* Create a select dialog listview
	*/
	private ListView createListView(Context context) {
		// A full-size list with 1dp gray dividers and a transparent cache color hint, so scrolling
		// does not flash a solid background; it starts GONE.
		ListView listViewResult = new ListView(context);
		listViewResult.setId(id_select_dialog_listview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listViewResult.setLayoutParams(params);
		listViewResult.setCacheColorHint(Color.TRANSPARENT);
		ColorDrawable color = new ColorDrawable(Color.rgb(200, 200, 200));
		listViewResult.setDivider(color);
		listViewResult.setDividerHeight(dip2px(context, 1f));
        listViewResult.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        listViewResult.setScrollBarStyle(1);
		listViewResult.setVisibility(View.GONE);
		return listViewResult;
	}
	
	//create the layoutcheckboxpanel
	private LinearLayout createCheckPanel(Context context)
	{
		// A 45dp-tall horizontal panel with 10dp bottom padding. It starts GONE until
		// setCheckPanelVisiblity, and it holds the checkbox read by getChecked and the label
		// changed by setCheckMessage, both found later by their ids.
		LinearLayout checkPanel = new LinearLayout(context);
		checkPanel.setId(id_check_panel);
		LinearLayout.LayoutParams checkparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 45f));			
		checkPanel.setLayoutParams(checkparams);
		checkPanel.setGravity(Gravity.CENTER);
		checkPanel.setOrientation(LinearLayout.HORIZONTAL);	
		checkPanel.setVisibility(View.GONE);
		checkPanel.setPadding(0, 0, 0, dip2px(context, 10f));
		
		CheckBox checkbox = new CheckBox(context);
		checkbox.setId(id_content_check_view);
		checkparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);			
		checkparams.gravity = Gravity.CENTER_VERTICAL;
		checkbox.setLayoutParams(checkparams);		
		// Starts checked, so getChecked returns true unless the user unticks the box.
		checkbox.setChecked(true);		
		checkPanel.addView(checkbox);
		
		TextView text = new TextView(context);
		text.setId(id_content_message_view);
		checkparams  = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);			
		checkparams.gravity = Gravity.CENTER;
		text.setLayoutParams(checkparams);
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setMaxLines(2);
		text.setSingleLine(true);
		text.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		checkPanel.addView(text);
		return checkPanel;
	}
	
	private View createButtonDivider(Context context)
	{
		// A 1dp gray line between the content and the button row; setButtonPanelVisibility shows
		// or hides it together with the row.
		View buttonDivider = new View(context);
		buttonDivider.setId(id_title_button_divider);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 1f));		
		buttonDivider.setLayoutParams(params);
		buttonDivider.setBackgroundColor(Color.rgb(200, 200, 200)); 
		return buttonDivider;
	}
	
	//Create a control containing the user clicks a button
	private LinearLayout createButtonMode(Context context) {
		//Long press a button when the button to be pressed state
		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
		    // Returning false leaves the long press unconsumed, so the framework still treats the
		    // release as a click and the button's click listener runs.
		    if (longClicked){
		        view.setBackgroundColor(Color.parseColor("#d9d9d9"));
		        }
		    return false;
		  }
		};
		//Press / finger up event listener
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
			// Returning false lets the button's own press handling and its click and long-click
			// listeners still run. Touch up resets the background to the transparent color the
			// setters use, undoing the long-press gray.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
		        longClicked = true;
		        }else if(event.getAction() == MotionEvent.ACTION_UP){
		        longClicked = false;
		        view.setBackgroundColor(Color.parseColor("#00F0F0F0"));
		        }
			return false;
		    }
		};
		// A 40dp row in which each button has width 0 and weight 1, so visible buttons share the
		// space left after the 1dp dividers and GONE children take none. For example, a 300 px row
		// with two buttons and one 3 px divider gives each button about 148 px. Left to right the
		// order is negative, divider, neutral, divider, positive.
		LinearLayout button_mode_view = new LinearLayout(context);
		button_mode_view.setId(id_button_mode);
		LinearLayout.LayoutParams side_by_sideParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 40f));
		button_mode_view.setLayoutParams(side_by_sideParams);
		button_mode_view.setOrientation(LinearLayout.HORIZONTAL);
		Button negativeButton = new Button(context);
		negativeButton.setId(id_negative_button);
		// dip2px(context, 0f) is (int)(0 + 0.5) = 0, so the weight alone sets the width.
		LinearLayout.LayoutParams negativeButtonParams = new LinearLayout.LayoutParams(dip2px(context, 0f), ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		negativeButton.setLayoutParams(negativeButtonParams);
		setButtonBackground(context, negativeButton,"anyoffice_dialog_left_btn_cst_selector");
		// The negative and neutral buttons both start with the cancel string and the positive one
		// with the ok string, until a setter replaces them.
		negativeButton.setText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel());
		negativeButton.setTextColor(Color.rgb(21, 126, 251));
		negativeButton.setVisibility(View.GONE);
		//get finger small events
		negativeButton.setOnLongClickListener(onLongClickListener);
		negativeButton.setOnTouchListener(touchListener);
		button_mode_view.addView(negativeButton);
		
		// Found into the rightOfLeftButtonDivider field; it sits between the negative and neutral
		// buttons.
		View  rightOfLeftButtonDividerView = new View(context);
		rightOfLeftButtonDividerView.setId(id_right_of_left_button_divider);
		LinearLayout.LayoutParams rightOfLeftButtonDividerViewParams = new LinearLayout.LayoutParams(dip2px(context, 1f), ViewGroup.LayoutParams.MATCH_PARENT);
		rightOfLeftButtonDividerView.setLayoutParams(rightOfLeftButtonDividerViewParams);
		rightOfLeftButtonDividerView.setBackgroundColor(Color.rgb(200, 200, 200));
		rightOfLeftButtonDividerView.setVisibility(View.GONE);
		button_mode_view.addView(rightOfLeftButtonDividerView);

		Button neutralButton = new Button(context);
		neutralButton.setId(id_neutral_button);
		LinearLayout.LayoutParams neutralButtonParams = new LinearLayout.LayoutParams(dip2px(context, 0f), ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		neutralButton.setLayoutParams(neutralButtonParams);
		setButtonBackground(context, neutralButton,"anyoffice_dialog_middle_btn_cst_selector");
		neutralButton.setText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel());
		neutralButton.setTextColor(Color.rgb(21, 126, 251));
		neutralButton.setVisibility(View.GONE);
		//get small finger event
		neutralButton.setOnLongClickListener(onLongClickListener);
		neutralButton.setOnTouchListener(touchListener);
		button_mode_view.addView(neutralButton);
		
		// Found into the leftOfRightButtonDivider field; it sits between the neutral and positive
		// buttons.
		View  leftOfRightButtonDividerView = new View(context);
		leftOfRightButtonDividerView.setId(id_left_of_right_button_divider);
		LinearLayout.LayoutParams leftOfRightButtonDividerViewParams = new LinearLayout.LayoutParams(dip2px(context, 1f), ViewGroup.LayoutParams.MATCH_PARENT);
		leftOfRightButtonDividerView.setLayoutParams(leftOfRightButtonDividerViewParams);
		leftOfRightButtonDividerView.setBackgroundColor(Color.rgb(200, 200, 200));
		leftOfRightButtonDividerView.setVisibility(View.GONE);
		button_mode_view.addView(leftOfRightButtonDividerView);
		
		Button positiveButton = new Button(context);
		positiveButton.setId(id_positive_button);
		LinearLayout.LayoutParams positiveButtonParams = new LinearLayout.LayoutParams(dip2px(context, 0f), ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		positiveButton.setLayoutParams(positiveButtonParams);
		setButtonBackground(context, positiveButton,"anyoffice_dialog_right_btn_cst_selector");
		positiveButton.setText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok());
		positiveButton.setTextColor(Color.rgb(21, 126, 251));
		positiveButton.setVisibility(View.GONE);
		//get small finger event
		positiveButton.setOnLongClickListener(onLongClickListener);
		positiveButton.setOnTouchListener(touchListener);
		button_mode_view.addView(positiveButton);
		return button_mode_view;
	}
	
	//create the content view containing the entire interface
	private LinearLayout createView(Context context) {
		// Children are added in their on-screen order from top to bottom, with a 245dp minimum
		// width. Every view the constructor or setters look up by id must be added here, or
		// findViewById returns null.
		LinearLayout dialogView = new LinearLayout(context);
		LinearLayout.LayoutParams params_dialog = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params_dialog.gravity = Gravity.CENTER;
		dialogView.setLayoutParams(params_dialog);
		dialogView.setMinimumWidth(dip2px(context, 245f));
		setLinearLayoutBackground(context, dialogView, "anyoffice_dialog_frame");
		dialogView.setOrientation(LinearLayout.VERTICAL);

		ImageView imageView = createTouchId(context);
		dialogView.addView(imageView);
		
		TextView dialogTitle = createDialogTitle(context);
		dialogView.addView(dialogTitle);
	
		TextView dialogMessageTouch = createDialogTouch(context);
		dialogView.addView(dialogMessageTouch);
		
		TextView dialogMessage = createDialogMessage(context);
		dialogView.addView(dialogMessage);
		
		EditText editText = createEditText(context);
		dialogView.addView(editText);
		
		// The container field is assigned only here, as a side effect of createView, so it is set
		// once the constructor has run.
		container = createLayout(context);
		dialogView.addView(container);
		
		View listDivider = createListDivider(context);
		dialogView.addView(listDivider);
		
		ListView listView = createListView(context);
		dialogView.addView(listView);

	    LinearLayout checkPanel = createCheckPanel(context);
		dialogView.addView(checkPanel);
		
		View buttonDivider = createButtonDivider(context);
		dialogView.addView(buttonDivider);
		
	    LinearLayout layoutButtonMode = createButtonMode(context);
		dialogView.addView(layoutButtonMode);
		
		return dialogView;
	} 
	
	public CustomAlertDialog(Context context, Activity refActivity) {
		// The view tree is built before the Dialog so that setContentView can take it whole, and
		// the id lookups below then search that tree.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		myCustomDialogView = createView(context);	
		myCustomDialog = new Dialog(context);
		//set dialog window background
		GradientDrawable gDrawable = new GradientDrawable();
		gDrawable.setColor(Color.rgb(240, 240, 240));
		myCustomDialog.getWindow().setBackgroundDrawable(gDrawable);
		// Android requires requestWindowFeature to be called before setContentView, so these two
		// lines must stay in this order.
		myCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myCustomDialog.setContentView(myCustomDialogView);
		rightOfLeftButtonDivider = myCustomDialogView.findViewById(id_right_of_left_button_divider);
		leftOfRightButtonDivider = myCustomDialogView.findViewById(id_left_of_right_button_divider);
		neutralButton = (Button) myCustomDialogView.findViewById(id_neutral_button);
		positiveButton = (Button) myCustomDialogView.findViewById(id_positive_button);				
		negativeButton = (Button) myCustomDialogView.findViewById(id_negative_button);
		messageView = (TextView) myCustomDialogView.findViewById(id_common_dialog_message);
		messageTouchView = (TextView) myCustomDialogView.findViewById(id_common_dialog_touch);
		touch = (ImageView)myCustomDialogView.findViewById(id_common_image_touch);
		titleView = (TextView) myCustomDialogView.findViewById(id_common_dialog_title);
		editTextView = (EditText) myCustomDialogView.findViewById(id_edit_text);	
		//set the EidtText line under the transparent
		editTextView.setBackground(null);
		// The dialog starts non-cancelable: the back key and outside taps do nothing until
		// setCancelable(true).
		myCustomDialog.setCanceledOnTouchOutside(false);
		myCustomDialog.setCancelable(false);
		
		// Without refActivity no owner activity is set and the window keeps its default width,
		// alpha and dim. show() and dismiss() then do nothing, because both require an owner
		// activity.
		if(refActivity != null)
		{
			myCustomDialog.setOwnerActivity(refActivity);
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager.LayoutParams lp = myCustomDialog.getWindow()
					.getAttributes();
			WindowManager wm = refActivity.getWindowManager();
			wm.getDefaultDisplay().getMetrics(dm);
			// The window is 96% opaque, and dimAmount below dims the activity behind it to 30%.
			lp.alpha = 0.96f;
			// maxWidth is 300dp in pixels; for example, at density 3.0 it is 900 px. Wider
			// screens (more than 600dp) get half the screen width, others four fifths, and the
			// result is then capped at maxWidth. A 1080 px, density 3.0 phone takes 864 px
			// (4/5), which is under 900, so it stays at 864.
			int maxWidth = (int) (300 * dm.density);
			// A tablet case: 1600 px at density 2.0 gives maxWidth 600; since 1600 > 1200 it takes
			// half, 800, which the cap then cuts to 600.
			if (dm.widthPixels > 2*maxWidth) {
				Log.d("WebUtil", "> 600");
				int halfScreenWidth = dm.widthPixels / 2;
				lp.width = halfScreenWidth;
			} else {
				Log.d("WebUtil", "<= 600");
				int screenFourFifthsWidth = 4 * dm.widthPixels / 5;
				lp.width = screenFourFifthsWidth;
			}
			/* Ensure dialog width is not more than maxWidth */
			if (lp.width > maxWidth) {
				lp.width = maxWidth;
			}

			lp.dimAmount = 0.3f;
			myCustomDialog.getWindow().setAttributes(lp);
		}
		
		//shorten the title with "..." when it does not fit on one line
		ViewTreeObserver vto = titleView.getViewTreeObserver();
		// The listener removes itself on the first global layout, so the trimming runs once, on
		// the title text present at that moment; a later setTitle is not trimmed by this code. If
		// the title is too wide, it takes the end of the first laid-out line, asks
		// getSuitableIndex for the longest prefix that fits with "...", and replaces the text with
		// that prefix plus "...".
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			ViewTreeObserver obs = titleView.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				if (titleView.getLineCount() >= 1) {
					String title = titleView.getText().toString();
					if (CustomAlertDialog.this.beyondBound(title,
									titleView.getPaint())) {
						int index = titleView.getLayout()
								.getLineEnd(0);
						int endIndex = CustomAlertDialog.this
								.getSuitableIndex(
										titleView.getText()
												.toString(), index,
										titleView.getLayout()
												.getPaint(),
										titleView.getLayout());
						String ellipsizeString = titleView.getText()
								.toString().substring(0, endIndex)
								+ "...";
						titleView.setText(ellipsizeString);
					}
				}
			}
		});
		
	}
	
	/**
	 * Compares the full one-line width of text from Layout.getDesiredWidth with a width derived
	 * from the title view's width and paddings; true means the text does not fit. It needs to run
	 * after layout, because before it getWidth() is 0 and any non-empty text counts as too wide.
	 */
	private boolean beyondBound(String text, TextPaint textPaint) {
		int containerSize = titleView.getWidth() - titleView.getPaddingLeft()
				+ titleView.getPaddingRight();
		float textSize = Layout.getDesiredWidth(text, textPaint);

		if (textSize > containerSize)
			return true;
		return false;
	}
	
	/**
	 * Tries prefixes of decreasing length, from endIndex down to 0, each with "..." appended, and
	 * returns the first length whose width fits. For example, with endIndex 18, if 18 and 17
	 * characters plus "..." are too wide and 16 fits, it returns 16. If nothing fits, it returns 0
	 * and the caller shows "..." alone. Reassigning text inside the loop still yields prefixes of
	 * the original, because each new cut is shorter than the last.
	 */
	private int getSuitableIndex(String text, int endIndex, TextPaint layoutPaint, Layout layout) {
		int r = endIndex;
		int containerSize = titleView.getWidth() - titleView.getPaddingLeft() -  titleView.getPaddingRight();
		for(r=endIndex; r >= 0;r--) {			
			text = text.substring(0, r)+"...";
			float textSize = Layout.getDesiredWidth(text, layoutPaint);
			if(textSize <= containerSize)
				return r;
		}
		
		return 0;
	}	
	
	/**
	 * A null message leaves the previous text in place; visibility is not changed here.
	 */
	public void setMessage(String message) {
		if (message != null) {
			messageView.setText(message);
		}
	}


    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; only GONE frees the message's 45dp minimum height.
     */
    public void setMessageVisibility(int visibility){
    	if(messageView != null){
    		messageView.setVisibility(visibility);
    	}
    }
    
    /**
     * 
     *下面那行提示touch解锁字符串
     * @param message:String
     */
    public void setTouchMessage(String message){
    	// A null message changes nothing and leaves the prompt as it was; a non-null one also
    	// makes the prompt visible.
    	if(message != null){
    		messageTouchView.setText(message);
    		messageTouchView.setVisibility(View.VISIBLE);
    	}
    }
    
	/**
	 * 
	 * Start an animation on the touch prompt line
	 * @param animation
	 */
    public void setTouchMessageMove(Animation animation){
    	// A null animation is ignored; otherwise the animation runs on the prompt view.
    	if(animation != null){
    		messageTouchView.startAnimation(animation);
    	}
    }
	/**
	 * Sets back-key cancel and outside-touch cancel together; the constructor starts both as
	 * false.
	 */
	public void setCancelable(boolean cancel) {
		if (myCustomDialog != null) {
			myCustomDialog.setCancelable(cancel);
			myCustomDialog.setCanceledOnTouchOutside(cancel);
		}
	}
	
	/**
	 * Placing the cursor after the last character makes typing append to the preset text. The
	 * field is shown even when text is null, so show() will focus it and open the keyboard.
	 */
	public void setEditText(String text) {
		if(text != null)
		{
			editTextView.setText(text);
			editTextView.setSelection(text.length());
		}
		editTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Passed straight to the EditText; the field's visibility is not changed.
	 */
	public void setEditTextInputType(int inputType){
		editTextView.setInputType(inputType);
	}
	
	/**
	 * Shows the field even when hint is null, in which case any earlier hint stays.
	 */
	public void setEditTextHint(String hint){
		editTextView.setVisibility(View.VISIBLE);
		if(hint != null){
			editTextView.setHint(hint);
		}
	}
	
	/**
	 * Returns the field's current text, or an empty string if nothing was typed; this works even
	 * while the field is hidden.
	 */
	public String getEditText() {
		return editTextView.getText().toString();
	}
	
	// The title setting pop-up window 
	public void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		}

		titleView.setVisibility(View.VISIBLE);
	}
	
	//Set the left button properties
	public void setNegativeButton(String text, View.OnClickListener listener) {
		// With both arguments null the button and the divider to its right are hidden. Otherwise
		// the button is shown, a null argument keeps the earlier text or listener, the background
		// becomes fully transparent (alpha 00), and the divider is shown.
		if (text == null
				&& listener == null) {
			negativeButton.setVisibility(View.GONE);
			rightOfLeftButtonDivider.setVisibility(View.GONE);
		} else {
			negativeButton.setVisibility(View.VISIBLE);
			if (listener != null) {
				negativeButton
						.setOnClickListener(listener);
			}

			if (text != null) {
				negativeButton.setText(text);
			}
			
			negativeButton.setBackgroundColor(Color.parseColor("#00F0F0F0"));

			rightOfLeftButtonDivider.setVisibility(View.VISIBLE);
		}
	}
	
	//Set the right button properties
	public void setPositiveButton(String text, View.OnClickListener listener) {
		// Unlike setNegativeButton, this always shows the button and sets the text as given; it
		// changes no divider.
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(text);
		positiveButton.setBackgroundColor(Color.parseColor("#00F0F0F0"));

		if (listener != null) {
			positiveButton.setOnClickListener(listener);
		}
	}
	
	//set PopupWindow middle button
    public void setNeutralButton(String text, View.OnClickListener listener) {
    	// Also shows leftOfRightButtonDivider, which sits between this button and the positive
    	// button.
    	neutralButton.setVisibility(View.VISIBLE);
    	neutralButton.setText(text);
    	neutralButton.setBackgroundColor(Color.parseColor("#00F0F0F0"));

		if (listener != null) {
			neutralButton.setOnClickListener(listener);
		}
		leftOfRightButtonDivider.setVisibility(View.VISIBLE);
	}
	
	
	//set PopupWindow only an operating button
	public void setSignalButton(String text, View.OnClickListener listener){
		
		// Uses the leftmost negative slot as the only button and hides both dividers. The listener
		// is set even when null, replacing any earlier one; the neutral and positive buttons'
		// visibility is left as it was.
		negativeButton.setVisibility(View.VISIBLE);
		
		negativeButton.setText(text);
		
		negativeButton.setOnClickListener(listener);
		
		negativeButton.setBackgroundColor(Color.parseColor("#00F0F0F0"));	
		
		rightOfLeftButtonDivider.setVisibility(View.GONE);

		leftOfRightButtonDivider.setVisibility(View.GONE);
	}
	
	//Display the PopUp Window 
	public void show() {
		//Before ensure that the current Activity is valid
		if (myCustomDialog != null ) {
			// The owner activity exists only if the constructor got a non-null refActivity. A
			// finishing activity is skipped so that no window is attached to an activity that is
			// going away.
			Activity ownerActivity =  myCustomDialog.getOwnerActivity();
			if(ownerActivity != null && !ownerActivity.isFinishing()){
				myCustomDialog.show();
			        //if the edit text is shown, focus it and bring up the keyboard
			     if(editTextView.getVisibility() == View.VISIBLE)
			     {
			    	 editTextView.requestFocus();
			    	 imm.showSoftInput(editTextView, InputMethodManager.SHOW_FORCED);
			     }
			}	
		}
	    
	}
	
	//close PopUp Window interface
	public void dismiss() {
		// The keyboard is hidden before dismissing, using the field's window token. If the owner
		// activity is missing or finishing, nothing happens and the dialog stays showing.
		if (myCustomDialog != null && myCustomDialog.isShowing()) {
			Activity ownerActivity =  myCustomDialog.getOwnerActivity();
			if(ownerActivity != null && !ownerActivity.isFinishing()){
				imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
				myCustomDialog.dismiss();
			}	
		}

	}
	
	public void setButtonPanelVisibility(int visibility)
	{
		// Both views are looked up by id on each call and always get the same visibility.
		View divider = myCustomDialogView.findViewById(id_title_button_divider);
		View buttonPanel = myCustomDialogView.findViewById(id_button_mode);

		divider.setVisibility(visibility);
		buttonPanel.setVisibility(visibility);
	}
	
	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; the panel starts GONE.
	 */
	public void setCheckPanelVisiblity(int visibility)
	{
		View checkPanelView = myCustomDialogView.findViewById(id_check_panel);
		checkPanelView.setVisibility(visibility);
	}
	
	//Returns the checkbox status
	public boolean getChecked()
	{
	   // Reads the box's current state, which starts as true.
	   CheckBox checkBox = (CheckBox)myCustomDialog.findViewById(id_content_check_view);
	   return checkBox.isChecked();
	}
	
	//Set the checkbox button style
	public void setCheckBoxButton(int resId)
	{
		// resId is a drawable resource id that replaces the box's check mark image.
		CheckBox checkBox = (CheckBox)myCustomDialog.findViewById(id_content_check_view);
		checkBox.setButtonDrawable(resId);
	}
	
	//Set the checkbox text
	public void setCheckMessage(String msg)
	{
		// The label is single-line and ellipsized at the end, so long text is cut with "...".
		TextView checkTextView = (TextView)myCustomDialog.findViewById(id_content_message_view);
		checkTextView.setText(msg);
	}

	
	/**
	 * Sets the title's maximum width to the current window width times ratio; for example, a
	 * window 864 px wide with ratio 0.8 gives 691 px. It reads the window attributes set by the
	 * constructor, so call it after construction.
	 */
	public void setTitleWidthRatio(float ratio) {
		WindowManager.LayoutParams lp = myCustomDialog.getWindow().getAttributes();
		titleView.setMaxWidth((int) (lp.width * ratio));
	}
	
	public void setTitleTextSize(float size){
		// TextView.setTextSize(float) reads the value in sp, the same unit createDialogTitle uses.
		titleView.setTextSize(size);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
    	myCustomDialog.setOnDismissListener(listener);
	}
	
	//dip2px
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Makes the image slot visible whenever touch exists, even if drawable is null, in which case
	 * the slot shows no image but keeps its 45dp minimum height.
	 */
	public void setTouch(Drawable drawable) {
		if(null != touch){
			touch.setVisibility(View.VISIBLE);
			touch.setImageDrawable(drawable);		
		}
	}
	
}
