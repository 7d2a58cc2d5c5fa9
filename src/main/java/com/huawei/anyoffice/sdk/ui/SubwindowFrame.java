/*
 * Builds a full-screen subwindow view in code. It stacks a 48dp title bar (back button, title and
 * close button), a URL input row that can take the title bar's place, a thin progress strip and an
 * SDKWebview, plus a hidden overlay and a bottom bar for text size and close. Everything is
 * created in initUI, which each constructor calls after storing the context and the input-view
 * option, because createTitle and the title bar's click handler read that option. The back and
 * close layouts, title, progress bar and webview are public fields; this class gives back and
 * close only pressed-color feedback. The flags bottomTitleBarFlag, isAnimationExecuting and
 * overlayPreserve link showBottomTitleBar with the animated dismissal started from the overlay or
 * the bottom close button.
 */
package com.huawei.anyoffice.sdk.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.web.BottomTextView;
import com.huawei.anyoffice.sdk.web.WebLoadProgressBar;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * UI display frame for subwindow.
 *
 */
public class SubwindowFrame extends RelativeLayout
{
    private static final String TAG = "WebappSubWindow";
    
    /**
     * View id of titleBarContainer; titleBottom, the webview and the overlay all use it in BELOW
     * rules, so each of them starts under the 48dp header.
     */
    private static final int ID_TITLE_BAR = 0x001;
    
    // container holding the title bar and the url input view
    private FrameLayout titleBarContainer;
    
    // title bar for subwindow
    private RelativeLayout titleBar;
    
    /**
     * Set only by the two-argument constructor, before initUI runs; when true, createTitle wraps
     * the title in a rounded box and a click on the title bar swaps in the URL editor.
     */
    private boolean shouldUseInputView = false;
    
    /**
     * Read when the dismiss animation ends: the overlay is hidden only while this is false. Both
     * dismiss paths set it to false before starting, and onAnimationEnd sets it back to false
     * after the check.
     */
    private boolean overlayPreserve = true;

    /**
     * View id of barRight; barLeft is laid out LEFT_OF this id, so the back button and title fill
     * the space up to the close button.
     */
    private static final int ID_TITLE_RIGHT = 0x004;
    
    // webview
    public SDKWebview mWebview;
    
    // bottom title bar for subwindow
    private RelativeLayout bottomTitleBar;
    
    // overlay for subwindow
    private View overlay;
    
    // title bar back
    public LinearLayout backLayout;
    
    // close subwindow
    public LinearLayout closeLayout;
    
    // subwindow title text
    public TextView title;
    
    /**
     * Row holding the URL EditText and its clear button; it shares titleBarContainer with
     * titleBar, and showTitleBar and showInputView each make one of the two visible and hide the
     * other.
     */
    private LinearLayout inputView;
    
    // webview loading info
    private TextView loadingTextView;
    
    //bottom title close
    private LinearLayout bottomClose;
    
    /**
     * Size in the TextView default unit (scaled pixels), used by both the title and the URL
     * EditText.
     */
    private static final int TEXT_SIZE = 18;
    
    // input url shadow color
    private static final int INPUTVIEW_SHADOW = Color.rgb(220, 220, 220);
    
    // loading process bar
    public WebLoadProgressBar progressBar;
    
    /**
     * True from showBottomTitleBar until the dismiss animation ends; overlay touches and the
     * bottom close button start a dismissal only while it is set.
     */
    private boolean bottomTitleBarFlag;
    
    /**
     * Stored before initUI runs because createProgressBar and createTitle build their views from
     * this field rather than from initUI's parameter.
     */
    private Context context;
    
    /**
     * Set while the dismiss AnimatorSet runs; the overlay and bottom close handlers check it so a
     * second dismissal cannot start on top of a running one.
     */
    private boolean isAnimationExecuting;
    
    private EditText inputUrlEditText;
    
    /**
     * Rounded wrapper around the title, created only when shouldUseInputView is true; otherwise it
     * stays null.
     */
    private LinearLayout inputviewLayout;
    
    /**
     * Shared by the back and close press handlers: set once a drag leaves the pressed view, so the
     * remaining move events of that gesture return early without recoloring.
     */
    private boolean outOfBorder = false;
    
    /**
     * Plain frame: shouldUseInputView keeps its default of false, so clicks on the title bar do
     * nothing.
     */
    public SubwindowFrame(Context context)
    {
        super(context);
        this.context = context;
        initUI(context);
    }
    
