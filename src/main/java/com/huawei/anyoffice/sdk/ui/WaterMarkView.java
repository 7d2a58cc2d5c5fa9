/*
 * Builds a grid of tilted text labels showing a user name and the current time, and overlays it on
 * an activity's content view as a watermark. WatermarkConfig holds the look and the activity.
 * addWaterMarkView finds the content view and skips it if a view with the watermark id is already
 * there. Otherwise it calls createWaterMarkView, which stacks getRows() rows from createRowView,
 * each holding getColumns() labels from createColumnView. createWaterMarkView also stores the
 * config in a static field that updateTimestamp reads later to rewrite every label's text.
 */
package com.huawei.anyoffice.sdk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WaterMarkView
{
    /**
     * Set by each createWaterMarkView call and read by updateTimestamp, so any watermark passed
     * there is refreshed with the text of the most recently built config.
     */
    private static WatermarkConfig mWatermarkConfig;

    /**
     * Given to the outer layout so waterMarkExist can tell that a content view already holds an
     * overlay.
     */
    private static final int VIEW_ID_WATERMARK = 538317076;

    public static class WatermarkConfig
    {

        /**
         * Together with rows this gives a default grid of 3 by 4, which is 12 labels.
         */
        private int columns = 3;

        private int rows = 4;

        private Drawable background = new ColorDrawable(Color.TRANSPARENT);

        private String text = "";

        /**
         * Only the field default; the constructor replaces it with a color of alpha 50.
         */
        private int textColor = 0x66999999;

        private int textSize = 16;

        private Typeface typeface = Typeface.DEFAULT;

        private int degrees = 325;// 倾斜角度

        /**
         * 0 means keep the alpha already in textColor, and createColumnView applies any other
         * value as the label's alpha.
         */
        private int alpha = 0;// 透明度

        private Context context = null;

        /**
         * The activity is stored as the context, and addWaterMarkView casts it back to Activity.
         */
        public WatermarkConfig(Activity activity)
        {
            setContext(activity);
            textColor = Color.argb(50, 0xc7, 0xed, 0xcc);
        }

        /**
         * Formats the moment of the call as yyyy-MM-dd HH:mm:ss in the default time zone, so each
         * label built or updated gets a fresh stamp.
         */
        public String getDateString()
        {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
            return dateFormat.format(date.getTime());
        }

        public int getColumns()
        {
            return columns;
        }

        public void setColumns(int columns)
        {
            this.columns = columns;
        }

        public int getRows()
        {
            return rows;
        }

        public void setRows(int rows)
        {
            this.rows = rows;
        }

        public Drawable getBackgrund()
        {
            return background;
        }

        public void setBackgrund(Drawable background)
        {
            this.background = background;
        }

        public String getText()
        {
            // With no text set, falls back to the signed-in user's name once SDK init is complete
            // and user info exists. The name is stored in text, so later calls reuse it, and
            // before login the empty string is returned.
            if ((null == text || text.equals("")) && SDKContext.getInstance().sdkInitComplete()
                    && null != LoginAgent.getInstance().getUserInfo())
            {
                text = LoginAgent.getInstance().getUserInfo().userName;
            }
            return text;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public int getTextColor()
        {
            return textColor;
        }

        public void setTextColor(int textColor)
        {
            this.textColor = textColor;
        }

        public int getTextSize()
        {
            return textSize;
        }

        public void setTextSize(int textSize)
        {
            this.textSize = textSize;
        }

        public int getDegrees()
        {
            return degrees;
        }

        public void setDegrees(int degrees)
        {
            this.degrees = degrees;
        }

        public int getAlpha()
        {
            return alpha;
        }

        public void setAlpha(int alpha)
        {
            Log.e("WaterMarkView", "alpha is " + alpha);
            this.alpha = alpha;
        }

        public Typeface getTypeface()
        {
            // A null set through setTypeface is replaced here by a normal default typeface.
            if (typeface == null)
            {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
            return typeface;
        }

        public void setTypeface(Typeface typeface)
        {
            this.typeface = typeface;
        }

        public Context getContext()
        {
            return context;
        }

        public void setContext(Context context)
        {
            this.context = context;
        }
    }

    public static LinearLayout addWaterMarkView(WatermarkConfig watermarkConfig)
    {
        if (null == watermarkConfig || null == watermarkConfig.context)
        {
            return null;
        }

        Activity activity = (Activity) watermarkConfig.context;
        if(activity instanceof ActivityGroup){
            Log.e("WaterMarkView", "ActivityGroup ignore");
            return null;
        }
        ViewGroup contentView = getContentView(activity);
        // Adds the overlay only when the content view exists and holds no watermark yet, so
        // repeated calls for one activity attach a single overlay, appended after the existing
        // children. Null is returned both when one already exists and when there is no content
        // view.
        if (null != contentView && !waterMarkExist(contentView))
        {
            LinearLayout ll = createWaterMarkView(watermarkConfig);
            contentView.addView(ll);
            Log.e("WaterMarkView", "water mark not exists, create waterMark " + activity.getClass().getName());
            return ll;
        }
        else
        {
            Log.e("WaterMarkView", "water mark exists " + activity.getClass().getName());
            return null;
        }
    }

    public static boolean waterMarkExist(ViewGroup contentView)
    {
        // findViewById searches the whole subtree, so an overlay nested deeper still counts.
        View watermarkView = contentView.findViewById(VIEW_ID_WATERMARK);
        if(null != watermarkView){
            return true;
        }
        return false;
    }

    private static ViewGroup getContentView(Activity activity)
    {
        ViewGroup vg = (ViewGroup) activity.findViewById(android.R.id.content);
        if (vg == null)
        {
            Log.i("WaterMarkView", "content view is null");
            return null;
        }
        return vg;
    }

    /**
     * 某些页面（如文档查看）长期存在，当水印时间需更新时调用
     */
    public static void updateTimestamp(LinearLayout waterMarkView)
    {
        if (null == waterMarkView)
        {
            return;
        }
        // Walks the rows and columns built by createWaterMarkView and gives each RotateTextView
        // the stored config's text and a new timestamp. Other child types are skipped, but each
        // direct child is cast to LinearLayout.
        for (int i = 0; i < waterMarkView.getChildCount(); i++)
        {
            LinearLayout linearLayout = (LinearLayout) waterMarkView.getChildAt(i);
            for (int j = 0; j < linearLayout.getChildCount(); j++)
            {
                View v = linearLayout.getChildAt(j);
                if (v instanceof RotateTextView)
                {
                    RotateTextView rotateTextView = (RotateTextView) v;
                    rotateTextView.setText(mWatermarkConfig.getText() + " " + mWatermarkConfig.getDateString());
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static LinearLayout createWaterMarkView(WatermarkConfig watermarkConfig)
    {
        if (null == watermarkConfig || null == watermarkConfig.getContext())
        {
            return null;
        }

        mWatermarkConfig = watermarkConfig;

        LinearLayout ll = new LinearLayout(watermarkConfig.getContext());
        // Fills the parent so that rows with height 0 and weight 1 split the whole height evenly;
        // with 4 rows each gets a quarter.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llParams.gravity = Gravity.CENTER;
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < watermarkConfig.getRows(); i++)
        {
            ll.addView(createRowView(watermarkConfig));
        }

        ll.setId(VIEW_ID_WATERMARK);

        return ll;
    }

    private static LinearLayout createRowView(WatermarkConfig watermarkConfig)
    {
        LinearLayout llLine = new LinearLayout(watermarkConfig.getContext());
        LinearLayout.LayoutParams llLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        llLineParams.gravity = Gravity.CENTER;
        llLine.setLayoutParams(llLineParams);
        llLine.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < watermarkConfig.getColumns(); i++)
        {
            llLine.addView(createColumnView(watermarkConfig));
        }
        return llLine;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private static RotateTextView createColumnView(WatermarkConfig watermarkConfig)
    {
        RotateTextView tv = new RotateTextView(watermarkConfig.getContext());
        // WRAP_CONTENT width with weight 1 shares the row's leftover width equally, so with 3
        // columns each label gets a third of the free space.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tvParams.gravity = Gravity.CENTER;
        tv.setLayoutParams(tvParams);
        // A null background is replaced in the config for later labels, and this label gets no
        // background call. Otherwise setBackground is used from API 16 on, and the deprecated
        // setBackgroundDrawable before that.
        if (watermarkConfig.getBackgrund() == null)
        {
            watermarkConfig.setBackgrund(new ColorDrawable(Color.TRANSPARENT));
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            tv.setBackground(watermarkConfig.background);
        }
        else
        {
            tv.setBackgroundDrawable(watermarkConfig.background);
        }

        tv.setGravity(Gravity.CENTER);
        tv.setText(watermarkConfig.getText() + " " + watermarkConfig.getDateString());

        int color = watermarkConfig.getTextColor();
        int alpha = watermarkConfig.getAlpha();
        // Example: the default textColor argb(50,0xc7,0xed,0xcc) with alpha 0 keeps alpha 50,
        // while after setAlpha(120) the label is drawn as argb(120,0xc7,0xed,0xcc).
        if (alpha == 0)
        {
            alpha = Color.alpha(color);
        }

        int red = Color.red(color);

        int green = Color.green(color);

        int blue = Color.blue(color);

        tv.setTextColor(Color.argb(alpha, red, green, blue));

        // The one-argument setTextSize takes scaled pixels, so 16 follows the user's font scale.
        tv.setTextSize(watermarkConfig.getTextSize());

        tv.setDegrees(watermarkConfig.getDegrees());

        tv.setTypeface(watermarkConfig.getTypeface());

        return tv;
    }

}
