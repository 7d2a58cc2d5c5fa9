/*
 * Builds the relogin screen in code, registers it as a lock screen and waits for the user to
 * confirm a login password. A non-empty password starts verifyPassword, which shows a
 * non-cancelable spinner and runs a blocking gateway login on a worker thread. The result comes
 * back to onVerifyResult on the UI thread. Success writes fresh lock timestamps to the GESTURE
 * group and finishes. Other results only show a dialog, except an account lock, which can close
 * every tracked activity. The fields passwordEditTextSec, confirmButton and progressDialog are
 * shared between these steps and are only set by createView and verifyPassword.
 */
package com.huawei.anyoffice.sdk.lockscreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.login.LoginParam.AutoLoginType;
import com.huawei.anyoffice.sdk.res.SdkResourceHelper;
import com.huawei.anyoffice.sdk.ui.AlertDialog.Builder;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;
import com.huawei.anyoffice.sdk.ui.keyboard.SecEditText;

/**
 * 超时重新登录界面：锁屏策略为 "2" 时，空闲超时后要求重新输入登录密码。
 * The password is checked against the gateway in the background, as on the forget-gesture screen
 * of GesturePasswordActivity. It is a plain Activity, not an SDKBaseActivity, so the idle lock of
 * SDKBaseActivity does not open it again over itself.
 */
public class TimeOutReLoginActivity extends Activity {

    private static final String TAG = "GestureManager";

    /**
     * 登录密码输入框
     */
    private SecEditText passwordEditTextSec;

    /**
     * 确认按钮
     */
    private Button confirmButton;

