/*
 * Builds a fixed-height document title bar in code: a left-aligned horizontal row holding a
 * tappable back area with an icon, a thin vertical divider and a single-line title. The static
 * divider color and back icon name are read only while the constructor builds the children, so
 * their setters affect only bars created afterwards. Every touch passes through
 * dispatchTouchEvent. It first feeds a gesture detector that reports an upward fling to the
 * registered OnFlingListener, then lets the children handle the event. The back area and title
 * view are handed out through the find methods so callers can act on them.
 */
package com.huawei.anyoffice.sdk.doc.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.doc.ui.SDKDocViewer;
import com.huawei.anyoffice.sdk.doc.util.UIHelper;

public class SDKDocTitleBar extends RelativeLayout {

    /**
     * 返回按钮区域的宽度
     */
    private final static float WIDTH_BACK_LAYOUT = 45f;
    /**
     * 返回图标的外边距
     */
    private final static float MARGIN_BACK_VIEW = 12f;
    /**
     * 分隔线宽度（实际显示的宽度）
     */
    private final static float DIVIDER_WIDTH = 1f;
    /**
     * 分隔线高度
     */
    private final static float DIVIDER_HEIGHT = 25f;
    /**
     * 分隔线颜色
     */
    private static int dividerColor = Color.parseColor("#CCCCCC");
   
    // 设置分隔线颜色，必须在构造该类之前设置
    public static void setDividerColor (int dividerColor) {
    	SDKDocTitleBar.dividerColor = dividerColor;
    }
    
    /**
     * Resource name passed to UIHelper.getDrawable for the back icon. Like the divider color, it
     * is read once per bar during construction.
     */
    private static String backDrawbleName  = "back.png";
    /* title 左边距 */
    private final static int TITLE_MARGIN_LEFT = 10;
    /**
     * 标题字体颜色
     */
    private final static int TITLE_TEXT_COLOR = 0xff333333;
    
    /**
     * 标题字体尺寸
     */
    private final static float TITLE_TEXT_SIZE = 18.0f;
    
    /**
     * 标题文本的最大宽度 
     */
    private final static float TITLE_TEXT_MAX_WIDTH = 300.0f;
    
    /**
     * 标题栏高度
     */
    private final static float TITLE_BAR_HEIGHT = 48.0f;
    /**
     * 图标大小
     */
    private final static int DIMENSION_BACK_ICON = 24;
    
    /**
     * 返回按钮点中背景颜色
     */
    private final static int BACK_LAYOUT_BACKGROUND_PRESSED = 0xDF77D0ED;
    
    /**
     *  上滑回调
     */
    private OnFlingListener mOnFlingListener;
    
    /**
     * 标识返回按钮的触摸点是否已移出按钮区域
     */
    private boolean touchOutSide = false;
    /**
     * 上滑手势监听
     */
    private GestureDetector mGestureDetector;
   
    
    /**
     * 文档阅读控件的返回布局
     */
    private LinearLayout backLayout;
    /**
     * 文档阅读控件的标题控件
     */
    private TextView titleView;
    
    private Context context;

    public static void setBackDrawbleName(String backDrawbleName) {
    	SDKDocTitleBar.backDrawbleName = backDrawbleName;
    }
    
