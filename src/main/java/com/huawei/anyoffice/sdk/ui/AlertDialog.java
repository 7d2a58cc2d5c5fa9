package com.huawei.anyoffice.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * <p>
 * AlertDialog is a simple dialog box, single button style and double button
 * style can be used.
 * </P>
 * <br>
 * <p>
 * This class provides two kinds of dialog forms, which can be constructed by
 * <code>AlertDialog.Builder</code>.
 * </P>
 * <br>
 * <p>
 * Note : This object can not instantiation
 * </P>
 * <br>
 * <p>
 * For example,we show an dialog box with single button and use custom drawable
 * for touch ui.
 * </P>
 * <br>
 * <blockquote>
 * 
 * <pre>
 * <code>
 *         Drawable drawable = cordova.getActivity().getResources().getDrawable(R.drawable.darkmain); 
 *         Builder builder = new Builder(cordova.getActivity());   
 *         
 *         builder.setTitle("Hello").setMessage("Wellcome to AnyOffice !").setTouch(drawable).show();
 * </code>
 * </pre>
 * 
 * </blockquote> {@link Builder}
 */
public class AlertDialog {
    /**
     * Not meant to be used directly; dialogs are made through Builder.
     */
    protected AlertDialog() {

    }

    /**
     * <p>
     * Builder for <code>CustomAlertDialog</code>. <br>
     * </p>
     */
    public static class Builder {

        /**
         * One dialog per builder; every setter changes it in place, and show() displays it.
         */
        CustomAlertDialog mDialog;
        Context mContext;

        /**
         * <p>
         * Creates <code>CustomAlertDialog</code>. <br>
         * </p>
         * 
         * @param context
         *            must be an <code>Activity</code>
         */
        public Builder(Context context) {
            mContext = context;
            // The cast throws ClassCastException if context is not an Activity.
            mDialog = new CustomAlertDialog(context, (Activity) context);
        }

        /**
         * <p>
         * Set title for <code>CustomAlertDialog</code>. <br>
         * </p>
         * <p>
         * This function requires <code>show()</code> operation, the dialog will
         * be visible.
         * </p>
         * 
         * @param title
         * @return <code>Builder</code>
         * 
         */
        public Builder setTitle(String title) {
            mDialog.setTitle(title);
            return this;
        }

        /**
         * <p>
         * Dimiss the dialog. <br>
         * </p>
         */
        public void dismiss() {
            if (null != mDialog) {
                mDialog.dismiss();
            }
        }

        /**
         * <p>
         * Set message for <code>CustomAlertDialog</code>. A null message hides
         * the message view. <br>
         * </p>
         * <p>
         * This function requires <code>show()</code> operation, the dialog will
         * be visible.
         * </p>
         * 
         * @param message
         * @return <code>Builder</code>
         * 
         */
        public Builder setMessage(String message) {
            // A null message hides the message view instead of setting empty text, so the text
            // already set stays.
            if (null == message) {
                mDialog.setMessageVisibility(View.GONE);
                return this;
            }

            mDialog.setMessage(message);
            return this;
        }

        /**
         * <p>
         * <code>CustomAlertDialog</code> always shows a picture, after the user
         * clicked. This function will set the text.
         * </p>
         * 
         * <p>
         * This function requires <code>show()</code> operation, the dialog will
         * be visible.
         * </p>
         * 
         * @param message
         * @return <code>Builder</code>
         * 
         */
        public Builder setTouchMessage(String message) {
            mDialog.setTouchMessage(message);
            return this;
        }

        public Builder setTouchMessageMove(Animation anim) {
            mDialog.setTouchMessageMove(anim);
            return this;
        }

        /**
         * <p>
         * <code>CustomAlertDialog</code> always shows a picture, after the user
         * clicked. This function will set the new custom picture.
         * </p>
         * 
         * <p>
         * This function requires <code>show()</code> operation, the dialog will
         * be visible.
         * </p>
         * 
         * @param drawable
         * @return <code>Builder</code>
         * 
         */
        public Builder setTouch(Drawable drawable) {
            // A null drawable leaves the current touch picture in place.
            if (null != drawable) {
                mDialog.setTouch(drawable);
                return this;
            }
            return this;
        }

        /**
         * <p>
         * Set listener, the operation will be run, if user chooses the positive
         * button. The dialog is dismissed afterwards.
         * </p>
         * 
         * <p>
         * This function requires <code>show()</code> operation, the dialog will
         * be visible.
         * </p>
         * 
         * @param text
         * @param listener
         * @return <code>Builder</code>
         * 
         */
        public Builder setPositiveButton(String text, final View.OnClickListener listener) {

            // The caller's listener runs first, then the dialog closes. A null listener throws on
            // click, and the dialog then stays open.
            mDialog.setPositiveButton(text, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    mDialog.dismiss();
                }

            });

            return this;
        }

        /**
         * <p>
         * Set listener, the operation will be run, if user chooses the negative
         * button. The dialog is dismissed afterwards.
         * </p>
         * 
         * <p>
         * This function requires <code>show()</code> operation, the dialog will
         * be visible.
         * </p>
         * 
         * @param text
         * @param listener
         * @return <code>Builder</code>
         * 
         */
        public Builder setNegativeButton(String text, final View.OnClickListener listener) {

            mDialog.setNegativeButton(text, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    mDialog.dismiss();
                }

            });

            return this;
        }

        /**
         * <p>
         * whether the dialog could be dissmiss,when user click 'back'.
         * </p>
         * 
         * @param cancel
         * @return <code>Builder</code>
         * 
         */
        public Builder setCancelable(boolean cancel) {
            mDialog.setCancelable(cancel);
            return this;
        }

        /**
         * <p>
         * Add an EditText object to CustomAlertDialog's container. Please
         * reference {@link CustomAlertDialog#container}
         * </p>
         * 
         * @param et
         * @return <code>Builder</code>
         * 
         */
        public Builder appendEditText(EditText et) {
            // Sizes are given in dp and converted to pixels for this context: height 40, bottom
            // margin 20, side margins 10, padding 5.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Utils.dip2px(mContext, 40));
            lp.bottomMargin = Utils.dip2px(mContext, 20);
            lp.leftMargin = Utils.dip2px(mContext, 10);
            lp.rightMargin = Utils.dip2px(mContext, 10);
            et.setLayoutParams(lp);
            int dp5 = Utils.dip2px(mContext, 5);
            et.setPadding(dp5, dp5, dp5, dp5);
            et.setTextColor(Color.rgb(16, 16, 16));
            et.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(mContext)
                    .get_anyoffice_dialog_messsage_text_size());
            // Views are added in call order, so several edit texts stack in the order they were
            // appended.
            mDialog.container.addView(et);
            return this;
        }

        /**
         * 
         * <p>
         * Shows the <code>AlertDialog</code>.
         * </p>
         * 
         * 
         */
        public void show() {
            mDialog.show();
        }
    }
}
