package com.huawei.anyoffice.sdk.doc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The viewer's WebView: its touches also go to a gesture detector (taps and flings that show and
 * hide the title bar).
 */
public class MyWebView extends WebView {
    private GestureDetector gestureDetector;

    public MyWebView(Context context) {
        super(context);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != gestureDetector) {
            // The detector only watches; its result is ignored and the WebView still handles every
            // touch, so scrolling and zoom keep working.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
