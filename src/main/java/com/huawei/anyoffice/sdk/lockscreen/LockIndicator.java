package com.huawei.anyoffice.sdk.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.huawei.anyoffice.sdk.ui.Utils;

/**
 * 手势密码指示控件：用 Canvas 绘制的 3x3 小点阵，显示 LocusPassWordView 画出的路径
 * (a string of point numbers 0..8, for example "0148").
 */
public class LockIndicator extends View {

    /**
     * Size used when the layout gives no exact size (wrap_content), in dp.
     */
    private static final float DEFAULT_SIZE_DP = 40.0F;

    private static final int COLOR_SELECTED = Color.rgb(66, 152, 253);

    private static final int COLOR_IDLE = Color.LTGRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String path = "";

    public LockIndicator(Context context) {
        super(context);
    }

    /**
     * Shows the path; "" clears the preview.
     *
     * @param path the point numbers in drawing order
     */
    public void setPath(String path) {
        // null is kept as "", so onDraw can read path without a check.
        this.path = (null == path) ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an exact size from the layout and caps this default to an at-most
        // size.
        int size = Utils.dip2px(getContext(), DEFAULT_SIZE_DP);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
            resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The grid is the largest centred square; e.g. 120x90 of content gives side 90, cell 30
        // and 15 px free on the left.
        float side = Math.max(0, Math.min(width, height));
        float cell = side / 3;
        float left = getPaddingLeft() + (width - side) / 2;
        float top = getPaddingTop() + (height - side) / 2;
        float radius = cell / 4;

        // the path between the drawn points
        paint.setColor(COLOR_SELECTED);
        paint.setStrokeWidth(radius / 2);
        for (int i = 1; i < path.length(); i++) {
            // Each char must be a digit 0..8; its value is taken as char - '0'.
            int from = path.charAt(i - 1) - '0';
            int to = path.charAt(i) - '0';
            // Point n sits at column n % 3, row n / 3; e.g. 5 is column 2, row 1.
            canvas.drawLine(left + cell * (from % 3 + 0.5f), top + cell * (from / 3 + 0.5f),
                left + cell * (to % 3 + 0.5f), top + cell * (to / 3 + 0.5f), paint);
        }

        // the nine dots, filled in the path colour when in the path
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 9; i++) {
            paint.setColor(path.indexOf((char) ('0' + i)) >= 0 ? COLOR_SELECTED : COLOR_IDLE);
            canvas.drawCircle(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), radius, paint);
        }
    }
}