    public SDKDocTitleBar(Context context) {
        super(context);
        // Assigned first because initChildViews and generateLayoutParams read this field to create
        // views and convert dp values.
        this.context = context;
        initChildViews();
        // Width matches the parent and height is 48 dp, converted to pixels by UIHelper.dp2px.
        setLayoutParams(generateLayoutParams());
        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				// Negative vertical velocity means the finger moved toward the top of the screen,
				// since Android y coordinates grow downward; downward and purely horizontal flings
				// are ignored.
				if(velocityY < 0) {
					if(mOnFlingListener != null) {
						mOnFlingListener.onUpFling();
					}
				}
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});
    }
    
    public void setOnFlingListener(OnFlingListener listener) {
    	this.mOnFlingListener = listener;
    }
    

    private void initChildViews()
    {
        LinearLayout mainLayout = new LinearLayout(context);
        
    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    	mainLayout.setOrientation(LinearLayout.HORIZONTAL);
    	mainLayout.setGravity(Gravity.CENTER_VERTICAL);
    	
    	// 返回按钮
    	backLayout = new LinearLayout(context);
    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(UIHelper.dp2px(context, WIDTH_BACK_LAYOUT), ViewGroup.LayoutParams.MATCH_PARENT);
    	llp.gravity = Gravity.CENTER_VERTICAL;
    	backLayout.setClickable(true);
    	backLayout.setGravity(Gravity.CENTER);
    	// The listener only recolors the back area to show a pressed state and always returns
    	// false, so the clickable layout still receives the event and its own click handling runs.
    	backLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				int action = event.getAction();
				switch(action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Release or cancel restores the normal title background and clears the flag
					// for the next press.
					backLayout.setBackgroundColor(SDKDocViewer.titleBackgroundColor);
					touchOutSide = false;
					break;
				case MotionEvent.ACTION_DOWN:
					touchOutSide = false;
					backLayout.setBackgroundColor(BACK_LAYOUT_BACKGROUND_PRESSED);
					break;
				case MotionEvent.ACTION_MOVE:
					// Once the finger has left the area the bounds check is skipped, so the
					// background is not reset on every later move; moving back inside does not
					// restore the pressed color.
					if(touchOutSide) {
						break;
					}
					int x = (int) event.getX();
					int y = (int) event.getY();
					// Coordinates are relative to the back area, so anything below zero or beyond
					// its width or height means the touch left it; e.g. with a width of 90 px, x =
					// 95 counts as outside.
					if(x > view.getWidth() || x < 0 || y < 0 || y > view.getHeight()) {
						backLayout.setBackgroundColor(SDKDocViewer.titleBackgroundColor);
						touchOutSide = true;
					}
					break;
				}
				return false;
			}
		});

    	ImageView backView = new ImageView(context);
    	LinearLayout.LayoutParams backllp = new LinearLayout.LayoutParams(UIHelper.dp2px(context, DIMENSION_BACK_ICON), UIHelper.dp2px(context, DIMENSION_BACK_ICON));
    	// 12 dp above and below the 24 dp icon adds up to 48 dp, the bar's own height.
    	backllp.topMargin = backllp.bottomMargin = UIHelper.dp2px(context, MARGIN_BACK_VIEW);
    	backllp.gravity = Gravity.CENTER;
    	backView.setImageDrawable(UIHelper.getDrawable(context, backDrawbleName));
    	backLayout.addView(backView, backllp);
        mainLayout.addView(backLayout, 0, llp);
        
        View divideView = new View(context);
        divideView.setBackgroundColor(dividerColor);
        // 1 dp wide and 25 dp tall, centred vertically by the row's gravity, separating the back
        // area from the title.
        mainLayout.addView(divideView, 1, new LinearLayout.LayoutParams(UIHelper.dp2px(context, DIVIDER_WIDTH), UIHelper.dp2px(context, DIVIDER_HEIGHT)));
        
        // 文档标题
        titleView = new TextView(context);
        LinearLayout.LayoutParams titlellp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlellp.gravity = Gravity.CENTER_VERTICAL;
        titlellp.leftMargin = titlellp.rightMargin = UIHelper.dp2px(context, TITLE_MARGIN_LEFT);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setTextColor(TITLE_TEXT_COLOR);
        titleView.setTextSize(TITLE_TEXT_SIZE);
        // The title fills the rest of the row, but this caps it at 300 dp; longer text stays on
        // one line and is cut with an ellipsis at the end.
        titleView.setMaxWidth(UIHelper.dp2px(context, TITLE_TEXT_MAX_WIDTH));
        mainLayout.addView(titleView, 2, titlellp);
        this.addView(mainLayout, rlp);
    }
    
    
    private LinearLayout.LayoutParams generateLayoutParams()
    {
    	return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dp2px(context, TITLE_BAR_HEIGHT));
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// The detector sees every event before the children do, so a fling is recognised even when
    	// it starts on the back area. Returning true keeps this bar receiving the rest of the
    	// gesture whatever the children consumed.
    	mGestureDetector.onTouchEvent(ev);
    	super.dispatchTouchEvent(ev);
    	return true;
    }
    
    public View findBackLayout() {
        return this.backLayout;
    }
    
    public TextView findTitleView() {
        return this.titleView;
    }

    
    /**
     * 上滑动回调
     */
    public interface OnFlingListener {
    	/**
    	 * 内部手势识别器上滑后回调
    	 */
    	void onUpFling();
    }
}
