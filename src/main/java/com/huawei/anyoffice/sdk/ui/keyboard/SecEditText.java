package com.huawei.anyoffice.sdk.ui.keyboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class of safe edittext.
 *
 */

public class SecEditText extends LinearLayout{
	/**
	 * Content of safeEditText
	 */
	private EditText safeEditText;

	/**
	 * Paths are relative to the assets folder, since images are loaded through AssetManager rather
	 * than as resources.
	 */
	private static final String leftImagePath = "drawable/anyoffice_loginauth_password.png";

	private static final String rightImagePathOpenEye = "drawable/ic_open_eye.png";

	private static final String rightImagePathCloseEye = "drawable/ic_close_eye.png";

	/**
	 * The default hint is empty; callers change it through setHint.
	 */
	private static final String hint = "";

	private ImageView leftImg;

	private ImageView rightImg;

	private Context mContext;

	private MSafeKeyboardUtil mUtil;

	public SecEditText(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SecEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public SecEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// mUtil is created at the end of init, so this is only safe after construction has
		// finished.
		mUtil.onConfigurationChanged();
	}

	/**
	 * The method to init
	 */
	private void init() {
		LinearLayout.LayoutParams params;
		// The base layout of ImageView
		params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
		this.setLayoutParams(params);

		// The weight given here is replaced with 1 below, so the icon, the text field (8) and the
		// right icon share the row 1:8:1.
		LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 16);

		// The left icon
		leftImg = new ImageView(mContext);
		fParams.leftMargin = SafeViewUtil.getInstance().dp2px(mContext, 10);
		fParams.weight = 1;
		leftImg.setLayoutParams(fParams);
		leftImg.setImageBitmap(getBitmap(leftImagePath));
		// The logo starts hidden and is shown only through setLogoVisible(true).
		leftImg.setVisibility(View.GONE);
		addView(leftImg);

		safeEditText = new EditText(mContext);
		fParams = new LinearLayout.LayoutParams(
				0, SafeViewUtil.getInstance().dp2px(mContext, 45));
		fParams.weight = 8;
		safeEditText.setLayoutParams(fParams);
		safeEditText.setPadding(SafeViewUtil.getInstance().dp2px(mContext, 15),
				0, SafeViewUtil.getInstance().dp2px(mContext, 10), 0);
		// No border, background color white
		safeEditText.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
		safeEditText.setSingleLine(true);
		//Set the default hint
		safeEditText.setHint(hint);
		//Password input box Default InputType
		safeEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		safeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		//can not allow it to select
		safeEditText.setTextIsSelectable(false);
		// Refusing to create or prepare the action mode blocks the copy/paste menu, so the
		// password text cannot be copied out.
		safeEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
		//shut down long-click
		safeEditText.setLongClickable(false);
		addView(safeEditText);

