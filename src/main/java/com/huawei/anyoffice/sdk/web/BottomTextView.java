/*
 * Draws a horizontal row of equal-size cells, one per text zoom choice, and lets a tap pick one,
 * reporting it to an SDKWebViewCallback. The constructor builds the items from three parallel
 * arrays; onMeasure sizes every cell to the widest and tallest item through
 * calculateItemDimension, and drawing and touch handling reuse those cell sizes from dimens to
 * place text and to map a touch x to an item index. selectedIndex is the current choice, and
 * selectedItems holds what is highlighted: the current choice plus, during a press, the pressed
 * item. Call setSDKWebViewCallback before initWebTextZoom, or the starting zoom is not reported.
 */
package com.huawei.anyoffice.sdk.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.anyoffice.sdk.doc.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of selectable items used to choose the web text zoom
 */
public class BottomTextView extends View {

    /**
     * Text size of each item; the item count comes from this array, and the two arrays below are
     * matched to it by position.
     */
    private int[] arrayOfTextSize = new int[] {19, 22, 27, 30 };

    private String[] arrayOfCharacter = new String[] {"A", "A", "A", "A"};

    /**
     * Zoom reported for each item; index 1 (100) is the starting selection.
     */
    int[] arrayOfTextZoom = new int[]{75, 100, 150, 200};

    private List<ItemObject> items = new ArrayList<ItemObject>();

    private int separatorWidth;

    private int topMargin;

    private int bottomMargin;

    private int leftMargin;

    private int rightMargin;

    /**
     * Cell width at [0] and height at [1], filled in onMeasure and read by drawing and hit tests,
     * so both are zero until the first measure.
     */
    private int[] dimens = new int[2];

    /**
     * Shared text baseline; drawItem only ever raises it, so all characters sit on the largest
     * baseline computed so far.
     */
    private float baseline;

    private Paint paint = new Paint();

    private int selectedIndex = 1;

    /**
     * Highlighted indexes: position 0 is the current choice, and position 1 is the pressed item,
     * present only while a finger is down on another item.
     */
    private List<Integer> selectedItems = new ArrayList<Integer>();

    /**
     * Item under the finger at ACTION_DOWN, or -1 when the touch missed every item or no gesture
     * is active.
     */
    private int selectedDown = -1;

    /**
     * Set once the finger leaves the pressed item, so that the press is dropped and the release is
     * ignored.
     */
    private boolean outOfBounds = false;

    private SDKWebViewCallback callback;

