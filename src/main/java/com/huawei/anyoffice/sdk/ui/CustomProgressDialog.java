package com.huawei.anyoffice.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal loading dialog: a spinner and a message, built in code. show() only works while
 * canShow is true (see setCanShow).
 */
public class CustomProgressDialog extends Dialog
{
    /**
     * Created in the constructor; setMessage changes its text.
     */
    private TextView messageView;

    /**
     * Guard for show(): the dialog is shown only while this is true.
     */
    private boolean canShow = false;

    /**
     * canShow starts false, so a new dialog stays hidden until setCanShow(true).
     */
    public CustomProgressDialog(Context context)
    {
        super(context);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setColor(Color.rgb(240, 240, 240));
        gDrawable.setCornerRadius(Utils.dip2px(context, 6));
        // The window background is replaced by the grey drawable, so the dialog gets rounded
        // corners.
        getWindow().setBackgroundDrawable(gDrawable);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dip2px(context, 15);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                Utils.dip2px(context, 40), Utils.dip2px(context, 40));
        progressBar.setLayoutParams(barParams);
        layout.addView(progressBar);

        messageView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = Utils.dip2px(context, 15);
        messageView.setLayoutParams(textParams);
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(16);
        layout.addView(messageView);

        setContentView(layout);
        // The back key and outside touches cannot close it; the caller must dismiss() it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Creates a loading dialog with the given message; returns null when there is no context.
     *
     * @param context the context (an Activity) that shows the dialog
     * @param msg     the message
     * @return the dialog, not yet shown
     */
    public static CustomProgressDialog getLoadingDialog(Context context, String msg)
    {
        if (null == context)
        {
            // Callers must check for null before setCanShow or show.
            return null;
        }
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setMessage(msg);
        return dialog;
    }

    /**
     * Allow or forbid show()
     *
     * @param canShow true to allow show()
     */
    public void setCanShow(boolean canShow)
    {
        // Only gates later show() calls; setting false does not dismiss a dialog that is already
        // showing.
        this.canShow = canShow;
    }

    /**
     * Set the message shown next to the spinner
     *
     * @param msg the message
     */
    public void setMessage(String msg)
    {
        messageView.setText(msg);
    }

    /**
     * Shows the dialog, only while canShow is true.
     */
    @Override
    public void show()
    {
        // When forbidden, show() returns quietly, without an exception, and isShowing() stays
        // false.
        if (!canShow)
        {
            return;
        }
        super.show();
    }
}
