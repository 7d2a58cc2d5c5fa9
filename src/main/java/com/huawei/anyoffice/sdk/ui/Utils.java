/*
 * Static helpers for the SDK's UI: custom toasts, error-message lookup, bitmaps loaded from
 * assets, dp-to-pixel conversion, URL host parsing and package checks. The image helpers read from
 * the assets path "drawable/" plus a file name, and they log an IOException rather than throw it.
 * showToast builds its view with createToastView and then finds the text view by a fixed id. Sizes
 * in that view go through dip2px. getHostFromUrlWithoutPort builds on getHostFromUrl, and no state
 * is shared beyond the constant id, so the methods need no call order.
 */
package com.huawei.anyoffice.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.CommonErrorCode;
import com.huawei.anyoffice.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public class Utils {
    /**
     * Fixed view id that createToastView gives the toast's TextView so showToast can find it
     * again; it only has to be unique within that one small layout.
     */
    private static final int id_anyoffice_toast = 20010;

    /**
     * Builds a rounded, filled LinearLayout that holds one TextView with white 16sp text; the
     * corner radius and margins are given in dp and converted through dip2px, so they scale with
     * screen density.
     */
    private static View createToastView(Context context) {
        LinearLayout ret = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#CC25313B"));
        int roundRadius = dip2px(context, 6);
        gd.setCornerRadius(roundRadius);
        ret.setBackgroundDrawable(gd);
        ret.setLayoutParams(params);

        TextView textToast = new TextView(context);
        textToast.setId(id_anyoffice_toast);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Only a left margin is set and there is no right margin; showToast appends two spaces to
        // the text it places here.
        textParams.leftMargin = dip2px(context, 10);
        textParams.topMargin = dip2px(context, 5);
        textParams.bottomMargin = dip2px(context, 5);
        textParams.gravity = Gravity.CENTER;
        textToast.setLayoutParams(textParams);
        textToast.setTextColor(Color.parseColor("#FFFFFF"));
        textToast.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ret.addView(textToast);

        return ret;
    }

    /**
     * Null or empty text returns without showing anything; otherwise a fresh view is built for
     * each call and the duration value is passed to Toast unchanged.
     */
    public static void showToast(Context context, String showContent,int duration) {

        if (TextUtils.isEmpty(showContent)) {
            return;
        }

        View view = createToastView(context);
        TextView tv = (TextView)view.findViewById(id_anyoffice_toast);
        tv.setText(showContent + "  ");

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();

    }

    /**
     * Returns null for 0, -3006 and -3007, so callers must accept a null text; every other listed
     * code is looked up under its own value in CommonErrorCode, and unlisted codes share the -17
     * text.
     */
    public static String getErrorDiscription(int errCode) {
        String errStr = null;
        switch (errCode) {
            case -3007:
            case -3006:
            case 0:
                errStr = null;
                break;
            case -1008:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-1008);
                break;
            case -1007:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-1007);
                break;
            case -1002:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-1002);
                break;
            case -105:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-105);
                break;
            case -102:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-102);
                break;
            case -101:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-101);
                break;
            case -100:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-100);
                break;
            case -99:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-99);
                break;
            case -98:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-98);
                break;
            case -97:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-97);
                break;
            case -90:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-90);
                break;
            case -20:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-20);
                break;
            case -17:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-17);
                break;
            case -16:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-16);
                break;
            case -15:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-15);
                break;
            case -10:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-10);
                break;
            case -9:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-9);
                break;
            case -8:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-8);
                break;
            case -7:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-7);
                break;
            case -5:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-5);
                break;
            case -4:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-4);
                break;
            case -3:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-3);
                break;
            case -2:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-2);
                break;
            case -1:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-1);
                break;
            case 20000:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(20000);
                break;
            // The login screens format these three texts: -4302 with the display name, -5003
            // with the bound user and the display name.
            case -1011:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-1011);
                break;
            case -4302:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-4302);
                break;
            case -5003:
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-5003);
                break;
            default:
                // unknown codes fall back to the generic -17 message
                errStr = CommonErrorCode.getInstance().getErrMsgByErrCode(-17);
                break;
        }
        return errStr;

    }

    /**
     * Decodes the asset and sets it on the view; on an IOException the ImageView keeps whatever
     * image it had. The stream is closed before the bitmap is set, so a failing close also leaves
     * the view unchanged.
     */
    public static void setImageViewPhoto(Context context, ImageView imageView,String fileName) {
        try {
            // Assets are read from the "drawable/" folder under assets, not from res/drawable.
            InputStream in = context.getResources().getAssets().open("drawable/" + fileName);
            Bitmap bm = BitmapFactory.decodeStream(in);
            in.close();
            imageView.setImageBitmap(bm);
        } catch (IOException e) {
            Log.e("Utils", "setImageViewPhoto IOException");
        }
    }

    /**
     * If the asset can't be opened, bm stays null and the returned BitmapDrawable wraps a null
     * bitmap, so callers always get a non-null drawable object.
     */
    public static Drawable getDrawable (Context context,String fileName) {
        Bitmap bm = null;
        try {
            InputStream in = context.getResources().getAssets().open("drawable/" + fileName);
            bm = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Log.e("Utils", "getDrawable IOException");
        }
        return new BitmapDrawable(bm);
    }

    public static Drawable getDrawable (Context context,String fileName,int flag) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeStream(context.getResources().getAssets()
                    .open("drawable/" + fileName));
        } catch (IOException e) {
            Log.e("Utils", "getDrawable IOException");
        }
        // A null bitmap, from a failed open or from undecodable data, triggers one retry under a
        // second name, e.g. "logo.png" becomes "logo_init.png"; String.replace changes every
        // ".png" in the name, and a name without ".png" is retried unchanged.
        if (null == bm) {
            try {
                bm = BitmapFactory.decodeStream(context.getResources().getAssets()
                        .open("drawable/" + fileName.replace(".png","_init.png")));
            } catch (IOException e) {
                Log.e("Utils", "getDrawable IOException");
            }
        }
        return new BitmapDrawable(bm);
    }

    /**
     * Tiles the asset in both directions across the view instead of stretching it; on an
     * IOException the view's background is left as it was.
     */
    public static void setViewBackgroundRepeat(Context context,View view,String fileName) {
        try {
            Bitmap backgroundBitmap = BitmapFactory.decodeStream(context.getResources().getAssets()
                    .open("drawable/" + fileName));
            BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);
            view.setBackgroundDrawable(drawable);
        } catch (IOException e) {
            Log.e("Utils", "setViewBackgroundRepeat IOException");
        }
    }

    /**
     * Same load as setViewBackgroundRepeat, but the bitmap is drawn once at the drawable's default
     * gravity rather than tiled.
     */
    public static void setViewBackground(Context context, View view, String fileName) {
        try {
            Bitmap backgroundBitmap = BitmapFactory.decodeStream(context.getResources().getAssets()
                    .open("drawable/" + fileName));
            view.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        } catch (IOException e) {
            Log.e("Utils", "setViewBackground IOException");
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getHostFromUrl(String url) {
        String host = null;
        int index = 0;

        if (null == url) {
            Log.e("Utils", "getHostFromUrl url null");
            return null;
        }

        if (url.startsWith("http://")) {
            host = url.substring(7);
            index = host.indexOf("/");
            if (-1 != index) {
                host = host.substring(0, index);
            }
        }
        else if (url.startsWith("https://")) {
            host = url.substring(8);
            index = host.indexOf("/");
            if (-1 != index) {
                host = host.substring(0, index);
            }
        }
        else {
            // Input without one of the two prefixes is treated as already starting with the host,
            // so "srv:8080/app" gives "srv:8080" and a string with no "/" comes back whole.
            host = url;
            index = host.indexOf("/");
            if (-1 != index) {
                host = host.substring(0, index);
            }
        }

        return host;
    }

    /**
     * Like getHostFromUrl, but also drops a "user@" part and a ":port" suffix, so only the host
     * name or address is left. A bracketed IPv6 address keeps its brackets. Returns null for a
     * null url.
     */
    public static String getHostFromUrlWithoutPort(String url) {
        String host = getHostFromUrl(url);
        if (null == host) {
            return null;
        }

        // lastIndexOf is used so everything up to the final "@" is dropped; for "u@srv:80" this
        // leaves "srv:80".
        int index = host.lastIndexOf("@");
        if (-1 != index) {
            host = host.substring(index + 1);
        }
        index = host.lastIndexOf(":");
        // A colon counts as a port separator only if it comes after the last "]": for "[::1]:8080"
        // the colon is at index 5 and "]" is at 4, so the result is "[::1]"; for "[::1]" the colon
        // is at 2, so nothing is cut. Without brackets lastIndexOf("]") is -1, so any colon cuts.
        if (-1 != index && index > host.lastIndexOf("]")) {
            host = host.substring(0, index);
        }
        return host;
    }

    /**
     * Exact negation of isEmpty; a string made only of spaces counts as not empty in both.
     */
    public static boolean isNotEmpty(String str) {
        return null != str && !str.isEmpty();
    }

    public static boolean isEmpty(String str) {
        return null == str || str.isEmpty();
    }

    /**
     * Whether the asset "drawable/" + fileName exists, the place getDrawable reads from.
     */
    public static boolean isDrawableExist(Context context, String fileName) {
        try {
            // The stream is opened only to test that the asset exists and is closed at once; an
            // IOException from either the open or the close makes the result false.
            InputStream in = context.getResources().getAssets().open("drawable/" + fileName);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An app counts as installed unless the package lookup throws NameNotFoundException.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (null == context) {
            Log.e("Utils", "input context is null return false");
            return false;
        }
        boolean result = true;
        PackageManager pm = context.getPackageManager();
        if (null == pm) {
            Log.e("Utils", "get packagemanage is null");
            return false;
        }
        try {
            // Flag 0 asks for basic package info only; the lookup is used only to see whether it
            // throws, and the returned info is only logged when it is null.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (null == packageInfo) {
                Log.i("Utils", "getPackageInfo error");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("Utils", "getPackageInfo " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Returns the Activity now in the foreground, or null when there is none. The checked
     * exceptions are declared for callers written against a lookup by reflection; the
     * AppActivityManager registry throws none of them.
     */
    public static Activity getGlobleActivity() throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, NoSuchFieldException {
        // The value comes straight from the AppActivityManager singleton, with no extra checks on
        // the returned Activity.
        return com.huawei.anyoffice.sdk.AppActivityManager.getInstance().getTopActivity();
    }

}