    /**
     * A frame whose title bar opens the URL editor when shouldUseInputView is true.
     */
    public SubwindowFrame(Context context, boolean shouldUseInputView)
    {
        super(context);
        this.context = context;
        // Must be assigned before initUI, since createTitle and the title bar click listener read
        // it.
        this.shouldUseInputView = shouldUseInputView;
        initUI(context);
    }
    
    /**
     * Shows the bottom bar (text size, close) over the overlay; a touch on the overlay or the
     * bar's close hides it again.
     */
    public void showBottomTitleBar()
    {
        // The dismiss animation leaves the bar shifted down by its own height and fully
        // transparent, so both properties are reset before it is shown again.
        bottomTitleBar.setTranslationY(0F);
        bottomTitleBar.setAlpha(1.0F);
        bottomTitleBar.setVisibility(View.VISIBLE);
        // Shown together with the bar; while visible it takes every touch over the webview area
        // until the bar is dismissed.
        overlay.setVisibility(View.VISIBLE);
        bottomTitleBarFlag = true;
    }
    
    /**
     * Restores the normal header; called when the URL field loses focus and after a non-empty URL
     * is submitted.
     */
    private void showTitleBar()
    {
        titleBar.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.GONE);
    }
    
    private void showInputView()
    {
        titleBar.setVisibility(View.GONE);
        inputUrlEditText.setText(mWebview.getUrl());
        inputUrlEditText.setFocusable(true);
        // Prefilled with the webview's current URL; with select-all-on-focus set before the focus
        // requests, the whole URL is selected so typing replaces it.
        inputUrlEditText.setSelectAllOnFocus(true);
        inputUrlEditText.requestFocus();
        inputUrlEditText.requestFocusFromTouch();
        inputUrlEditText.setFocusableInTouchMode(true);
        inputView.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) inputUrlEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it open, so if the keyboard
        // is already showing this call hides it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Attached to inputView; returning false leaves every touch to the normal handling of the row
     * and its children.
     */
    static class InputOnTouchListener implements View.OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            return false;
        }
    }
    
    /**
     * Pressed-state feedback for backLayout and closeLayout. It always returns false, so the
     * views' own click handling still receives the gesture and only the background color changes.
     */
    private OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int x = (int)event.getX();
            int y = (int)event.getY();
            
            // Masking with ACTION_MASK strips the pointer index bits, so multi-touch events
            // compare equal to the plain action codes.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    outOfBorder = false;
                    // Press highlight; every other branch restores #F7F7F7, the same color
                    // titleBar uses as its background.
                    v.setBackgroundColor(Color.parseColor("#77D0ED"));
                    break;
                case MotionEvent.ACTION_MOVE:
                {
                    // Once the finger has left the view, later moves are ignored until UP, CANCEL
                    // or the next DOWN clears the flag.
                    if (outOfBorder)
                    {
                        return false;
                    }
                    
                    // Coordinates are relative to the view, so leaving it means x or y below 0 or
                    // past its size; for a 90px wide button a drag to x = 95 restores the bar
                    // color and sets outOfBorder.
                    if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())
                    {
                        v.setBackgroundColor(Color.parseColor("#F7F7F7"));
                        outOfBorder = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    v.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    outOfBorder = false;
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };
    
    /**
     * Set on titleBar; returning false lets the bar's click listener, which opens the URL editor,
     * still fire.
     */
    static class TabBarOnTouchListener implements OnTouchListener
    {
        public boolean onTouch(View view, MotionEvent event)
        {
            return false;
        }
    }
    
    /**
     * Builds the whole view tree; each call adds a new set of children. Children are added in this
     * order: titleBarContainer, webview, titleBottom, overlay, bottomTitleBar. RelativeLayout
     * draws later children on top, so the progress strip covers the webview's top edge, the
     * overlay covers the webview and the bottom bar sits above the overlay.
     */
    public void initUI(Context cxt)
    {
        Log.i(TAG, "WebAppsSubActivity -> createView start");
        // The context must be an Activity: the cast on the next line throws ClassCastException
        // otherwise.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)cxt).getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        
        // A 48dp container carrying ID_TITLE_BAR; titleBar and inputView are stacked inside it and
        // swapped by visibility.
        titleBarContainer = new FrameLayout(cxt);
        RelativeLayout.LayoutParams titlebarContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(cxt, 48));
        titleBarContainer.setLayoutParams(titlebarContainerParams);
        titleBarContainer.setId(ID_TITLE_BAR);
        
        // title bar for subwindow
        titleBar = new RelativeLayout(cxt);
        RelativeLayout.LayoutParams titlebarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(cxt, 48));
        titlebarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        titleBar.setBackgroundColor(Color.parseColor("#F7F7F7"));
        titleBar.setLayoutParams(titlebarParams);
        // A tap on the bar that the clickable back and close buttons do not take opens the URL
        // editor when input mode is on.
        titleBar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if (shouldUseInputView)
                {
                    showInputView();
                }
            }
        });
        
        titleBar.setOnTouchListener(new TabBarOnTouchListener());
        
        LinearLayout barRight = new LinearLayout(cxt);
        RelativeLayout.LayoutParams barRightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        barRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        barRightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        barRight.setOrientation(LinearLayout.HORIZONTAL);
        barRight.setGravity(Gravity.CENTER_VERTICAL);
        
        View rightSeparator = new View(cxt);
        LinearLayout.LayoutParams rightSeparatorParams = new LinearLayout.LayoutParams(
                Utils.dip2px(cxt, 1), Utils.dip2px(cxt, 25));
        rightSeparator.setLayoutParams(rightSeparatorParams);
        rightSeparator.setBackgroundColor(Color.parseColor("#CCCCCC"));
        barRight.addView(rightSeparator);
        
        closeLayout = new LinearLayout(cxt);
        LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        closeLayoutParams.gravity = Gravity.CENTER;
        closeLayout.setClickable(true);
        closeLayout.setOnTouchListener(onTouchListener);
        
        ImageView closeIcon = new ImageView(cxt);
        LinearLayout.LayoutParams closeIconParams = new LinearLayout.LayoutParams(Utils.dip2px(cxt, 24),Utils.dip2px(cxt, 24));
        closeIcon.setImageDrawable(Utils.getDrawable(cxt, "ic_webapp_close.png"));
        closeIconParams.gravity = Gravity.CENTER;
        // A 24dp icon with 12dp margins on every side gives a 48dp square press area, matching the
        // bar height.
        closeIconParams.bottomMargin = Utils.dip2px(cxt, 12);
        closeIconParams.topMargin =  Utils.dip2px(cxt, 12);
        closeIconParams.leftMargin = Utils.dip2px(cxt, 12);
        closeIconParams.rightMargin = Utils.dip2px(cxt, 12);
        closeLayout.addView(closeIcon,closeIconParams);
        
        barRight.addView(closeLayout,closeLayoutParams);
        
        titleBar.addView(barRight, barRightParams);
        // The id must be set for barLeft's LEFT_OF rule to find this view when the layout is
        // measured.
        barRight.setId(ID_TITLE_RIGHT);
        
        LinearLayout barLeft = new LinearLayout(cxt);
        RelativeLayout.LayoutParams barLeftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT width bounded by LEFT_OF, so the back button, separator and title share
        // only the space left of the close button.
        barLeftParams.addRule(RelativeLayout.LEFT_OF, ID_TITLE_RIGHT);
        barLeft.setLayoutParams(barLeftParams);
        barLeft.setGravity(Gravity.CENTER_VERTICAL);
        barLeft.setOrientation(LinearLayout.HORIZONTAL);
        
        backLayout = new LinearLayout(cxt);
        LinearLayout.LayoutParams backParams = 
                new LinearLayout.LayoutParams(Utils.dip2px(cxt, 45), LinearLayout.LayoutParams.MATCH_PARENT);
        backParams.gravity = Gravity.CENTER_VERTICAL;
        backLayout.setLayoutParams(backParams);
        backLayout.setClickable(true);
        backLayout.setOnTouchListener(onTouchListener);
        
        ImageView barIcon = new ImageView(cxt);
        final LinearLayout.LayoutParams barIconParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        barIconParam.gravity = Gravity.CENTER;
        barIconParam.bottomMargin = Utils.dip2px(cxt, 12);
        barIconParam.topMargin = Utils.dip2px(cxt, 12);
        barIcon.setLayoutParams(barIconParam);
        Utils.setImageViewPhoto(cxt, barIcon, "back.png");
        backLayout.addView(barIcon);
        barLeft.addView(backLayout);
        
        View menuSeparator = new View(cxt);
        LinearLayout.LayoutParams menuSeparatorParams = new LinearLayout.LayoutParams(
                Utils.dip2px(cxt, 1), Utils.dip2px(cxt, 25));
        menuSeparator.setLayoutParams(menuSeparatorParams);
        menuSeparator.setBackgroundColor(Color.parseColor("#CCCCCC"));
        barLeft.addView(menuSeparator);
        
        Log.i(TAG, "WebAppsSubActivity -> createTitle.");
        // Adds the title after the back button and separator, wrapped or not depending on
        // shouldUseInputView.
        createTitle(barLeft); // create tab title
        titleBar.addView(barLeft);
        
        // inputview displays url
        inputView = createInputView(cxt);
        // Starts hidden so the normal title bar shows first.
        inputView.setVisibility(View.GONE);
        
        titleBarContainer.addView(titleBar);
        titleBarContainer.addView(inputView);
        addView(titleBarContainer);
        
        /**
         * add title/progress bar/webview/overlay
         */
        RelativeLayout titleBottom = new RelativeLayout(cxt);
        // Strip under the header holding a 1dp separator and the 2dp progress bar, both aligned to
        // its top.
        RelativeLayout.LayoutParams titleBottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleBottomParams.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
        titleBottom.setLayoutParams(titleBottomParams);
        // used as split line
        View titleSeparator = new View(cxt);
        RelativeLayout.LayoutParams titleSeparatorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.dip2px(cxt, 1));
        titleSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        titleSeparator.setLayoutParams(titleSeparatorParams);
        titleSeparator.setBackgroundColor(Color.parseColor("#CCCCCC"));
        titleBottom.addView(titleSeparator);// add split line on title
        
        // loading process bar
        try
        {
            // If the reflective setup in createProgressBar throws, the exception is logged, no
            // progress bar is added and the progressBar field stays unassigned.
            titleBottom.addView(createProgressBar());
        }
        catch (NoSuchFieldException e)
        {
            Log.e(TAG, "WebAppsSubActivity " + e.getMessage());
        }
        catch (ClassNotFoundException e)
        {
            Log.e(TAG, "WebAppsSubActivity " + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Log.e(TAG, "WebAppsSubActivity " + e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "WebAppsSubActivity " + e.getMessage());
        }
        
        // webview
        mWebview = new SDKWebview(cxt);
        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webviewParams.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
        mWebview.setLayoutParams(webviewParams);
        addView(mWebview);
        
        /**
         * create overlay
         */
        overlay = new View(cxt);
        // Copies the webview's MATCH_PARENT width and height and the same BELOW rule, so the
        // overlay covers the webview's area under the header.
        RelativeLayout.LayoutParams overlayParam = new RelativeLayout.LayoutParams(
                ((LayoutParams)mWebview.getLayoutParams()).width,
                ((LayoutParams)mWebview.getLayoutParams()).height);
        overlayParam.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
        overlay.setLayoutParams(overlayParam);
        overlay.setVisibility(View.GONE);
        // Returns true for every event, so while the overlay is visible the webview underneath
        // gets no touches; a touch starts the dismissal only if the bar is shown and no dismissal
        // is animating.
        overlay.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i(TAG, "WebAppSubActivity -> overlay onTouch");
                if (bottomTitleBarFlag
                        && isAnimationExecuting == false)
                {
                    overlayPreserve = false;
                    dismissBottomTitleBar();
                }
                return true;
            }
        });
        
        addView(titleBottom);
        addView(overlay);
        
        // add loading information on screen
        loadingTextView = new TextView(cxt);
        loadingTextView.setText(SDKStrings.getInstance().get_anyoffice_webapp_loading_info());
        loadingTextView.setTextColor(Color.BLACK);
        loadingTextView.setTextSize(20);
        RelativeLayout.LayoutParams loadingTextViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingTextView.setLayoutParams(loadingTextViewParams);
        loadingTextView.setGravity(Gravity.CENTER);
        overlayParam.addRule(RelativeLayout.BELOW, ID_TITLE_BAR);
        
        // bottom title bar for text size, close
        bottomTitleBar = new RelativeLayout(cxt);
        RelativeLayout.LayoutParams bottomTitleBarParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(
                        cxt, 48));
        bottomTitleBarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Starts INVISIBLE; showBottomTitleBar makes it visible and the dismiss animation ends by
        // setting it GONE.
        bottomTitleBar.setVisibility(View.INVISIBLE);
        bottomTitleBar.setBackgroundColor(Color.WHITE);
        
        BottomTextView bottomTextView = new BottomTextView(cxt);
        RelativeLayout.LayoutParams bottomTextViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomTextViewParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The chosen size goes to the webview's text zoom.
        bottomTextView.setSDKWebViewCallback(new BottomTextView.SDKWebViewCallback()
        {
            @Override
            public void onItemClick(BottomTextView.ItemObject itemObject)
            {
                mWebview.getSettings().setTextZoom(itemObject.getTextZoom());
            }

            @Override
            public void onWebTextSizeInit(int textZoom)
            {
                mWebview.getSettings().setTextZoom(textZoom);
            }
        });
        bottomTextView.initWebTextZoom();
        bottomTitleBar.addView(bottomTextView,bottomTextViewParam);
        
        bottomClose = new LinearLayout(cxt);
        RelativeLayout.LayoutParams bottomCloseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.gravity = Gravity.CENTER;
        bottomClose.setClickable(true);
        // Same guard as the overlay touch: it acts only while the bar is shown and no dismiss
        // animation is running.
        bottomClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (bottomTitleBarFlag && !isAnimationExecuting)
                {
                    overlayPreserve = false;
                    dismissBottomTitleBar();
                }
            }
        });
        bottomClose.setLayoutParams(bottomCloseParams);
        
        ImageView bottomCloseIcon = new ImageView(cxt);
        LinearLayout.LayoutParams bottomCloseIconParams = new LinearLayout.LayoutParams(Utils.dip2px(cxt, 24),Utils.dip2px(cxt, 24));
        bottomCloseIcon.setImageDrawable(Utils.getDrawable(cxt, "ic_webapp_close.png"));
        bottomCloseIconParams.gravity = Gravity.CENTER;
        bottomCloseIconParams.bottomMargin =  Utils.dip2px(cxt, 12);
        bottomCloseIconParams.topMargin =  Utils.dip2px(cxt, 12);
        bottomCloseIconParams.leftMargin = Utils.dip2px(cxt, 12);
        bottomCloseIconParams.rightMargin = Utils.dip2px(cxt, 12);         
        bottomClose.addView(bottomCloseIcon,bottomCloseIconParams);
        
        bottomTitleBar.addView(bottomClose);
        
        View bottomSeparator = new View(cxt);
        RelativeLayout.LayoutParams bottomSeparatorParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.dip2px(cxt, 1));
        bottomSeparator.setLayoutParams(bottomSeparatorParams);
        bottomSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        bottomSeparator.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // Clickable so touches on the bar are consumed here instead of falling through to the
        // overlay beneath it, which would start a dismissal.
        bottomTitleBar.setClickable(true);
        bottomTitleBar.addView(bottomSeparator, bottomSeparatorParams);
        addView(bottomTitleBar, bottomTitleBarParam);
    }
    
    /**
     * Animates the bottom bar out. When the animation ends it sets the bar GONE, hides the overlay
     * if overlayPreserve is false, and clears the bar-shown and animating flags so
     * showBottomTitleBar can start over.
     */
    private void dismissBottomTitleBar()
    {
        Animator anim = createDismissAnimator(bottomTitleBar);
        anim.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animator)
            {
                isAnimationExecuting = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator)
            {
                bottomTitleBar.setVisibility(View.GONE);
                if (!overlayPreserve)
                {
                    overlay.setVisibility(View.GONE);
                }
                // Reset after the check, so a later dismissal hides the overlay unless
                // overlayPreserve is set to true first.
                overlayPreserve = false;
                bottomTitleBarFlag = false;
                isAnimationExecuting = false;
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {
                isAnimationExecuting = false;
            }
            
        });
        anim.start();
    }
    
    private Animator createDismissAnimator(View target)
    {
        // Target height is read when the animator is built: a 96px high bar slides from 0 to 96px
        // down, below the bottom edge it is aligned to, while alpha falls from 1 to 0. Both run
        // together for 300 ms on a decelerating curve.
        ObjectAnimator translate = ObjectAnimator.ofFloat(target, "translationY", 0F, target.getHeight());
        ObjectAnimator fade = ObjectAnimator.ofFloat(target, "alpha", 1.0F, 0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translate, fade);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // This listener and the one added in dismissBottomTitleBar both toggle isAnimationExecuting.
        // Either one alone keeps the overlay from starting a second dismiss mid-animation.
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {
                isAnimationExecuting = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator)
            {
                isAnimationExecuting = false;
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {
                isAnimationExecuting = false;
            }
        });
        return animatorSet;
    }
    
    /**
     * Builds the URL editor row: a 48dp row holding a 38dp rounded box (20dp side margins, 5dp top
     * and bottom) with the EditText and a 34dp clear button.
     */
    private LinearLayout createInputView(Context context)
    {
        LinearLayout inputView = new LinearLayout(context);
        
        LinearLayout.LayoutParams inputViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, 48));
        inputView.setOrientation(LinearLayout.HORIZONTAL);
        inputView.setGravity(Gravity.CENTER_VERTICAL);
        inputView.setBackgroundColor(Color.parseColor("#F7F7F7"));
        inputView.setLayoutParams(inputViewParams);
        inputView.setOnTouchListener(new InputOnTouchListener());
        
        LinearLayout inputBox = new LinearLayout(context);
        LinearLayout.LayoutParams inputBoxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, 38));
        inputBoxParams.setMargins(Utils.dip2px(context,20), Utils.dip2px(context,5), Utils.dip2px(context,20), Utils.dip2px(context,5));
        inputBox.setOrientation(LinearLayout.HORIZONTAL);
        inputBox.setGravity(Gravity.CENTER_VERTICAL);
        inputBox.setLayoutParams(inputBoxParams);
        
        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setColor(INPUTVIEW_SHADOW);
        gDrawable.setCornerRadius(Utils.dip2px(context, 8));
        // setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            inputBox.setBackground(gDrawable);
        }
        else
        {
            inputBox.setBackgroundDrawable(gDrawable);
        }
        
        inputUrlEditText = new EditText(context);
        // Width 0 with weight 1 gives the field all the width the fixed-size clear button leaves.
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.gravity = Gravity.CENTER;
        inputParams.leftMargin = Utils.dip2px(context,8);
        inputParams.weight = 1;
        
        inputUrlEditText.setPadding(0, Utils.dip2px(context,2), 0, 0);
        inputUrlEditText.setLayoutParams(inputParams);
        inputUrlEditText.setBackgroundColor(INPUTVIEW_SHADOW);
        inputUrlEditText.setTextSize(TEXT_SIZE);
        inputUrlEditText.setSingleLine(true);
        // Shows a Done action on the keyboard; pressing it reaches the editor action listener
        // below.
        inputUrlEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputUrlEditText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus)
            {
                // Leaving the field without submitting returns to the title bar.
                if (!hasFocus)
                {
                    showTitleBar();
                }
            }
        });
        inputUrlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                String url = inputUrlEditText.getText().toString();
                if (!(url.isEmpty()))
                {
                    if (!url.toLowerCase(Locale.US).startsWith("http"))
                    {
                        Log.i(TAG, "WebAppSubActivity http add url.");
                        url = "http://" + url;
                    }
                    mWebview.loadUrl(url);
                    showTitleBar();
                }
                // Returning false lets the default IME handling run as well.
                return false;
            }
        });
        
        LinearLayout closeIconLayout = new LinearLayout(context);
        LinearLayout.LayoutParams closeIconLayoutParams = new LinearLayout.LayoutParams(
                Utils.dip2px(context, 34),
                Utils.dip2px(context, 34));
        closeIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        closeIconLayout.setGravity(Gravity.CENTER_VERTICAL);
        closeIconLayout.setLayoutParams(closeIconLayoutParams);
        // Clears the field on each touch event it receives and returns false, so the event is not
        // consumed.
        closeIconLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                inputUrlEditText.setText("");
                return false;
            }
        });
        
        ImageView closeIcon = new ImageView(context);
        LinearLayout.LayoutParams closeIconParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 24),Utils.dip2px(context, 24));
        closeIcon.setImageDrawable(Utils.getDrawable(context, "ic_webapp_close.png"));
        closeIconParams.bottomMargin =  Utils.dip2px(context, 1);
        closeIconParams.topMargin =  Utils.dip2px(context, 1);
        closeIconParams.leftMargin = 0;
        closeIconParams.rightMargin = Utils.dip2px(context, 12);
        closeIconParams.weight = 0;
        closeIcon.setLayoutParams(closeIconParams);
        
        closeIconLayout.addView(closeIcon);
        
        inputBox.addView(inputUrlEditText);
        inputBox.addView(closeIconLayout);
        inputView.addView(inputBox);
        
        return inputView;
    }
    
    /**
     * Creates the 2dp determinate progress strip and stores it in the public progressBar field;
     * the reflective step can throw, and initUI catches those exceptions.
     */
    private WebLoadProgressBar createProgressBar() throws NoSuchFieldException,
    ClassNotFoundException, IllegalAccessException,
    IllegalArgumentException
    {
        WebLoadProgressBar progressBar = new WebLoadProgressBar(context);
        @SuppressWarnings("rawtypes")
        Class progressBarClass = Class.forName("android.widget.ProgressBar");
        // Clears the platform ProgressBar's private mOnlyIndeterminate flag, which otherwise stops
        // setIndeterminate(false) below from switching to determinate mode. The lookup names
        // ProgressBar itself because getDeclaredField does not search superclasses.
        Field field = progressBarClass.getDeclaredField("mOnlyIndeterminate");
        field.setAccessible(true);
        field.set(progressBar, false);
        
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, 2));
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // With max 100, setProgress(40) fills 40 percent of the strip's width.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
        // The platform progress_horizontal drawable is a layer list, which lets the cast below
        // pick out its background and progress layers by id.
        progressBar.setProgressDrawable(getResources().getDrawable(
                android.R.drawable.progress_horizontal));
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setLayoutParams(progressBarParams);
        
        LayerDrawable progressBarDrawable = (LayerDrawable)progressBar.getProgressDrawable();
        if (null != progressBarDrawable.findDrawableByLayerId(android.R.id.background))
        {
            // The background layer is made fully transparent, so only the filled part is drawn.
            progressBarDrawable.findDrawableByLayerId(android.R.id.background).setAlpha(0);
        }
        ColorDrawable drawable = new ColorDrawable(0xFF58C1E9);
        // ClipDrawable draws a left-anchored slice of the solid color in proportion to its level,
        // which ProgressBar sets from progress over max: progress 50 of 100 gives level 5000 of
        // 10000, half the width.
        progressBarDrawable.setDrawableByLayerId(android.R.id.progress, new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL));
        
        // Assigned only after every step above has succeeded.
        this.progressBar = progressBar;
        
        return progressBar;
    }
    
    /**
     * Creates the single-line title, cut off with an ellipsis at the end; in input mode it is
     * centered inside a rounded 38dp box with its own margins, otherwise it is added to barLeft
     * directly.
     */
    private void createTitle(LinearLayout barLeft)
    {
        title = new TextView(context);
        final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleParams.leftMargin = titleParams.rightMargin = Utils.dip2px(context, 10);
        title.setLayoutParams(titleParams);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(true);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TEXT_SIZE);
        
        // This branch stores its wrapper in the inputviewLayout field.
        if (shouldUseInputView)
        {
            title.setGravity(Gravity.CENTER);
            inputviewLayout = new LinearLayout(context);
            LinearLayout.LayoutParams inputViewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Utils.dip2px(context, 38));
            inputViewLayoutParams.setMargins(Utils.dip2px(context,25), Utils.dip2px(context,10), Utils.dip2px(context,8), Utils.dip2px(context,10));
            inputviewLayout.setOrientation(LinearLayout.VERTICAL);
            inputviewLayout.setGravity(Gravity.CENTER);
            inputviewLayout.setLayoutParams(inputViewLayoutParams);
            
            GradientDrawable gDrawable = new GradientDrawable();
            gDrawable.setColor(INPUTVIEW_SHADOW);
            gDrawable.setCornerRadius(Utils.dip2px(context, 8));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                inputviewLayout.setBackground(gDrawable);
            }
            else
            {
                inputviewLayout.setBackgroundDrawable(gDrawable);
            }
            inputviewLayout.addView(title);
            inputviewLayout.setVisibility(View.VISIBLE);
            barLeft.addView(inputviewLayout);
        }
        else
        {
            barLeft.addView(title);
        }
    }
}
