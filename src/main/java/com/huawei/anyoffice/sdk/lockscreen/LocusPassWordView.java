package com.huawei.anyoffice.sdk.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.sandbox.EncryptTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码绘制控件：3x3 的点阵，用 Canvas 绘制。
 * Points are numbered 0..8 row by row; a drawing is the string of its point numbers in drawing
 * order (for example "0148"). That string is the password given to OnCompleteListener and the
 * path returned by selectedPoints() for LockIndicator.
 */
public class LocusPassWordView extends View {

    /**
     * 手势绘制完成回调
     */
    public interface OnCompleteListener {
        /**
         * @param password the drawn points, for example "0148"
         */
        void onComplete(String password);
    }

    private static final int COLOR_NORMAL = Color.rgb(66, 152, 253);

    private static final int COLOR_ERROR = Color.RED;

    private static final int COLOR_IDLE = Color.LTGRAY;

    /**
     * Centres of the nine points, set from the view size in onSizeChanged.
     */
    private final float[] pointX = new float[9];

    private final float[] pointY = new float[9];

    private float radius;

    /**
     * The points of the current (or last) drawing, in drawing order.
     */
    private final List<Integer> selected = new ArrayList<Integer>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnCompleteListener mCompleteListener;

    /**
     * false after disableTouch(): touches are ignored.
     */
    private boolean isTouch = true;

    /**
     * true while the finger draws: a line follows it from the last point.
     */
    private boolean drawing = false;

    /**
     * true while markError shows the drawing in the error colour.
     */
    private boolean error = false;

    private float touchX;

    private float touchY;

    /**
     * true = setup mode (no gesture stored yet).
     */
    private boolean isConfig = false;

    /**
     * Kept as one instance so removeCallbacks can withdraw a clear posted by markError.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearPassword();
        }
    };

    public LocusPassWordView(Context context) {
        super(context);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mCompleteListener = listener;
    }

    /**
     * @param config true for setup mode, false for unlock mode
     */
    public void setIsConfig(boolean config) {
        isConfig = config;
    }

    /**
     * Ignores all further touches on this view.
     */
    public void disableTouch() {
        isTouch = false;
    }

    /**
     * @return the drawn path, the point numbers in drawing order; "" when nothing is drawn
     */
    public String selectedPoints() {
        // Each point 0..8 is one digit, so the string length equals the point count.
        StringBuilder sb = new StringBuilder();
        for (Integer index : selected) {
            sb.append(index.intValue());
        }
        return sb.toString();
    }

    /**
     * @return the number of points in the last drawing
     */
    public int settingPoints() {
        return selected.size();
    }

    /**
     * Shows the drawing in the error colour for the given time, then clears it.
     *
     * @param time milliseconds
     */
    public void markError(long time) {
        // A second markError restarts the delay instead of leaving the earlier clear to fire
        // first.
        removeCallbacks(clearTask);
        error = true;
        invalidate();
        postDelayed(clearTask, time);
    }

    /**
     * Clears the drawing from the view.
     */
    public void clearPassword() {
        // Otherwise a pending clear from markError would wipe a drawing made after it.
        removeCallbacks(clearTask);
        selected.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    /**
     * Stores pwd as the new gesture: its SHA-256 digest as GESTURE/password and GESTURE/isConfigGesture
     * "1". The view then leaves setup mode.
     *
     * @param pwd the drawing, as given to OnCompleteListener
     */
    public void resetPassWord(String pwd) {
        // The drawing itself is not written, only its SHA-256 digest.
        KeySpace.setGroupItemPrivate("GESTURE", "password", EncryptTool.digestSHA256(pwd));
        KeySpace.setGroupItemPrivate("GESTURE", "isConfigGesture", "1");
        isConfig = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        // Same square grid as LockIndicator; e.g. a 300x300 view with no padding gives cell 100,
        // centres at 50, 150 and 250, radius 30.
        float side = Math.max(0, Math.min(width, height));
        float cell = side / 3;
        float left = getPaddingLeft() + (width - side) / 2;
        float top = getPaddingTop() + (height - side) / 2;
        for (int i = 0; i < 9; i++) {
            pointX[i] = left + cell * (i % 3 + 0.5f);
            pointY[i] = top + cell * (i / 3 + 0.5f);
        }
        // Circles span 0.6 of a cell, so they never overlap and a touch hits at most one point.
        radius = cell * 0.3f;
    }

    /**
     * @return the point whose circle contains (x, y), or -1
     */
    private int hitPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - pointX[i];
            float dy = y - pointY[i];
            // Compares squared distances; a touch exactly on the rim counts as a hit.
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouch) {
            // Returning false for ACTION_DOWN means the rest of that gesture is not delivered
            // here.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new drawing replaces the old one, also while an error is still shown.
                clearPassword();
                drawing = true;
                // The touch-down spot can already select the first point.
                selectPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    selectPoint();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    break;
                }
                // A point under the lifting finger still joins the drawing.
                selectPoint();
                drawing = false;
                invalidate();
                // A touch that met no point is not a drawing and is not reported.
                if (!selected.isEmpty() && null != mCompleteListener) {
                    mCompleteListener.onComplete(selectedPoints());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped and never reported.
                clearPassword();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Adds the point under the finger when it is not in the drawing yet.
     */
    private void selectPoint() {
        int index = hitPoint(touchX, touchY);
        // Points are added only where a touch event lands inside a circle; a point crossed between
        // two events is not filled in. A point already drawn is never added twice.
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In error mode the path and the selected circles both use the error colour.
        int color = error ? COLOR_ERROR : COLOR_NORMAL;

        // the path between the selected points, and on to the finger while drawing
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 6);
        paint.setColor(color);
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1);
            int to = selected.get(i);
            canvas.drawLine(pointX[from], pointY[from], pointX[to], pointY[to], paint);
        }
        // The line to the finger is drawn only while drawing and after a first point.
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(pointX[last], pointY[last], touchX, touchY, paint);
        }

        // the nine circles; a selected one gets the path colour and a filled centre
        for (int i = 0; i < 9; i++) {
            boolean isSelected = selected.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 10);
            paint.setColor(isSelected ? color : COLOR_IDLE);
            canvas.drawCircle(pointX[i], pointY[i], radius, paint);
            if (isSelected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(pointX[i], pointY[i], radius / 3, paint);
            }
        }
    }
}