    /**
     * onItemClick fires on a release over a new item; onWebTextSizeInit fires only from
     * initWebTextZoom.
     */
    public static interface SDKWebViewCallback{
        public void onItemClick(ItemObject itemObject);
        public void onWebTextSizeInit(int textZoom);
    }
    public BottomTextView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UIHelper.dp2px(context, 2));
        leftMargin = rightMargin = UIHelper.dp2px(context, 20);
        bottomMargin = topMargin = UIHelper.dp2px(context, 10);
        separatorWidth = UIHelper.dp2px(context, 1);
        // Seeds position 0 of selectedItems, which the touch code relies on.
        selectedItems.add(selectedIndex);
        initItemData();
    }

    /**
     * Initialization item data
     */
    public void initItemData() {
    	Log.i("SDKWebView", "BottomTextView -> initItemData start");
        // If the character or zoom array is shorter, the catch skips that item; calling this again
        // appends a second set, since items is never cleared.
        for (int i = 0; i < arrayOfTextSize.length;
             i++) {
        	try{
	            ItemObject itemObj = new ItemObject();
	            itemObj.setTextSize(arrayOfTextSize[i]);
	            itemObj.setCharacter(arrayOfCharacter[i]);
	            itemObj.setIndex(i);
	            itemObj.setTextZoom(arrayOfTextZoom[i]);
	            items.add(itemObj);
        	}catch(ArrayIndexOutOfBoundsException e){
        	}
        }
        Log.i("SDKWebView", "BottomTextView -> initItemData items size:" + items.size());
    }

    /**
     * Initialize text scaling scale
     */
    public void initWebTextZoom() {
        // Guards the get below; with no callback set, nothing is reported and nothing is kept for
        // later.
        if (selectedIndex != -1 && callback != null
                && items != null && items.size() >= selectedIndex + 1) {
            callback.onWebTextSizeInit(items.get(selectedIndex).getTextZoom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("SDKWebView", "BottomTextView -> onMeasure start");
        calculateItemDimension(dimens);
        // With four items, 60 px cells, a 2 px separator and no padding: 4*60 + 3*2 = 246 px,
        // because separators go only between cells.
        int width = items.size() * dimens[0] + (items.size() - 1)
                * separatorWidth + getPaddingLeft()
                + getPaddingRight();
        int height = dimens[1] + getPaddingTop()
                + getPaddingBottom();
        Log.i("SDKWebView", "BottomTextView -> onMeasure width:" + width + ", " + "height:" + height);
        int widthSpec = MeasureSpec.makeMeasureSpec(
                width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(
                height, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthSpec, heightSpec);
    }

    /**
     * Every cell takes the largest width and height over all items, so items are evenly spaced and
     * an index maps to x by multiplication.
     */
    private void calculateItemDimension(int[] dimens) {
        Log.i("SDKWebView", "BottomTextView -> calculateItemDimension start");
        int maxItemWidth = 0;
        int maxItemHeight = 0;

        for (ItemObject item : items) {
            String character = item.getCharacter();
            int textSize = item.getTextSize();
            Paint.FontMetrics fm = paint
                    .getFontMetrics();
            paint.setTextSize(textSize);
            int textWidth = (int) paint
                    .measureText(character);
            // The constructor's left and right margins are added on both sides of the measured
            // character width.
            int itemWidth = textWidth + leftMargin
                    + rightMargin;
            if (itemWidth > maxItemWidth) {
                maxItemWidth = itemWidth;
            }

            int textHeight = (int) (fm.descent - fm.ascent);
            int itemHeight = textHeight + topMargin
                    + bottomMargin;
            if (itemHeight > maxItemHeight) {
                maxItemHeight = itemHeight;
            }
        }
        Log.i("SDKWebView", "BottomTextView -> calculateItemDimension maxItemWidth:" + maxItemWidth + ", "
                + "maxItemHeight:" + maxItemHeight);
        dimens[0] = maxItemWidth;
        dimens[1] = maxItemHeight;
    }

    /**
     * Draw a single item
     * @param itemData
     * @param canvas
     */
    private void drawItem(ItemObject itemData, Canvas canvas) {
        Rect rect = new Rect(0, 0, dimens[0],
                dimens[1]);
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, itemData.getTextSize(), getResources()
                        .getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);

        float textWidth = paint.measureText(itemData
                .getCharacter());
        Paint.FontMetricsInt fm = paint
                .getFontMetricsInt();
        float textHeight = fm.descent - fm.ascent;
        Log.i("SDKWebView", "BottomTextView -> textWidth:" + textWidth + ", " + "textHeight:" + textHeight);
        // Centers the text box vertically: with a 60 px cell, top -28 and bottom 8, (60 - 8 -
        // 28)/2 + 28 = 40.
        int itemBaseline = (dimens[1] - fm.bottom
                + fm.top)
                / 2 - fm.top;
        if (itemBaseline > baseline) {
            baseline = itemBaseline;
        }

        boolean selected = selectedItems.contains(itemData
                .getIndex());
        int offsetX = rect.centerX();
        // Both the current and the pressed item get the highlight color; all others get the normal
        // color.
        paint.setColor(selected ? 0xFF77D0ED : 0xFF4D4D4D);
        canvas.drawText(itemData.getCharacter(), offsetX, baseline,
                paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("SDKWebView", "BottomTextView -> onDraw start");
        // Items are placed by their stored index, not by loop position, so drawing order does not
        // move them; save and restore keep one translation from adding to the next.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemObject item = items.get(i);
            canvas.save();
            canvas.translate(
                    item.getIndex() * (dimens[0] + separatorWidth), 0);
            drawItem(item, canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            Log.i("SDKWebView", "BottomTextView -> onTouchEvent ACTION_DOWN");
            // the index of the item under the finger, or -1
            int touchedIndex = calculateSelectedIndex(event);
            Log.i("SDKWebView", "BottomTextView -> onTouchEvent selectedIndex:" + touchedIndex);
            selectedDown = touchedIndex;

            // Pressing the current item adds nothing, so the MOVE and UP branches, which check
            // selectedDown != selectedIndex, leave it alone.
            if (selectedDown != -1 && !selectedItems.contains(selectedDown)) {
                selectedItems.add(selectedDown);
                invalidate();
            }
        }
            break;
        case MotionEvent.ACTION_MOVE: {
            if(selectedDown != -1 && !outOfBounds && outOfItemBounds(
                            selectedDown, event)
                            && selectedDown != selectedIndex) {
                // remove(int) drops by position, not by value: from [1, 3] it drops the pressed 3
                // and leaves [1]. The selectedDown != selectedIndex check ensures that position 1
                // exists.
                selectedItems.remove(1);
                invalidate();
                outOfBounds = true;
            }

        }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
        	// A release on a new item reports it, drops the old selection and makes the pressed
        	// item current, so selectedItems holds one entry again; a cancelled gesture only drops
        	// the pressed item.
        	if (MotionEvent.ACTION_UP == (action & MotionEvent.ACTION_MASK)
        	        && !outOfBounds && selectedDown != -1 && selectedDown != selectedIndex) {
        		if (callback != null) {
        			callback.onItemClick(items.get(selectedDown));
        		}
        		// With [1, 3] and a release on item 3, the callback gets item 3, the list becomes
        		// [3] and selectedIndex becomes 3.
        		selectedItems.remove(0);
       			selectedIndex = selectedDown;
            } else if (!outOfBounds && selectedDown != -1 && selectedDown != selectedIndex) {
            	selectedItems.remove(1);
            }
            // Reset so that the next DOWN starts a fresh gesture.
            selectedDown = -1;
            outOfBounds = false;
            invalidate();
        }
            break;
        default:
            break;
        }
        // Returning true for every action keeps the gesture here, so MOVE and UP follow a DOWN.
        return true;
    }

    /**
     * Set the callback for item clicks and text zoom initialization
     * @param callback
     */
    public void setSDKWebViewCallback(SDKWebViewCallback callback){
        this.callback = callback;
    }

    /**
     * Whether the touch point lies outside the given item
     * @param index
     * @param event
     * @return true or false
     */
    private boolean outOfItemBounds(int index, MotionEvent event) {
        // The hit box of item i spans its cell plus the separator to its right; with 60 px cells,
        // 2 px separators and no padding, item 2 covers x 124 to 186.
        Rect bounds = new Rect(index * (dimens[0] + separatorWidth)
                + getPaddingLeft(), getPaddingTop(), index
                * (dimens[0] + separatorWidth) + getPaddingLeft()
                + dimens[0] + separatorWidth, getPaddingTop()
                + dimens[1]);
        int x = (int) event.getX();
        int y = (int) event.getY();
        return !bounds.contains(x, y);
    }

    /**
     * Click bottomtext calculate the position
     * @param event
     * @return
     */
    private int calculateSelectedIndex(MotionEvent event) {
        // When start dragging, record selected index
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect rect = new Rect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight()
                        - getPaddingBottom());

        if (!rect.contains(x, y)) {
            return -1;
        }
        // A touch outside the padded area gives -1; inside it, x = 130 with 62 px per cell gives
        // floor(2.09) = 2.
        return (int) Math.floor((float) (x - getPaddingLeft())
                / (dimens[0] + separatorWidth));
    }

    /**
     * Data class of items displayed in the bottomView
     */
    public static class ItemObject {
        private int textSize;

        private String character;

        private int index;

        /**
         * Value handed to onItemClick receivers and to onWebTextSizeInit; toString leaves it out.
         */
        private int textZoom;

        public int getTextZoom() {
            return textZoom;
        }

        public void setTextZoom(int textZoom) {
            this.textZoom = textZoom;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public String getCharacter() {
            return character;
        }

        public void setCharacter(String character) {
            this.character = character;
        }

        @Override
        public String toString() {
            return "ItemData{" + "textSize:" + textSize + ", character:"
                    + character + ", index:" + index + "}";
        }

    }
}
