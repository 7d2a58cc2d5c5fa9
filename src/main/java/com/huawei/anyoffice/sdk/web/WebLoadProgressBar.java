package com.huawei.anyoffice.sdk.web;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The thin page-load bar of the web screen and its sub windows: beginLoad starts it at 0, the
 * page's progress moves it forward, endLoad fills it.
 */
public class WebLoadProgressBar extends ProgressBar {

    public WebLoadProgressBar(Context context) {
        super(context);
    }

    public void beginLoad() {
        // Needed because setProgressValue only moves the bar forward.
        setProgress(0);
    }

    /**
     * Moves the bar to the page's progress (0-100); it never goes back during one load.
     */
    public void setProgressValue(int newProgress) {
        // A lower value, such as 30 after 60, is ignored, so the bar never jumps back.
        if (newProgress > getProgress()) {
            setProgress(newProgress);
        }
    }

    public void endLoad() {
        // Fills the bar whatever value the page last reported.
        setProgress(getMax());
    }
}
