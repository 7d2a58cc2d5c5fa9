package com.huawei.anyoffice.sdk.doc.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.anyoffice.sdk.ui.Utils;

/**
 * Size and image helpers of the doc screens; they hand on to ui.Utils.
 */
public class UIHelper {
    public static int dp2px(Context context, float dpValue) {
        // Both helpers only pass their arguments on to ui.Utils.
        return Utils.dip2px(context, dpValue);
    }

    /** An image from the assets' drawable/ folder. */
    public static Drawable getDrawable(Context context, String fileName) {
        return Utils.getDrawable(context, fileName);
    }
}