		rightImg = new ImageView(mContext);
		fParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 21);
		fParams.rightMargin = SafeViewUtil.getInstance().dp2px(mContext, 10);
		fParams.weight = 1;
		rightImg.setLayoutParams(fParams);
		rightImg.setImageBitmap(getBitmap(rightImagePathOpenEye));
		rightImg.setOnClickListener(mClickListener);

		addView(rightImg);
		// The keyboard helper is built last so it receives this view with all its children already
		// added.
		mUtil = new MSafeKeyboardUtil(mContext,this);
	}

	/**
	 * Gets a bitmap based on the file path
	 * @param filePath
	 * @return
	 */
	private Bitmap getBitmap(String filePath){
		// Returns null when the asset cannot be opened or decoded; setImageBitmap(null) then shows
		// no image.
		Bitmap bitmap = null;
		InputStream is = null;
		AssetManager am = mContext.getAssets();
		try {
			is = am.open(filePath);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Log.e("SafeEditText", "SAFE_KEYBOARD -> bitmap io exception");
		} finally {
			// The stream is closed on every path; a failure while closing is ignored because the
			// bitmap has already been decoded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
		}

		return bitmap;
	}
	/**
	 * Whether to enable display plaintext password, enable by default.
	 * If not call the method SetPlaintextPwdFunctionEnable interface setting,
	 * the default function
	 * @param isEnable
	 */
	public void setPlaintextPwdFunctionEnable(boolean isEnable){
		// This can only hide the eye icon; passing true leaves the visibility as it is.
		if (!isEnable) {
			rightImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Enable left icon visible
	 * @param isVisible
	 */
	public void setLogoVisible(boolean isVisible) {
		if (isVisible) {
			leftImg.setVisibility(View.VISIBLE);
		} else {
			leftImg.setVisibility(View.GONE);
		}
	}
	/**
	 * Enable right eye icon visible
	 * @param isVisible
	 */
	public void setEyeBottomVisible(boolean isVisible) {
		if(isVisible){
			rightImg.setVisibility(View.VISIBLE);
		} else {
			rightImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Click on the eye icon toggles the password visibility and the icon
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// callback must be set through setCallback before the eye icon is clicked, or this
			// throws NullPointerException. A true return means the password is now shown, so the
			// closed-eye icon is drawn.
			boolean pwdVisible = callback.setPwdVisible();
			if (!pwdVisible) {
				rightImg.setImageBitmap(getBitmap(rightImagePathOpenEye));
			} else {
				rightImg.setImageBitmap(getBitmap(rightImagePathCloseEye));
			}
		}

	};

	private SafeEditCallback callback;

	public void setCallback(SafeEditCallback callback) {
		this.callback = callback;
	}

	/**
	 * The method to set text
	 *
	 * @param pwd
	 */
	public void setText(String pwd) {
		if (null != mUtil) {
			mUtil.setText(pwd);
		}
	}

	/**
	 * The method to get text
	 * @return
	 */
	public String getText() {
		// The password comes from the keyboard helper, not from the EditText, which may not hold
		// the real characters.
		return mUtil.getPassword();
	}

	/**
	 * Put the custom text into a framework display Set the default prompt
	 * text, no prompt message to remove, that is, equivalent to setHint(null)
	 *
	 * @param hintStr
	 */
	public void setHint(CharSequence hintStr) {
		safeEditText.setHint(hintStr);
	}

	/**
	 * The framework displays the text size in the given unit
	 *
	 * @param unit
	 * @param size
	 */
	public void setTextSize(int unit, float size) {
		safeEditText.setTextSize(unit, size);
	}
	/**
	 * The framework displays the text size
	 * @param size
	 */
	public void setTextSize(float size) {
		safeEditText.setTextSize(size);
	}

	public void setEditTextOnClickListener(OnClickListener listener) {
		safeEditText.setOnClickListener(listener);
	}
	/**
	 * If not set the hint hint color, the system will use the inputType prompt
	 * default color to use HintTextColor set, this interface to set the hint color
	 * @param colors
	 */
	public void setHintTextColor(ColorStateList colors) {
		safeEditText.setHintTextColor(colors);
	}

	// set addTextChangedListener
	public void addTextChangedListener(TextWatcher textWatcher) {

		safeEditText.addTextChangedListener(textWatcher);

	}

	public void setBottomY(int y) {
		mUtil.setBottomY(y);
	}

	/**
	 * Use the keyboard for the login view: the done key shows the login text.
	 * The keyboard is built in the constructor, so this takes effect right after construction.
	 * @param isLoginView
	 */
	public void useForLoginView(boolean isLoginView) {
		mUtil.setIsUseForLoginView(isLoginView);
	}

	/**
	 * Set the callback run when the done key is pressed
	 * @param callback
	 */
	public void setDoneButtonCallback(DoneButtionCallback callback) {
		mUtil.setDoneButtonCallback(callback);
	}

	/**
	 * Set the top margin of the text field, in pixels
	 * @param margin
	 */
	public void setTextMarginToTop(int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) safeEditText.getLayoutParams();
		params.topMargin = margin;
		safeEditText.setLayoutParams(params);
	}

	/**
	 * Set the bottom margin of the text field, in pixels
	 * @param margin
	 */
	public void setTextMarginToBottom(int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) safeEditText.getLayoutParams();
		params.bottomMargin = margin;
		safeEditText.setLayoutParams(params);
	}

	interface SafeEditCallback {
		boolean setPwdVisible();

		String getPassword();

		void setText(String password);

		void onConfigurationChanged();
	}

	/**
	 * Listener for the safe keyboard being shown or dismissed
	 */
	public interface SafeKeybordListener {
		void onShow();

		void onDismiss();
	}
}
