package com.huawei.anyoffice.sdk.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.keyboard.SecEditText.SafeKeybordListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * This class is SDK special soft keyboard util class The function include: 1. Soft keyboard display and move control 2. Password input and display control.
 */
public class MSafeKeyboardUtil implements SecEditText.SafeEditCallback
{
    /**
     * Log tag
     */
    private static final String TAG = "MSafeKeyboardUtil";

    private Context mContext;

    /**
     * DO NOT CHANGE THE VALUE!!! Record current keyboard state
     */
    private static final int KEY_alphabetView = 0;

    /**
     * DO NOT CHANGE THE VALUE!!! Record current keyboard state
     */
    private static final int KEY_symbolView = 1;

    /**
     * DO NOT CHANGE THE VALUE!!! Record current keyboard state
     */
    private static final int KEY_numView = 2;

    /**
     * Record current keyboard state
     */
    private int mActiveView = 0;

    /**
     * For done button callback function
     */
    private DoneButtionCallback callback = null;

    /**
     * for done btn
     */
    private ArrayList<Button> btnArray = new ArrayList<Button>();

    /**
     * use for login view
     */
    private boolean useForLoginView = false;

    /**
     * Vibrator instance
     */
    private Vibrator mVibrator = null;

    /**
     * @return The callback
     */
    public DoneButtionCallback getCallback()
    {
        return callback;
    }

    /**
     * set Done Button Callback
     * 
     * @param callback DoneButtionCallback
     */
    public void setDoneButtonCallback(DoneButtionCallback callback)
    {
        this.callback = callback;
    }