    /**
     * 校验进度框
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "TimeOutReLoginActivity OnCreate.");
        // Registered as a lock screen, so onTerminate also closes it.
        AgentApplication.getInstance().addExtraActivity(this);
        // createView assigns passwordEditTextSec and confirmButton, so it must run before the
        // lines below use them, or they would still be null.
        setContentView(createView());

        passwordEditTextSec.setTextMarginToTop(0);
        passwordEditTextSec.setTextMarginToBottom(0);
        confirmButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String password = passwordEditTextSec.getText();
                // Only null or "" is refused here; a password of spaces still goes to the gateway.
                if (null == password || "".equals(password)) {
                    showMessage(SDKStrings.getInstance().get_anyoffice_gesture_password_not_be_empty(), null);
                } else {
                    verifyPassword(password);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not leave the screen: only a verified login password unlocks the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A verification may still be running when the screen is destroyed, so a spinner that is
        // still showing is dismissed first instead of staying attached to a window that is going
        // away.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // This pairs with addExtraActivity in onCreate, so a destroyed screen no longer counts in
        // AgentApplication.isForeground or gets finished by onTerminate.
        AgentApplication.getInstance().removeExtraActivity(this);
    }

    /**
     * Checks the typed login password with a background login of the current user on a worker
     * thread (the call blocks), then handles the result on the UI thread.
     */
    private void verifyPassword(final String password) {
        // Each confirm creates a new dialog. Because it cannot be cancelled, it covers the button
        // until onVerifyResult dismisses it, so one check runs at a time.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(SDKStrings.getInstance().get_anyoffice_gesture_waiting_for_verify());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        new Thread() {
            public void run() {
                // If the native side has no stored login parameters, a fresh LoginParam is used
                // instead, so the code below never works on null.
                LoginParam loginParam = LoginAgent.getInstance().nativeGetLoginParam();
                if (null == loginParam) {
                    loginParam = new LoginParam();
                }
                // The current user info is reused with only the typed password replaced.
                LoginParam.UserInfo userInfo = LoginAgent.getInstance().getUserInfo();
                // The user info is chosen in this order: the agent's current user, then the one
                // inside loginParam, then a new empty UserInfo. Only the password is overwritten
                // in it.
                if (null == userInfo) {
                    userInfo = (null != loginParam.getUserInfo()) ? loginParam.getUserInfo()
                            : loginParam.new UserInfo();
                }
                userInfo.password = password;
                loginParam.setUserInfo(userInfo);
                // The login runs in the background and leaves auto login enabled, so the session
                // just re-proves the password without showing a login screen.
                loginParam.setLoginBackground(true);
                loginParam.setAutoLoginType(AutoLoginType.auto_login_enable);

                // doGatewayAuthenticationSync blocks until the gateway answers, which is why this
                // runs on a worker thread rather than the UI thread.
                final int result = LoginAgent.getInstance().doGatewayAuthenticationSync(
                        TimeOutReLoginActivity.this, loginParam);
                // onVerifyResult dismisses the dialog, writes settings and shows dialogs, so it is
                // posted back to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onVerifyResult(result);
                    }
                });
            }
        }.start();
    }

    /**
     * 0 unlocks; -5 wrong password; -16 account locked: auto login is turned off and the app
     * closed; any other code is shown as a network error.
     */
    private void onVerifyResult(int result) {
        Log.i(TAG, "TimeOutReLoginActivity verify result " + result);
        // The spinner goes away before any branch, so every result leaves the screen usable or
        // shows a message over it.
        progressDialog.dismiss();
        if (0 == result) {
            // A single timestamp is taken and stored as both lockstart and unlocktime, so the two
            // values are exactly equal. hasAppOpenLockActivity is reset to "0" before the screen
            // closes.
            String now = String.valueOf(System.currentTimeMillis());
            KeySpace.setGroupItemPrivate("GESTURE", "lockstart", now);
            KeySpace.setGroupItemPrivate("GESTURE", "unlocktime", now);
            KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "0");
            finish();
        } else if (-5 == result) {
            showMessage(SDKStrings.getInstance().get_anyoffice_gesture_input_error_without_timecount(), null);
        } else if (-16 == result) {
            showMessage(SDKStrings.getInstance().get_anyoffice_gesture_click_forget_to_relogin(),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 设置为不可以自动登录
                        KeySpace.setGroupItemPrivate("GESTURELOGIN", "autologin", "0");
                        // onTerminate finishes every activity in both AgentApplication lists,
                        // including this screen, which is in the extra list.
                        AgentApplication.getInstance().onTerminate();
                    }
                });
        } else {
            showMessage(SDKStrings.getInstance().get_anyoffice_gesture_network_error(), null);
        }
    }

    /**
     * Shows a message with an OK button, which runs onOk (when given) and closes the dialog.
     */
    private void showMessage(String message, final OnClickListener onOk) {
        Builder builder = new Builder(this);
        builder.setMessage(message);
        builder.show();
        builder.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(),
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the -16 branch passes a callback; for every other message onOk is null
                    // and the button does nothing more here.
                    if (null != onOk) {
                        onOk.onClick(v);
                    }
                }
            });
    }

    /**
     * 界面布局：标题栏、提示、登录密码输入框、确认按钮
     */
    private View createView() {
        LinearLayout root = new LinearLayout(this);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.parseColor("#eeeeee"));

        // 标题栏
        TextView barTitle = new TextView(this);
        barTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dip2px(this, 48.0F)));
        barTitle.setBackgroundColor(Color.parseColor("#F7F7F7"));
        barTitle.setGravity(Gravity.CENTER_VERTICAL);
        barTitle.setPadding(Utils.dip2px(this, 10), 0, 0, 0);
        barTitle.setText(SDKStrings.getInstance().get_anyoffice_secedittext_title());
        barTitle.setTextSize(15.0F);
        barTitle.setTextColor(Color.BLACK);
        root.addView(barTitle);

        LinearLayout content = new LinearLayout(this);
        // The content column is fixed at 270dp wide and centred by the root's CENTER_HORIZONTAL
        // gravity. Its children use MATCH_PARENT, so they take that width.
        content.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(this, 270.0F),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, Utils.dip2px(this, 15.0F), 0, 0);
        root.addView(content);

        TextView prompt = new TextView(this);
        prompt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        prompt.setGravity(Gravity.CENTER);
        prompt.setTextSize(15.0F);
        prompt.setText(SDKStrings.getInstance().get_anyoffice_gesture_please_input_loginpassword());
        prompt.setTextColor(Color.BLACK);
        content.addView(prompt);

        LinearLayout layoutPassword = new LinearLayout(this);
        LinearLayout.LayoutParams layoutPasswordParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 45.0F));
        layoutPasswordParams.topMargin = Utils.dip2px(this, 15);
        layoutPasswordParams.bottomMargin = Utils.dip2px(this, 15);
        layoutPassword.setLayoutParams(layoutPasswordParams);
        layoutPassword.setBackgroundColor(Color.WHITE);
        layoutPassword.setGravity(Gravity.CENTER_VERTICAL);
        // The password row is padded 4dp on the left, top and bottom but not on the right, so the
        // edit text reaches the row's right edge.
        layoutPassword.setPadding(Utils.dip2px(this, 4.0F), Utils.dip2px(this, 4.0F), 0,
            Utils.dip2px(this, 4.0F));
        content.addView(layoutPassword);

        passwordEditTextSec = new SecEditText(this);
        LinearLayout.LayoutParams secEditTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secEditTextParams.gravity = Gravity.CENTER_VERTICAL;
        passwordEditTextSec.setLayoutParams(secEditTextParams);
        passwordEditTextSec.setBackgroundColor(Color.WHITE);
        passwordEditTextSec.setTextSize(16.0F);
        layoutPassword.addView(passwordEditTextSec);

        confirmButton = new Button(this);
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dip2px(this, 50.0F)));
        // A configured login button color is used when present, otherwise a fixed blue.
        String buttonColor = SdkResourceHelper.getInstance().getColor("loginbutton_color", "");
        // getColor is called with a default of "", so an empty result means no colour is
        // configured and the fixed blue is used. A configured value goes straight to
        // Color.parseColor, which accepts forms such as "#RRGGBB".
        if (Utils.isNotEmpty(buttonColor)) {
            confirmButton.setBackgroundColor(Color.parseColor(buttonColor));
        } else {
            confirmButton.setBackgroundColor(Color.rgb(66, 152, 253));
        }
        confirmButton.setText(SDKStrings.getInstance().get_anyoffice_common_confirm());
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        confirmButton.setTextColor(Color.WHITE);
        content.addView(confirmButton);
        return root;
    }
}
