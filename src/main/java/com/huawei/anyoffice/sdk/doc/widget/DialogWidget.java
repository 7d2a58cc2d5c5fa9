package com.huawei.anyoffice.sdk.doc.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.huawei.anyoffice.sdk.ui.CustomAlertDialog;

/**
 * The doc viewer's message dialogs (one or two buttons), on the SDK's CustomAlertDialog. One dialog
 * is shown at a time; dismiss() closes it. The dialog is not cancelable, so Back leaves it up.
 */
public class DialogWidget {
    /**
     * Static, so one dialog for the whole process, replaced on each show.
     */
    private static CustomAlertDialog dialog;

    public static void showCustomDialog(Context context, String message, MyDialogListener okListener) {
        showCustomDialog(context, message, okListener, null);
    }

    public static void showCustomDialog(Context context, String message, MyDialogListener okListener,
            MyDialogListener cancelListener) {
        // Any dialog still open is closed first, so two never stack.
        dismiss();
        // A non-Activity context passes null as the activity.
        dialog = new CustomAlertDialog(context, context instanceof Activity ? (Activity) context : null);
        dialog.setMessage(message);
        // With no cancel listener one button is shown; okListener must be non-null in both cases.
        if (null == cancelListener) {
            dialog.setSignalButton(okListener.buttonText, okListener.buttonListener);
        } else {
            dialog.setPositiveButton(okListener.buttonText, okListener.buttonListener);
            dialog.setNegativeButton(cancelListener.buttonText, cancelListener.buttonListener);
        }
        dialog.show();
    }

    public static void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
            // Cleared so a second dismiss() does nothing.
            dialog = null;
        }
    }

    /** A button of the dialog: its text and what a click does. */
    public static class MyDialogListener {
        private String buttonText;
        private View.OnClickListener buttonListener;

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setButtonListener(View.OnClickListener buttonListener) {
            this.buttonListener = buttonListener;
        }
    }
}