    /**
     * 英文字母键盘键值
     */
    private String[] abcArray = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z",
            "x", "c", "v", "b", "n", "m" };
    /**
     * Number keys to keep number
     */
    private String[] numArray = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
    /**
     * symbol keys to keep symbol values
     */
    private String[] symbolArray = { "[", "]", "{", "}", "#", "%", "^", "*", "+", "=", "_", "\\", "|", "~", "<", ">", "$", ".", ",", "?",
            "!", "'", "-", "/", ":", ";", "(", ")", "&", "@", "`", "\"" };

    /**
     * Action Key array, the array has a correspondence relationship of the keys
     */
    private String[] actionArray = { "\u2191", "ABC", "123", "#+=", "   ", "\u2190", "done" };

    /**
     * letter
     */
    private LinearLayout alphabetView;

    /**
     * symbol
     */
    private LinearLayout symbolView;

    /**
     * Number
     */
    private LinearLayout numView;

    /**
     * Final input method display View
     */
    private LinearLayout keyboardView;

    /**
     * Get value View in number input
     */
    private Button[] numBtns;

    /**
     * Letter keyboard to get the value of View
     */
    private Button[] alphabetBtns;

    /**
     * Get the value of the View symbol
     */
    private Button[] symbolBtns;

    /**
     * Password input box EditText
     */
    private EditText mPwdEdit;

    /**
     * Safe keyboard window
     */
    private PopupWindow mSafeKeyboardWindow;

    /**
     * Display screen height
     */
    private int screenHeight;

    private View mContentView;

    private int pwdEditInitYPosition;

    private int pwdEditAfterShowYPosition;

    private boolean isFirstShow = true;

    /**
     * Current Capitalization
     */
    private boolean isUppercase;

    /**
     * Real Password String
     */
    private String mPwd = "";

    /**
     * Fake Password String
     */
    private String mFakePwd = "";

    /**
     * Whether the password is shown in plain text
     */
    private boolean isPwdVisible = false;

    /**
     * Number of characters added by each input
     */
    private ArrayList<Integer> pwdInputNum = new ArrayList<Integer>();

    private Handler mHandler = null;

    private boolean firstFocusChange = true;

    private int bottomY;

    private SafeKeybordListener mSafekeybordListener;

    /**
     * class constructor
     * @param context - the context of SecEdittext
     * @param edit -  the edit of SecEdittext
     */
    public MSafeKeyboardUtil(Context context, final View edit)
    {
        // The context is cast to Activity here and in initEdit, so it must be an Activity or
        // construction throws ClassCastException.
        mContext = context;
        // The content view's scroll offset at construction is the baseline that every dismiss and
        // hide scrolls back to.
        mContentView = getContentViewByContext();
        pwdEditInitYPosition = mContentView.getScrollY();
        mHandler = new Handler();

        if (edit instanceof SecEditText)
        {
            // For a SecEditText the real input field is its child at index 1, and this object
            // becomes that widget's callback for password reads, writes and visibility toggles.
            mPwdEdit = (EditText) ((SecEditText) edit).getChildAt(1);
            ((SecEditText) edit).setCallback(this);
        }
        else
        {
            mPwdEdit = (EditText) edit;
        }

        // Obtaining vibrator
        PackageManager pm = context.getPackageManager();
        // Key vibration is used only when the app holds the VIBRATE permission; otherwise
        // mVibrator stays null and the touch listener skips it.
        if (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.VIBRATE", context.getPackageName()))
        {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        else
        {
            mVibrator = null;
        }

        init();
    }

    /**
     * initialize
     */
    private void init()
    {
        initEdit();
        // These listeners replace any the caller set earlier on the same EditText.
        mPwdEdit.setOnKeyListener(mKeyListener);
        mPwdEdit.setOnTouchListener(mTouchListener);
        // cFocusChangeListener is the focus listener in effect; it shows the keyboard after a 10
        // ms delay.
        mPwdEdit.setOnFocusChangeListener(cFocusChangeListener);

        mContentView.scrollTo(0, pwdEditInitYPosition);

        initKeyboard();
    }

    /**
     * initKeyboard
     */
    private void initKeyboard()
    {
        alphabetView = getAbcKeyboard();
        keyboardView = new LinearLayout(mContext);
        keyboardView.addView(alphabetView);

        // initKeyboard may run again, so an existing popup keeps its instance and only gets the
        // new content view.
        if (mSafeKeyboardWindow == null)
        {
            mSafeKeyboardWindow = new PopupWindow(keyboardView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        else
        {
            mSafeKeyboardWindow.setContentView(keyboardView);
        }

        // Set background, otherwise inherent use pop can not return
        ColorDrawable cd = new ColorDrawable(0x000000);
        mSafeKeyboardWindow.setBackgroundDrawable(cd);
        // A non-focusable popup leaves focus and key events with the password field, so the back
        // key still reaches mKeyListener.
        mSafeKeyboardWindow.setFocusable(false);

        mSafeKeyboardWindow.setOnDismissListener(new OnDismissListener()
        {
            public void onDismiss()
            {
                Log.e(TAG, "SAFE_KEYBOARD -> dismiss");
                // Any dismissal, including back-key and outside dismissals, restores the original
                // scroll and re-arms isFirstShow.
                mContentView.scrollTo(0, pwdEditInitYPosition);
                isFirstShow = true;
                if (null != mSafekeybordListener)
                {
                    mSafekeybordListener.onDismiss();
                }
            }
        });
    }

    /**
     * Initialize Edit
     */
    private void initEdit()
    {
        // Keep the system input method hidden, so the password is not typed through it
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // EditText get focus after no display input method
        Method setShowSoftInputOnFocus = null;
        try
        {
            // The method is looked up by reflection, so a platform without it falls through to the
            // empty catch and keeps its default behaviour.
            setShowSoftInputOnFocus = mPwdEdit.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(mPwdEdit, false);
        }
        catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            // Not available on this platform; ignore
        }
    }

    /**
     * Get the letter keyboard
     *
     * @return LinearLayout the letter keyboard
     */
    private LinearLayout getAbcKeyboard()
    {
        // Create a total of four lines
        LinearLayout rootLayout = SafeViewUtil.getInstance().getRootLayout(mContext);
        LinearLayout LLayout_line_1 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout LLayout_line_2 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout LLayout_line_3 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout LLayout_line_4 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        rootLayout.addView(LLayout_line_1);
        rootLayout.addView(LLayout_line_2);
        rootLayout.addView(LLayout_line_3);
        rootLayout.addView(LLayout_line_4);

        // Rows of 10, 9 and 7 letters use all 26 entries of abcArray in order, so the loop bounds
        // must change together with the array.
        alphabetBtns = new Button[abcArray.length];

        // The first row
        for (int i = 0; i < 10; i++)
        {
            alphabetBtns[i] = getValueKey(abcArray[i]);
            LLayout_line_1.addView(alphabetBtns[i]);
        }
        // second line
        for (int i = 10; i < 19; i++)
        {
            alphabetBtns[i] = getValueKey(abcArray[i]);
            LLayout_line_2.addView(alphabetBtns[i]);
        }
        // Third line contains capitalization and backspace key
        LLayout_line_3.addView(getActionKey(0));
        for (int i = 19; i < 26; i++)
        {
            alphabetBtns[i] = getValueKey(abcArray[i]);
            LLayout_line_3.addView(alphabetBtns[i]);
        }
        LLayout_line_3.addView(getActionKey(5));

        // fourth row contains switch, spaces, done buttons
        for (int i = 2; i <= 3; i++)
        {
            LLayout_line_4.addView(getActionKey(i));
        }
        LLayout_line_4.addView(getActionKey(4, 3));
        LLayout_line_4.addView(getActionKey(6));
        return rootLayout;
    }

    /**
     * @param value value of the key
     * @return Key value
     */
    private Button getValueKey(String value)
    {
        return getValueKey(value, 1);
    }

    /**
     * @param value value of the key
     * @param weight weight of the key (1 -> common size; 2 -> double size; 3 -> triple size)
     * @return Key value
     */
    private Button getValueKey(String value, int weight)
    {
        Button button = SafeViewUtil.getInstance().getSafeKeyButton(mContext, value, weight);
        // The tag, not the label, is the value inserted on click, so the shift toggle updates
        // both.
        button.setTag(value);
        button.setAllCaps(false);
        button.setOnClickListener(mNormalListener);
        button.setOnTouchListener(mValueTouchListener);
        return button;
    }

    /**
     * Get Action key
     * 获取功能按键
     *
     * @param index index of the key
     * @return Key value
     */
    private Button getActionKey(int index)
    {
        return getActionKey(index, 1);
    }

    /**
     * @return Key value
     */
    private Button getActionKey(int index, int weight)
    {
        Button button = SafeViewUtil.getInstance().getSafeKeyButton(mContext, actionArray[index], weight);
        // Every done key (index 6) is recorded in btnArray so its label can be switched to the
        // login text later.
        if (index == 6 && useForLoginView)
        {
            button.setText(SDKStrings.getInstance().get_anyoffice_secedittext_login());
            btnArray.add(button);
        }
        else if (index == 6 && !useForLoginView)
        {
            button.setText(SDKStrings.getInstance().get_anyoffice_secedittext_notLogin());
            btnArray.add(button);
        }
        // The action listener reads this Integer tag to pick the action, so value keys must keep
        // String tags.
        button.setTag(index);
        button.setOnClickListener(mActionListener);
        if (index == 5)
        {
            // Only backspace gets a long press, which clears the whole password.
            button.setOnLongClickListener(mLongClickListener);
        }
        return button;
    }

    /**
     * getNumKeyboard
     *
     * @return A numerical keyboard
     */
    private LinearLayout getNumKeyboard()
    {
        // Create a total of four lines
        LinearLayout rootLayout = SafeViewUtil.getInstance().getRootLayout(mContext);
        LinearLayout LLayout_line_1 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout LLayout_line_2 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout LLayout_line_3 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout LLayout_line_4 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        rootLayout.addView(LLayout_line_1);
        rootLayout.addView(LLayout_line_2);
        rootLayout.addView(LLayout_line_3);
        rootLayout.addView(LLayout_line_4);
        numBtns = new Button[10];
        // Digits are reshuffled each time this builds, so the number pad layout changes on every
        // switch to it.
        numArray = getRandom();

        // Add number buttons
        for (int i = 0; i < 3; i++)
        {
            numBtns[i] = getValueKey(numArray[i]);
            LLayout_line_1.addView(numBtns[i]);
        }
        for (int i = 3; i < 6; i++)
        {
            numBtns[i] = getValueKey(numArray[i]);
            LLayout_line_2.addView(numBtns[i]);
        }
        for (int i = 6; i < 9; i++)
        {
            numBtns[i] = getValueKey(numArray[i]);
            LLayout_line_3.addView(numBtns[i]);
        }
        // Add to the last line of letter / symbol / number / backspace / completion button
        LLayout_line_4.addView(getActionKey(1));
        LLayout_line_4.addView(getActionKey(3));
        numBtns[9] = getValueKey(numArray[9], 2);
        LLayout_line_4.addView(numBtns[9]);
        LLayout_line_4.addView(getActionKey(5));
        LLayout_line_4.addView(getActionKey(6));

        return rootLayout;
    }

    /**
     * Get special character keyboard
     * initialize special character keyboards
     *
     * @return LinearLayout the special character
     */
    private LinearLayout getSymbolKeyboard()
    {
        // Create a total of four lines
        LinearLayout rootLayout = SafeViewUtil.getInstance().getRootLayout(mContext);
        LinearLayout LLayout_line_1 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout LLayout_line_2 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout LLayout_line_3 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        LinearLayout LLayout_line_4 = SafeViewUtil.getInstance().getSafeLinearLayout(mContext);
        rootLayout.addView(LLayout_line_1);
        rootLayout.addView(LLayout_line_2);
        rootLayout.addView(LLayout_line_3);
        rootLayout.addView(LLayout_line_4);
        // The array holds exactly the 32 entries of symbolArray: 30 in three rows and two on the
        // last row.
        symbolBtns = new Button[32];

        // rows count
        int line = 0;

        // The first three lines, 10 buttons each
        for (int i = 0; i < 30; i++)
        {
            symbolBtns[i] = getValueKey(symbolArray[i]);

            // The counter steps at i = 0, 10 and 20, so line is 1 for i 0 to 9, 2 for 10 to 19 and
            // 3 for 20 to 29.
            if (i % 10 == 0)
            {
                line++;
            }

            if (line == 1)
            {
                LLayout_line_1.addView(symbolBtns[i]);
            }
            else if (line == 2)
            {
                LLayout_line_2.addView(symbolBtns[i]);
            }
            else if (line == 3)
            {
                LLayout_line_3.addView(symbolBtns[i]);
            }
        }
        // Add to the last line of letter / number / symbols / space / backspace / completion button
        LLayout_line_4.addView(getActionKey(1));
        LLayout_line_4.addView(getActionKey(2));
        symbolBtns[30] = getValueKey(symbolArray[30]);
        LLayout_line_4.addView(symbolBtns[30]);
        LLayout_line_4.addView(getActionKey(4, 2));
        symbolBtns[31] = getValueKey(symbolArray[31]);
        LLayout_line_4.addView(symbolBtns[31]);
        LLayout_line_4.addView(getActionKey(5));
        LLayout_line_4.addView(getActionKey(6, 2));
        return rootLayout;
    }

    /**
     * Shift Key
     * switch caps lower display
     */
    private void toShiftCapitalization()
    {
        if (isUppercase)
        {
            // When capital letters are lowercase
            for (int i = 0; i < alphabetBtns.length; i++)
            {
                String text = alphabetBtns[i].getText().toString().toLowerCase(Locale.US);
                alphabetBtns[i].setText(text);
                alphabetBtns[i].setTag(text);
            }
        }
        else
        {
            // When lowercase letters for capital letters
            for (int i = 0; i < alphabetBtns.length; i++)
            {
                String text = alphabetBtns[i].getText().toString().toUpperCase(Locale.US);
                alphabetBtns[i].setText(text);
                alphabetBtns[i].setTag(text);
            }
        }
        // The flag flips after relabelling, so it always describes the labels now shown.
        isUppercase = !isUppercase;
    }

    /**
     * Switch to the letter keyboard
     */
    private void toAlphabetView()
    {
        if (alphabetView == null)
        {
            Log.e(TAG, "SAFE_KEYBOARD -> toAlphabetView alphabetView is null");
            alphabetView = getAbcKeyboard();
        }

        // A view can have only one parent, so the old child is removed before another is added.
        keyboardView.removeAllViews(); // to avoid repeated added error.
        keyboardView.addView(alphabetView);
        mActiveView = KEY_alphabetView;
    }

    /**
     * Switch to the number keyboard
     */
    private void toNumView()
    {
        // Unlike the other layouts this one is not cached, so each switch builds a freshly
        // shuffled pad.
        numView = getNumKeyboard();
        keyboardView.removeAllViews(); // to avoid repeated added error.
        keyboardView.addView(numView);
        mActiveView = KEY_numView;
    }

    /**
     * special symbol view
     */
    private void toSymbolView()
    {
        if (symbolView == null)
        {
            Log.e(TAG, "SAFE_KEYBOARD -> toSymbolView symbolView is null");
            symbolView = getSymbolKeyboard();
        }

        keyboardView.removeAllViews(); // to avoid repeated added error.
        keyboardView.addView(symbolView);
        mActiveView = KEY_symbolView;
    }

    /**
     * Display keyboard, if keyboard is hidden
     * The keyboard will be displayed, otherwise do nothing.
     */
    private void showKeyBoard()
    {
        // Showing only when hidden keeps repeated focus and touch events from reopening the popup
        // or rescrolling.
        if (!mSafeKeyboardWindow.isShowing())
        {
            mSafeKeyboardWindow.showAtLocation(mPwdEdit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            ensureEditBeShow();

            if (null != mSafekeybordListener)
            {
                // onShow is posted so the listener runs after the popup has been placed.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mSafekeybordListener.onShow();
                    }
                });
            }
        }
    }

    /**
     * Get the current cursor position
     *
     * @param editText EditText
     * @return inter number
     */
    private int getEditTextCursorIndex(EditText editText)
    {
        return editText.getSelectionStart();
    }

    /**
     * Insert character at the current cursor position
     *
     * @param editText EditText
     * @param text  viewText
     */
    private void insertText(EditText editText, CharSequence text)
    {
        editText.getText().insert(getEditTextCursorIndex(editText), text);
        hideSystemKeyBoard(editText);
    }

    /**
     * Delete a character at the current cursor position
     *
     * @param editText EditText
     */
    private void deleteText(EditText editText)
    {
        // The real password always loses exactly one character, matching the one character each
        // insert adds.
        if (!"".equals(mPwd))
        {
            mPwd = mPwd.substring(0, mPwd.length() - 1);
        }

        int size = pwdInputNum.size();

        // If there is no word to delete, then delete all
        if (size == 0)
        {
            if (editText.getText().length() > 0)
            {
                editText.getText().delete(0, editText.getText().length());
            }
            return;
        }
        int delNum = pwdInputNum.get(size - 1);

        if (!"".equals(mFakePwd))
        {
            // The masked string loses as many characters as the last input added, which
            // inputValue always records as 1.
            mFakePwd = mFakePwd.substring(0, mFakePwd.length() - delNum);
        }

        // In plain text mode the field shows the real characters, so one character is removed from
        // it.
        if (isPwdVisible)
        {
            delNum = 1;
        }

        // Remove the bit length string
        pwdInputNum.remove(size - 1);

        if (editText.getText().length() >= delNum)
        {
            // The character that was deleted from the current cursor
            if (getEditTextCursorIndex(editText) >= delNum)
            {
                // Removes the delNum characters just before the cursor; callers first move the
                // cursor to the end of the text.
                editText.getText().delete(getEditTextCursorIndex(editText) - delNum, getEditTextCursorIndex(editText));
            }
            else
            {
                // If not deleted from the current cursor, then delete bit length of the beginning of a character
                editText.getText().delete(0, delNum);
            }
        }
    }

    /**
     * Sequence of numbers
     *
     * @return 生成的随机数组 return string[]
     */
    private String[] getRandom()
    {
        List<Integer> digits = new ArrayList<Integer>();
        String[] randomNum = new String[10];
        Random random = new Random();
        // Fill digits with 0 to 9
        for (int i = 0; i < 10; i++)
        {
            digits.add(i);
        }
        // Take the digits randomly into randomNum, removing each taken one from digits
        for (int i = 0; i < 10; i++)
        {
            // The bound 10 - i equals the current size of digits, so every index is in range and
            // each digit is taken exactly once; e.g. the last pass calls nextInt(1), which is always 0.
            int randomIndex = random.nextInt(10 - i);
            if (digits.size() == 1)
                randomIndex = 0;
            randomNum[i] = digits.get(randomIndex).toString();
            digits.remove(randomIndex);
        }
        return randomNum;
    }

    /**
     * Scroll the content so that the password edit is not covered by the keyboard
     */
    private void ensureEditBeShow()
    {
        // Measured heights are only valid once layout has run, so the scroll is computed in a
        // one-shot pre-draw listener.
        ViewTreeObserver vto = keyboardView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {

            @Override
            public boolean onPreDraw()
            {
                // Removing itself first makes the scroll computation run once per show.
                keyboardView.getViewTreeObserver().removeOnPreDrawListener(this);
                int popHeight = keyboardView.getMeasuredHeight();
                screenHeight = SafeViewUtil.getInstance().getScreenHeight(mContext);
                // The popup sits at the bottom, so its top edge is the screen height minus its
                // height.
                int popY = screenHeight - popHeight;

                int[] location = new int[2];
                mPwdEdit.getLocationOnScreen(location);
                int editY = location[1] + mPwdEdit.getMeasuredHeight();

                if (isFirstShow)
                {
                    isFirstShow = false;
                }

                // A caller-set bottomY takes priority over the field's own bottom when deciding
                // how far to scroll.
                if ((editY > popY) || (bottomY > popY))
                {
                    if (0 != bottomY)
                    {
                        // Example: screen 1920, keyboard 600 gives popY 1320; with bottomY 1400
                        // and start offset 0 the target scroll is 1400 - 1320 + 0 + 10 = 90, a 10
                        // pixel margin above the keyboard.
                        pwdEditAfterShowYPosition = bottomY - popY + pwdEditInitYPosition + 10;
                    }
                    else
                    {
                        pwdEditAfterShowYPosition = editY - popY + pwdEditInitYPosition + 10;
                    }

                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // This loop runs on the main thread and only ends once the content
                            // view reports the target scroll offset.
                            while (mContentView.getScrollY() != pwdEditAfterShowYPosition)
                            {
                                try
                                {
                                    Thread.sleep(10);
                                }
                                catch (InterruptedException e)
                                {
                                    Log.d("SDK", "InterruptedException");
                                }
                                mContentView.scrollTo(0, pwdEditAfterShowYPosition);
                            }
                        }
                    });
                }

                return true;
            }
        });
    }

    /**
     * Get content for the current window view, the scene includes an EditText
     * activity
     * @return View
     */
    private View getContentViewByContext()
    {
        Activity activity = (Activity) mContext;
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    protected void hideKeyBoard()
    {
        if (mSafeKeyboardWindow != null && mSafeKeyboardWindow.isShowing())
        {
            // Scroll is restored before dismiss; the dismiss listener then restores it again and
            // resets isFirstShow.
            mContentView.scrollTo(0, pwdEditInitYPosition);
            mSafeKeyboardWindow.dismiss();
        }
    }

    private void hideSystemKeyBoard(EditText editText)
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // Hide the system keyboard
    }

    private OnClickListener mActionListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tags come from getActionKey and are indices into actionArray.
            int index = (Integer) v.getTag();
            switch (index)
            {
                case 0: // up
                    // The background shows the state after this press: light grey while uppercase
                    // is about to be on, white when it turns off.
                    if (isUppercase)
                    {
                        v.setBackgroundColor(Color.WHITE);
                    }
                    else
                    {
                        v.setBackgroundColor(Color.LTGRAY);
                    }
                    toShiftCapitalization();
                    break;
                case 1: // abc
                    toAlphabetView();
                    break;
                case 2: // 123
                    toNumView();
                    break;
                case 3: // #+=
                    toSymbolView();
                    break;
                case 4: // space
                    // Input always goes to the end of the text because the field shows a mask
                    // rather than editable characters.
                    Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());
                    inputValue(" ");
                    break;
                case 5: // backspace
                    Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());
                    deleteText(mPwdEdit);
                    break;
                case 6: // done
                    // The keyboard is hidden before the callback runs, and the callback runs on a
                    // new background thread, not the main thread.
                    hideKeyBoard();
                    if (null != callback)
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MSafeKeyboardUtil.this.callback.receiveLoginResult();
                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private OnClickListener mNormalListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());
            // Value keys carry the String they type as their tag.
            String value = (String) v.getTag();
            inputValue(value);
        }
    };

    private void inputValue(String value)
    {
        // Every insert adds exactly one entry of 1 to pwdInputNum, keeping its size equal to the
        // number of inserted characters.
        mPwd += value;
        pwdInputNum.add(1);
        // Mask the previous characters and mark the newest one
        StringBuffer buff = new StringBuffer();

        // All earlier characters become small dots and the newest becomes a large dot, e.g. after
        // three inputs the mask is two small dots and one large dot.
        for (int i = 0; i < mFakePwd.length(); i++)
        {
            buff.append('\u2022');
        }
        buff.append('\u25cf');
        mFakePwd = buff.toString();

        // In plain text mode only the new character is inserted; the mask is still kept current
        // for switching back.
        if (isPwdVisible)
        {
            insertText(mPwdEdit, value);
        }
        else
        {
            // Set the cipher text display mode, this will not affect the real password
            mPwdEdit.setText(mFakePwd);
            mPwdEdit.setSelection(mPwdEdit.getText().length()); // Move the cursor to the end
            hideSystemKeyBoard(mPwdEdit);
        }

        // len is captured now so the delayed message masks only characters that existed at this
        // input.
        final int len = mFakePwd.length();
        // After 500 ms, display the newest character as a dot too
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(500, 0);
                    Message msg = new Message();
                    msg.what = len;
                    // The handler runs on the main looper, so the view is touched on the UI thread
                    // even though this thread sleeps.
                    maskHandler.sendMessage(msg);
                }
                catch (InterruptedException e)
                {
                    Log.e("SDK", "InterruptedException");
                }
            }
        }).start();
    }

    private Handler maskHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < mFakePwd.length(); i++)
            {
                // Positions before msg.what become small dots; later positions keep their mark, so
                // a newer input's large dot survives until its own message arrives.
                if (i < msg.what)
                {
                    buff.append('\u2022');
                }
                else
                {
                    buff.append(mFakePwd.charAt(i));
                }
            }
            mFakePwd = buff.toString();

            // In plain text mode the field keeps the real characters; only the mask is updated
            if (isPwdVisible)
            {
                return;
            }
            // Set the cipher text display mode, this will not affect the real password
            mPwdEdit.setText(mFakePwd);
            mPwdEdit.setSelection(mPwdEdit.getText().length()); // Move the cursor to the end
            hideSystemKeyBoard(mPwdEdit);
        }
    };

    private OnKeyListener mKeyListener = new OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Back dismisses the safe keyboard first and consumes the event; with the keyboard
            // hidden it passes through.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
            {
                if (mSafeKeyboardWindow != null && mSafeKeyboardWindow.isShowing())
                {
                    mSafeKeyboardWindow.dismiss();
                    return true;
                }
            }
            return false;
        }
    };

    private OnTouchListener mValueTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Vibration starts on press and is cancelled on release; returning false lets the
            // button still receive its click.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (null != mVibrator)
                {
                    mVibrator.vibrate(300);
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if (null != mVibrator)
                {
                    mVibrator.cancel();
                }
            }

            return false;
        }
    };

    private OnTouchListener mTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Hide the system keyboard and show the safe keyboard
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideSystemKeyBoard(mPwdEdit);
                        showKeyBoard();
                    }
                }, 10);

                // The cursor moved to end
                Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());
                return false;
            }
            return false; // Here must be false, otherwise the keyboard does not show
        }
    };

    private OnLongClickListener mLongClickListener = new OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            // To delete edit content
            if (mPwdEdit.getText().length() > 0)
            {
                mPwd = "";
                mFakePwd = "";
                pwdInputNum.clear();
                mPwdEdit.getText().delete(0, mPwdEdit.getText().length());
            }
            // Returning false means the long press does not consume the event, so a click may
            // still follow.
            return false;
        }
    };

    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            hideSystemKeyBoard(mPwdEdit);
            if (hasFocus)
            {
                showKeyBoard();

                if (firstFocusChange)
                {
                    // Clear the password on first focus
                    mPwdEdit.setText("");
                    mPwd = "";
                    mFakePwd = "";
                    firstFocusChange = false;
                }
            }
            else
            {
                hideKeyBoard();
            }
        }
    };

    private OnFocusChangeListener cFocusChangeListener = new OnFocusChangeListener()
    {
        public void onFocusChange(View view, boolean hasFocus)
        {
            if (hasFocus)
            {
                // Delay 10 milliseconds to show keyboard
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideSystemKeyBoard(mPwdEdit);
                        showKeyBoard();
                        // Only the first focus clears any existing content; later focus changes
                        // keep the typed password.
                        if (firstFocusChange)
                        {
                            // Clear the password on first focus
                            mPwdEdit.setText("");
                            mPwd = "";
                            mFakePwd = "";
                            firstFocusChange = false;
                        }
                    }
                }, 10);
            }
            else
            {
                hideKeyBoard();
            }
        }
    };

    @Override
    public String getPassword()
    {
        // This is the real password; the field itself only holds the mask unless plain text is
        // shown.
        return mPwd;
    }

    @Override
    public void setText(String password)
    {
        // Null and empty both clear, but pwdInputNum is not reset here.
        if (null == password || Objects.equals(password, ""))
        {
            mPwdEdit.setText("");
            mPwd = "";
            mFakePwd = "";
        }
        else
        {
            // Each character goes through the normal insert path, so every one starts its own 500
            // ms masking thread.
            for (int i = 0; i < password.length(); i++)
            {
                String subStr = password.substring(i, i + 1);
                inputValue(subStr);
            }
        }
    }

    @Override
    public boolean setPwdVisible()
    {
        // The flag still holds the old state, so the branch shows the opposite of what is
        // currently displayed.
        if (isPwdVisible)
        {
            mPwdEdit.setText(mFakePwd);
        }
        else
        {
            mPwdEdit.setText(mPwd);
        }
        mPwdEdit.postInvalidate();
        isPwdVisible = !isPwdVisible;

        // set the cursor as the last one
        Selection.setSelection(mPwdEdit.getText(), mPwdEdit.getText().toString().length());

        return isPwdVisible;
    }

    /**
     * monitor screen code resolution changes
     * To adapt to changes in screen orientation
     */
    @Override
    public void onConfigurationChanged()
    {
        // The showing state is read before hideKeyBoard, which would otherwise make it always
        // false.
        boolean shouldShow = false;
        if (mSafeKeyboardWindow != null && mSafeKeyboardWindow.isShowing())
        {
            shouldShow = true;
        }

        // Remove the original keyboard itself
        hideKeyBoard();
        keyboardView.removeAllViews(); // to avoid repeated added error.

        // Get a new keyboard to display to the current interface
        symbolView = getSymbolKeyboard();
        numView = getNumKeyboard();
        alphabetView = getAbcKeyboard();

        // mActiveView decides which rebuilt layout is shown, which is why the view constants
        // must keep their values.
        if (mActiveView == KEY_numView)
        {
            keyboardView.addView(numView);
        }
        else if (mActiveView == KEY_symbolView)
        {
            keyboardView.addView(symbolView);
        }
        else
        {
            // Default view
            keyboardView.addView(alphabetView);
        }

        if (shouldShow)
        {
            // Display new View
            showKeyBoard();
        }
    }

    /**
     * Calculated from the bottom of the corresponding View of Y
     *
     * @param y value
     */
    public void setBottomY(int y)
    {
        // A non-zero value replaces the field's bottom in the scroll calculation of
        // ensureEditBeShow; zero means use the field.
        this.bottomY = y;
    }

    public void setSafekeybordListener(SafeKeybordListener safekeybordListener)
    {
        this.mSafekeybordListener = safekeybordListener;
    }

    public int getKeybordHeight()
    {
        if (null != keyboardView)
        {
            // The measured height is 0 until the keyboard has been laid out at least once.
            return keyboardView.getMeasuredHeight();
        }

        return 0;
    }

    public void setIsUseForLoginView(boolean isLoginView)
    {
        if (isLoginView)
        {
            // The switch only takes effect once a done key exists, and only the first recorded
            // done key is relabelled here.
            if (!btnArray.isEmpty())
            {
                this.useForLoginView = true;
                btnArray.get(0).setText(SDKStrings.getInstance().get_anyoffice_secedittext_login());
                // Updating actionArray makes done keys built later show the login text too.
                actionArray[6] = SDKStrings.getInstance().get_anyoffice_secedittext_login();
            }

        }

    }

}
