/*
 * Runs the gesture lock screen in three modes, chosen from Intent extras and the KeySpace group
 * GESTURE: drawing and confirming a new pattern, unlocking by pattern or fingerprint, and, with
 * "forget" set, checking the login password with the gateway before a new pattern is set. Pattern
 * unlock and fingerprint unlock share one exit: reset tries to 5, clear the lock flag, stamp
 * lockstart and unlocktime, clear the top activity, finish and notify the static listener. Counts,
 * the pattern digest and the open-screen flag live in KeySpace, so they outlast this instance and
 * are read again in onCreate and onResume.
 */
package com.huawei.anyoffice.sdk.lockscreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.login.LoginParam.AutoLoginType;
import com.huawei.anyoffice.sdk.res.SdkResourceHelper;
import com.huawei.anyoffice.sdk.sandbox.EncryptTool;
import com.huawei.anyoffice.sdk.ui.AlertDialog;
import com.huawei.anyoffice.sdk.ui.AlertDialog.Builder;
import com.huawei.anyoffice.sdk.ui.SDKBaseActivity;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;
import com.huawei.anyoffice.sdk.ui.keyboard.SecEditText;

/**
 * 类说明：设置/输入手势密码以及手势解锁界面
 */
public class GesturePasswordActivity extends Activity {
    /**
     * The Constant MESSAGE_TOUCH.
     */
    private static final int MESSAGE_TOUCH = 1;

    /**
     * The input confirm button.
     */
    private Button confirmButton = null;

    /**
     * The back button.
     */
    private LinearLayout backBtn = null;

    /**
     * The back img.
     */
    private ImageView back;

    /**
     * The context.
     */
    private Context context;

    /**
     * The lpwv.
     */
    private LocusPassWordView lpwv;

    /**
     * The pwd.
     */
    private String pwd;

    /**
     * 页面密码第一个输入框
     */
    private SecEditText passwordEditTextSec = null;

    /**
     * The tv hint.
     */
    private TextView tvHint;

    /**
     * The shake animation of the hint.
     */
    private AnimationSet shakeAnimation;

    /**
     * The forget password button.
     */
    private Button forgetButton;
    // 指示控件
    /**
     * The lock indicator.
     */
    private LockIndicator lockIndicator;

    /**
     * The gestureTryTimesTmp.
     */
    private int gestureTryTimesTmp = 5;

    /**
     * The isConfigGestureTmp.
     */
    private String isConfigGestureTmp = "0";

    /**
     * The useFingerprintTmp.
     */
    private String useFingerprintTmp = "0";

    /**
     * The handler.
     */
    private Handler handler;

    /**
     * The fixpwd.
     */
    private boolean fixpwd;

    /**
     * The cover.
     */
    private boolean cover;

    /**
     * The forget.
     */
    private boolean forget; // 判断是否是忘记手势密码

    /**
     * The root view.
     */
    private LinearLayout rootView; // 整体布局

    /**
     * The title view.
     */
    private RelativeLayout titleView; // 标题布局

    /**
     * The title text.
     */
    private TextView titleText; // 标题文本

    /**
     * The line.
     */
    private ImageView line; // 分割线

    /**
     * The user.
     */
    private ImageView user; // 用户图标

    /**
     * 指纹解锁被取消
     */
    private boolean touchCancel;

    /**
     * The goforgetPwd.
     */
    private boolean goforgetPwd;

    /** 指纹指示栏 */
    AlertDialog.Builder builder;

    /**
     * The touchTryTimesTmp.
     */
    private int touchTryTimesTmp = 3; // 指纹尝试次数

    /**
     * The isCannotBack.
     */
    private boolean isCannotBack;
    
    /**
     * 判断acitivity是否存在
     */
    private static boolean isActivityExist = false;
    /**
     * 取消指纹
     */
    private CancellationSignal cancellationSignal = null;

    /**
     * Sets up one of two screens. With forget true it builds the login-password form; otherwise it
     * builds the gesture grid, whose mode, hint text and try limit come from KeySpace. onDestroy
     * undoes the static exist flag and the AgentApplication registration made here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("GestureManager", "GestureActivity OnCreate.");
        context = this;
        GesturePasswordActivity.setActivityExist(true);
        // 竖屏锁死
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The handler is bound to the looper of the thread running onCreate, the main thread.
        // onResume posts MESSAGE_TOUCH to it, so fingerprint listening for a cover starts after
        // onResume returns rather than inside it. Any other message is consumed and ignored, since
        // the callback returns true.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == MESSAGE_TOUCH) {
                    Log.i("GestureManager", "GestureActivity handle start fingerprint.");
                    startTouchListen(context);                                    
                }
                return true;
            }
        });

        // All four extras default to false when absent. fixpwd turns off the auto-close check in
        // onResume. cover marks an app-open lock and moves the fingerprint start to onResume.
        // forget selects the password form and lets the back key work. isCannotBack hides the back
        // arrow in setup mode.
        Intent intent = getIntent();
        // 固定码可以用设置的界面
        fixpwd = intent.getBooleanExtra("isFixPwd", false);
        // 是否是open
        cover = intent.getBooleanExtra("cover", false);
        // 是否是忘记手势密码
        forget = intent.getBooleanExtra("forget", false);

        // 判断是否不显示返回按钮
        isCannotBack = intent.getBooleanExtra("isCannotBack", false);
        AgentApplication.getInstance().addExtraActivity(this);

        // createConfirmView must run before initView, because initView attaches listeners to
        // backBtn, confirmButton and passwordEditTextSec, and those exist only once that layout is
        // built. No gesture view is created in this branch, which is why onResume skips its
        // gesture work when forget is true.
        if (forget) {
            setContentView(createConfirmView());
            initView();
        } else {

            // Both values may be null when nothing is stored yet. isConfigGesture "1" means a
            // pattern is set and the screen opens in unlock mode; any other value, null included,
            // opens setup mode. A useFingerprintTmp of "2" is the only value this class treats as
            // fingerprint enabled.
            String strGestureTryTimes = KeySpace.getGroupItemPrivate("GESTURE", "gestureTryTimes");
            isConfigGestureTmp = KeySpace.getGroupItemPrivate("GESTURE", "isConfigGesture");
            // 获取指纹解锁配置
            useFingerprintTmp = GestureManager.getTouchIDLockCode();
            // When the SDK option isLockWhenInit is off, a cover marks the lock screen as open
            // now. onResume reads this flag before its own write, and only "0" lets its
            // unlock-time check close the screen, so this write keeps the first resume from
            // closing the cover through that check.
            if (cover && (!SDKContext.getInstance().getOption().isLockWhenInit())) {
                KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "1");
            }
            // pwd holds the first drawing during setup, in memory only. Null means the next
            // completed pattern is a first entry; non-null means the next one must match it. The
            // reset button sets it back to null.
            pwd = null;
            setContentView(createView(context, isConfigGestureTmp));

            // A single 100 ms shift of 10 pixels to the right, built once and reused for every
            // hint error and for the fingerprint dialog message after a failed touch.
            shakeAnimation = new AnimationSet(true);
            TranslateAnimation ta = new TranslateAnimation(0, 10, 0, 0);
            ta.setDuration(100);
            shakeAnimation.addAnimation(ta);

            // Shows the stored count on entry. For example, "3" gives the input-error text with 3
            // remaining, "5" keeps the default prompt, and "0" or less with a configured pattern
            // shows the limit text and disables the grid. A null count shows nothing here.
            if (null != strGestureTryTimes) {
                if (Integer.parseInt(strGestureTryTimes) > 0) {
                    if (Integer.parseInt(strGestureTryTimes) < 5) {
                        tvHint.setText(String.format(SDKStrings.getInstance().get_anyoffice_gesture_input_error(),
                                strGestureTryTimes));
                        tvHint.setTextColor(Color.RED);
                        tvHint.startAnimation(shakeAnimation);
                    }

                } else if ("1".equals(isConfigGestureTmp)) {
                    tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_try_times_limit());
                    tvHint.setTextColor(Color.RED);
                    tvHint.startAnimation(shakeAnimation);
                    lpwv.disableTouch();
                }
            }
                   

            // 手势绘制完成回调
            lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

                // Called each time a drawing ends. Setup mode is decided from the live KeySpace
                // flag, not isConfigGestureTmp, so a pattern stored after onCreate switches this
                // listener to unlock checking. A non-empty drawing with no pattern configured
                // becomes the first entry; otherwise the drawing is checked against the stored
                // digest. Once pwd is set, every drawing is a confirmation.
                @Override
                public void onComplete(String drawnPwd) {

                    if (null == pwd) {
                        // 第1次设置手势密码或忘记手势密码时
                        if (null != drawnPwd && Utils.isNotEmpty(drawnPwd)
                            && !"1".equals(KeySpace.getGroupItemPrivate("GESTURE", "isConfigGesture"))) {
                            // 判断是否选择了至少四个点
                            String select = lpwv.selectedPoints();
                            // Fewer than four points is rejected with a one-second error mark. pwd
                            // stays null, so the next drawing is again treated as a first entry.
                            if (lpwv.settingPoints() < 4) {
                                lpwv.markError(1000);// 提示效果
                                tvHint.setTextColor(Color.RED);
                                tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_please_select_limit_fourth());
                                return;
                            }

                            // The indicator mirrors the first pattern, so the user can see what to
                            // repeat when confirming.
                            if (Utils.isNotEmpty(select)) {
                                lockIndicator.setPath(select);
                            } else {
                                Log.e("GestureManager", "user not input");
                            }
                            // 清除密码(不保存)

                            lpwv.clearPassword();
                            // The raw drawing is kept only in this field; nothing is written to
                            // KeySpace here, and it reaches lpwv.resetPassWord only on a matching
                            // confirmation.
                            pwd = drawnPwd;
                            tvHint.setTextColor(Color.BLACK);
                            tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_set_again());

                            return;
                        }
                        // 检测输入的手势密码
                        String password;
                        // Unlock check: the drawing is hashed with SHA-256 and compared with the
                        // digest stored under the key password. A null drawing is compared as an
                        // empty string instead of being hashed.
                        if (null != drawnPwd) {
                            password = EncryptTool.digestSHA256(drawnPwd);
                        } else {
                            password = "";
                        }

                        if (password.equals(KeySpace.getGroupItemPrivate("GESTURE", "password"))) {
                            // 清除密码(不保存)
                            lpwv.clearPassword();
                            // A match ends the lock. The try count returns to 5 and the account
                            // lock flag to 0, then both timestamps get the same current time,
                            // which onResume later compares with the SDK's init lock time.
                            GestureManager.setIsOpenTask(false);

                            KeySpace.setGroupItemPrivate("GESTURE", "gestureTryTimes", "5");
                            KeySpace.setGroupItemPrivate("GESTURE", "accountLocked", "0");
                            // 记录解锁时间
                            SDKBaseActivity.lastTouchTimer = System.currentTimeMillis();
                            KeySpace.setGroupItemPrivate("GESTURE", "lockstart",
                                String.valueOf(SDKBaseActivity.lastTouchTimer));
                            SDKBaseActivity.setmTopActivity(null);
                            KeySpace.setGroupItemPrivate("GESTURE", "unlocktime",
                                String.valueOf(SDKBaseActivity.lastTouchTimer));
                            // finish() only schedules teardown, so the lines after it still run:
                            // the open-screen flag is cleared and the listener notified before
                            // onDestroy executes.
                            finish();
                            KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "0");
                            Log.e("GestureManager", "closeGestureActivityby pwd");
                            if (null != finishedListener) {
                                finishedListener.unLcokFinished();
                            }

                        } else {

                            // A missing count is stored as a fresh 5 before it is parsed, so the
                            // first wrong drawing leaves 4.
                            if (null == KeySpace.getGroupItemPrivate("GESTURE", "gestureTryTimes")) {
                                KeySpace.setGroupItemPrivate("GESTURE", "gestureTryTimes", "5");
                            }

                            // Example: a stored "3" becomes 2, the hint shows 2 remaining, and "2"
                            // is written back. A stored "0" is not decremented and stays 0,
                            // keeping the grid disabled.
                            gestureTryTimesTmp =
                                    Integer.parseInt(KeySpace.getGroupItemPrivate("GESTURE", "gestureTryTimes"));
                            if (gestureTryTimesTmp != 0) {
                                gestureTryTimesTmp--;
                            }
                            // Reaching zero disables touch on the grid. The forget button stays
                            // available, and the forget flow's success path writes the count back
                            // to 5.
                            if (gestureTryTimesTmp == 0) {
                                lpwv.markError(1000);// 提示效果
                                tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_try_times_limit());
                                tvHint.setTextColor(Color.RED);
                                tvHint.startAnimation(shakeAnimation);
                                lpwv.disableTouch();
                            } else {
                                lpwv.markError(1000);// 提示效果
                                tvHint.setText(String.format(SDKStrings.getInstance().get_anyoffice_gesture_input_error(),
                                        gestureTryTimesTmp));
                                tvHint.setTextColor(Color.RED);
                                tvHint.startAnimation(shakeAnimation);
                            }
                            // 手势密码输入错误时，重新配置剩余的可输入次数

                            KeySpace.setGroupItemPrivate("GESTURE", "gestureTryTimes",
                                String.valueOf(gestureTryTimesTmp));

                        }
                    } else {
                        // 确认密码不一致
                        if (!pwd.equals(drawnPwd)) {
                            // A mismatch keeps pwd, so the user can retry the confirmation without
                            // drawing the first pattern again. The reset button is the way to
                            // start over.
                            lpwv.markError(1000);
                            tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_set_again_error());
                            tvHint.setTextColor(Color.RED);
                            tvHint.startAnimation(shakeAnimation);
                        } else {
                            // 确认密码一致
                            if (Utils.isNotEmpty(pwd)) {
                                // Matching confirmation: lpwv.resetPassWord receives the pattern
                                // and the screen closes. The same counters, flags and timestamps
                                // as a successful unlock are written, so finishing setup also
                                // counts as an unlock.
                                lpwv.resetPassWord(pwd);
                                // 清除密码(不保存)
                                lpwv.clearPassword();
                                tvHint.setTextColor(Color.BLACK);
                                tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_set_password_success());

                                SDKBaseActivity.setmTopActivity(null);
                                finish();
                                Log.e("GestureManager", "closeGestureActivityby setpwd");
                                GestureManager.setIsOpenTask(false);

                                SDKBaseActivity.lastTouchTimer = System.currentTimeMillis();
                                KeySpace.setGroupItemPrivate("GESTURE", "unlocktime",
                                    String.valueOf(SDKBaseActivity.lastTouchTimer));

                                KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "0");
                                KeySpace.setGroupItemPrivate("GESTURE", "gestureTryTimes", "5");
                                KeySpace.setGroupItemPrivate("GESTURE", "accountLocked", "0");
                                KeySpace.setGroupItemPrivate("GESTURE", "lockstart",
                                    String.valueOf(SDKBaseActivity.lastTouchTimer));

                                // 通知解锁完成
                                if (null != finishedListener) {
                                    finishedListener.unLcokFinished();
                                }

                            } else {
                                // 清除密码(不保存)
                                lpwv.clearPassword();
                            }

                        }
                    }
                }
            });

            // 忘记手势密码按钮，打开登录密码校验界面
            OnClickListener forgetListener = new OnClickListener() {
                // Opens a second instance of this activity in forget mode, on top of this one.
                // goforgetPwd is set only here and is never cleared for the rest of this instance.
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, GesturePasswordActivity.class);
                    goforgetPwd = true;
                    intent.putExtra("forget", true);
                    context.startActivity(intent);
                }
            };

            forgetButton.setOnClickListener(forgetListener);

            back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The back arrow is shown only in setup mode. If a digest is already stored,
                    // leaving marks the gesture as configured again, resets tries and the lock
                    // flag, and stamps lockstart, so the stored pattern stays in effect. With no
                    // digest, only the top activity, the open-task flag and the open-screen flag
                    // are cleared.
                    if (null != KeySpace.getGroupItemPrivate("GESTURE", "password")) {
                        KeySpace.setGroupItemPrivate("GESTURE", "isConfigGesture", "1");
                        KeySpace.setGroupItemPrivate("GESTURE", "gestureTryTimes", "5");
                        KeySpace.setGroupItemPrivate("GESTURE", "accountLocked", "0");
                        SDKBaseActivity.setmTopActivity(null);
                        KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "0");
                        SDKBaseActivity.lastTouchTimer = System.currentTimeMillis();
                        KeySpace.setGroupItemPrivate("GESTURE", "lockstart",
                            String.valueOf(SDKBaseActivity.lastTouchTimer));
                        GestureManager.setIsOpenTask(false);
                    } else {
                        SDKBaseActivity.setmTopActivity(null);
                        GestureManager.setIsOpenTask(false);
                        // 关闭
                        KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "0");
                    }
                    GesturePasswordActivity.this.finish();
                }
            });

            Log.i("GestureManager", "GestureActivity isConfigGestureTmp = " + isConfigGestureTmp
                    + " ,useFingerprintTmp = " + useFingerprintTmp + " ,cover = " + cover);
            // Non-cover screens start fingerprint listening right away, but only with a configured
            // pattern and fingerprint code "2". Covers start it from onResume through
            // MESSAGE_TOUCH instead.
            if (!cover && ("1".equals(isConfigGestureTmp) && "2".equals(useFingerprintTmp))) {
                startTouchListen(context);
            }
        }
    }

    /**
     * 开始指纹监听
     */
    private void startTouchListen(Context context) {
        // Creates a fresh dialog builder and cancellation signal on every call, then asks
        // FingerprintUtil to authenticate. The builder field is replaced each time, so dismiss
        // calls elsewhere reach only the latest dialog. The three setup-failure callbacks only
        // log, which leaves the pattern grid usable.
        Log.i("GestureManager", "Start startTouchListen.");
        builder = new AlertDialog.Builder(context);
        cancellationSignal = new CancellationSignal();

        FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListener() {
            @Override
            public void onSupportFailed() {
                Log.e("GestureManager", "onSupportFailed");
            }

            @Override
            public void onInsecurity() {
                Log.e("GestureManager", "onInsecurity");
            }

            @Override
            public void onEnrollFailed() {
                Log.e("GestureManager", "onEnrollFailed");
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // Fingerprint success writes the same state as a pattern unlock: count 5, lock
                // flag 0, one shared timestamp for lockstart and unlocktime, a cleared top
                // activity, then finish and listener notification.
                Log.i("GestureManager", "onAuthenticationSucceeded result = " + result.toString());
                GestureManager.setIsOpenTask(false);

                KeySpace.setGroupItemPrivate("GESTURE", "gestureTryTimes", "5");
                KeySpace.setGroupItemPrivate("GESTURE", "accountLocked", "0");
                // 记录解锁时间
                SDKBaseActivity.lastTouchTimer = System.currentTimeMillis();
                KeySpace.setGroupItemPrivate("GESTURE", "lockstart", String.valueOf(SDKBaseActivity.lastTouchTimer));
                SDKBaseActivity.setmTopActivity(null);
                KeySpace.setGroupItemPrivate("GESTURE", "unlocktime", String.valueOf(SDKBaseActivity.lastTouchTimer));
                // The dialog is closed while the screen is not finishing yet: dismiss() skips it after.
                builder.dismiss();
                GesturePasswordActivity.this.finish();
                KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "0");
                Log.e("GestureManager", "closeGestureActivityby touch pwd");
                if (null != finishedListener) {
                    finishedListener.unLcokFinished();
                }

            }

            @Override
            public void onAuthenticationStart() {
                // The prompt text is formatted with the app's label from the package manager.
                // show() runs before setPositiveButton, so the cancel button is added to a dialog
                // already on screen.
                String touchMessage = String.format(SDKStrings.getInstance().anyoffice_touch_touchid(), getApplicationContext()
                    .getPackageManager().getApplicationLabel(getApplicationInfo()));
                builder.setTouchMessage(touchMessage);
                builder.setTouch(Utils.getDrawable(context, "Fingerprint.png"));
                builder.setMessage(SDKStrings.getInstance().anyoffice_touch_usetouch());
                builder.show();
                builder.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel(),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.i("GestureManager", "cancel onClick");
                            // Cancel stops the sensor without setting touchCancel, so a later
                            // onResume does not restart listening.
                            cancelTouchListen();
                        }
                    });

            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                Log.e("GestureManager", "onAuthenticationHelp=" + helpMsgId + helpString);
            }

            @Override
            public void onAuthenticationFailed() {

                // touchTryTimesTmp starts at 3 for each instance. The first and second failures
                // drop it to 2 and 1 and show a retry message with a shake. The third closes the
                // dialog, shows the limit text and stops listening. Nothing here resets the count,
                // so a restarted listener in the same instance allows one try before the limit.
                if (touchTryTimesTmp > 1) {
                    builder.setTouchMessage(SDKStrings.getInstance().anyoffice_touch_tryonemore());
                    builder.setTouchMessageMove(shakeAnimation);
                    touchTryTimesTmp -= 1;
                } else {
                    builder.dismiss();
                    tvHint.setText(SDKStrings.getInstance().anyoffice_touch_trylimit());
                    tvHint.setTextColor(Color.RED);
                    tvHint.startAnimation(shakeAnimation);
                    cancelTouchListen();
                }
            }



            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Code 7 is the platform's lockout error. The dialog closes, the locked text
                // shows, and listening stops without touchCancel, so it is not restarted on
                // resume. Any other error sets touchCancel for the restart handled in onResume.
                Log.e("GestureManager", "onAuthenticationError= " + errMsgId + " " + errString);
                // 7: 指纹尝试次数过多被锁定
                if (errMsgId == 7) {
                    builder.dismiss();
                    tvHint.setText(SDKStrings.getInstance().anyoffice_touch_touchlocked());
                    tvHint.setTextColor(Color.RED);
                    tvHint.startAnimation(shakeAnimation);
                    cancelTouchListen();
                } else {
                    touchCancel = true;
                    builder.dismiss();
                    cancelTouchListen();
                }

            }
            
        }, context, cancellationSignal);

    }

    /**
     * 关闭监听
     */
    private void cancelTouchListen() {
        // The signal is dropped after cancelling. A later call therefore passes null to
        // FingerprintUtil.cancel, and the next startTouchListen creates a new signal.
        FingerprintUtil.cancel(cancellationSignal);
        cancellationSignal = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside forget mode the back key is consumed, so the lock screen cannot be closed with
        // it. Forget mode lets back close the password form.
        if (forget) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {

        // In forget mode this only logs. Otherwise it may restart fingerprint listening, registers
        // this screen as the top activity, and marks covers as open. It may close itself when an
        // unlock newer than the SDK's init lock time exists. It then repaints the hint, title and
        // forget button from the stored try count.
        Log.i("GestureManager", "GesturePasswordActivity OnResume. forget=" + forget + ", touchCancel="
                + touchCancel + ", goforgetPwd=" + goforgetPwd + ", cover=" + cover + ", fixpwd=" + fixpwd);
        super.onResume();
        if (forget) {
            Log.i("GestureManager", "GestureActivity go foget UI.");
        } else {
            Log.i("GestureManager",
                "GestureActivity touchCancel = " + touchCancel + " , goforgetPwd = " + goforgetPwd);
            // A dialog dismissed by a fingerprint error sets touchCancel, and listening restarts
            // when the screen returns. The restart is skipped when the user left to reset a
            // forgotten password, and for a cover, where MESSAGE_TOUCH below starts listening.
            if (touchCancel && !goforgetPwd) {
                if (!cover) {
                    startTouchListen(context);
                }
                touchCancel = false;
            }

            // Registering here lets GestureAsyncTask in the forget screen find and finish this
            // lock screen after the login password is accepted.
            SDKBaseActivity.setmTopActivity(this);
            // Read before the cover write below, so a cover resumed with the flag at "0" still
            // goes through the unlock-time check on this pass.
            String hasAppOpenLockActivity = KeySpace.getGroupItemPrivate("GESTURE", "hasAppOpenLockActivity");

            isConfigGestureTmp = KeySpace.getGroupItemPrivate("GESTURE", "isConfigGesture");
            Log.e("GestureManager", "hasAppOpenLockActivity" + hasAppOpenLockActivity);
            Log.e("GestureManager", "isConfigGesture" + isConfigGestureTmp);
            if (cover) {
                KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "1");
                Log.e("GestureManager", "cover=true");
                // 仅在cover时启动指纹
                if ("2".equals(useFingerprintTmp)) {
                    // Posting instead of calling delays the start until the looper next runs,
                    // after onResume has returned.
                    handler.sendEmptyMessage(MESSAGE_TOUCH);// 发送启动指纹监听消息
                }
            }

            // 非固定码界面时，若解锁时间晚于初始化锁定时间则直接关闭界面
            if (!fixpwd && "0".equals(hasAppOpenLockActivity)) {

                // Auto-close: with a configured pattern, the screen closes if the stored
                // unlocktime is later than SDKContext's initlocktime. Example: initlocktime 1000
                // and unlocktime 2000 close it; unlocktime 900 keeps it open. A missing or
                // non-numeric value counts as 0.
                if ("1".equals(isConfigGestureTmp)) {
                    long unlockTime = 0;
                    String storedUnlockTime = KeySpace.getGroupItemPrivate("GESTURE", "unlocktime");
                    if (null == storedUnlockTime || !storedUnlockTime.matches("\\d+")) {
                        unlockTime = 0;
                    } else {
                        unlockTime = Long.parseLong(storedUnlockTime);
                    }

                    if (SDKContext.getInstance().initlocktime < unlockTime) {
                        SDKBaseActivity.setmTopActivity(null);
                        GestureManager.setIsOpenTask(false);
                        finish();
                        Log.i("GestureManager", "closeSetGestureActivity by app for init");
                    }
                }
            }

            // Repaints from the stored count. A missing or non-numeric value leaves the view and
            // gestureTryTimesTmp unchanged. A count of 1 to 4 shows the error text with the count,
            // 5 with a configured pattern shows the normal prompt, and 0 shows the limit text and
            // disables the grid. Values above 5 change nothing visible.
            String storedTryTimes = KeySpace.getGroupItemPrivate("GESTURE", "gestureTryTimes");
            if (null == storedTryTimes || !storedTryTimes.matches("\\d+")) {
            } else {
                gestureTryTimesTmp = Integer.parseInt(storedTryTimes);
                if (gestureTryTimesTmp > 0) {
                    if (gestureTryTimesTmp < 5) {
                        // 显示剩余次数和忘记手势密码
                        tvHint.setText(String.format(SDKStrings.getInstance().get_anyoffice_gesture_input_error(),
                                storedTryTimes));
                        tvHint.setTextColor(Color.RED);
                        tvHint.startAnimation(shakeAnimation);
                        forgetButton.setVisibility(View.VISIBLE);
                        titleText.setText(SDKStrings.getInstance().get_anyoffice_gesture_please_input_unlock());
                    } else {
                        // 已经有密码了，但是没有提示输入过错误
                        if (Integer.parseInt(storedTryTimes) == 5 && "1".equals(isConfigGestureTmp)) {
                            tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_paint_lock_picture());
                            tvHint.setTextColor(Color.BLACK);
                            tvHint.startAnimation(shakeAnimation);
                            forgetButton.setVisibility(View.VISIBLE);
                            titleText.setText(SDKStrings.getInstance().get_anyoffice_gesture_please_input_unlock());
                        }
                    }
                } else {
                    // 剩余次数为0，禁止手势输入
                    tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_try_times_limit());
                    tvHint.setTextColor(Color.RED);
                    tvHint.startAnimation(shakeAnimation);
                    lpwv.disableTouch();
                    forgetButton.setVisibility(View.VISIBLE);
                    titleText.setText(SDKStrings.getInstance().get_anyoffice_gesture_please_input_unlock());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        Log.i("GestureManager", "GesturePasswordActivity onPause. isConfigGestureTmp=" + isConfigGestureTmp + ", useFingerprintTmp=" + useFingerprintTmp);
        super.onPause();
        // Stops the sensor whenever this screen leaves the foreground with fingerprint in use.
        // isConfigGestureTmp here is the value read again in the last onResume; in forget mode it
        // keeps its initial "0", so nothing is cancelled.
        if ("1".equals(isConfigGestureTmp) && "2".equals(useFingerprintTmp)) {
            cancelTouchListen();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("GestureManager", "GesturePasswordActivity onDestroy!");
        // Dismisses any fingerprint dialog and cancels listening before the superclass teardown,
        // then clears the static exist flag. That flag is one static boolean, so it reflects
        // whichever instance was last created or destroyed.
        if (null != builder) {
            builder.dismiss();
        }
        cancelTouchListen();
        super.onDestroy();
        GesturePasswordActivity.setActivityExist(false);
        AgentApplication.getInstance().removeExtraActivity(this);
        // Only lock and setup instances release the top activity and the open-task flag; the
        // forget screen leaves them to the screen beneath it.
        if (!forget) {
            SDKBaseActivity.setmTopActivity(null);
            GestureManager.setIsOpenTask(false);
        }

    }

    /**
     * 手势密码界面布局初始化
     */
    private View createView(Context context, String strIsConfigGesture) {
        // Builds the gesture screen in code as one vertical LinearLayout: title bar, divider, user
        // icon or lock indicator, hint, pattern grid, and a forget or reset button. A
        // strIsConfigGesture of "1" selects unlock mode; any other value, null included, selects
        // setup mode. It also assigns the view fields that the listeners and onResume use.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        rootView = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        rootView.setBackgroundColor(Color.WHITE);
        rootView.setAlpha(80);
        rootView.setOrientation(LinearLayout.VERTICAL);

        // 标题布局
        titleView = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleViewParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 35));
        titleView.setLayoutParams(titleViewParams);
        titleView.setAlpha(80);

        back = new ImageView(context);
        RelativeLayout.LayoutParams backLayoutParams =
                new RelativeLayout.LayoutParams(Utils.dip2px(context, 25), Utils.dip2px(context, 25));
        back.setLayoutParams(backLayoutParams);
        backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        back.setImageDrawable(Utils.getDrawable(context, "gesture_back_off.png"));
        // INVISIBLE rather than GONE keeps the arrow's space in the title bar; it is made visible
        // at the end of this method when allowed.
        back.setVisibility(View.INVISIBLE);

        titleText = new TextView(context);
        RelativeLayout.LayoutParams titleTextLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(titleTextLayoutParams);
        titleText.setTextSize(20);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);

        if ("1".equals(strIsConfigGesture)) {
            titleText.setText(SDKStrings.getInstance().get_anyoffice_gesture_please_input_unlock(),
                TextView.BufferType.NORMAL);
        } else {
            titleText.setText(SDKStrings.getInstance().get_anyoffice_gesture_please_set_password(),
                TextView.BufferType.NORMAL);
        }

        titleView.addView(back);
        titleView.addView(titleText);

        // 绘制分割线
        line = new ImageView(context);
        LinearLayout.LayoutParams lineLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 1));
        line.setLayoutParams(lineLayoutParams);
        line.setBackgroundColor(Color.BLACK);
        // Drawable alpha ranges from 0 to 255, so 150 gives the black line about 59 percent
        // opacity.
        line.getBackground().setAlpha(150);
        // Unlock mode shows a fixed 70 dp user picture, and setup mode shows the lock indicator
        // that previews the first drawing. Only the chosen view is created, so lockIndicator stays
        // null in unlock mode.
        if ("1".equals(strIsConfigGesture)) {
            user = new ImageView(context);
            LinearLayout.LayoutParams userLayoutParams =
                    new LinearLayout.LayoutParams(Utils.dip2px(context, 70), Utils.dip2px(context, 70));

            userLayoutParams.topMargin = Utils.dip2px(context, 20);
            user.setImageDrawable(Utils.getDrawable(context, "lock_pattern_user.png"));
            userLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            user.setLayoutParams(userLayoutParams);
            user.setScaleType(ScaleType.CENTER_CROP);

        } else {
            lockIndicator = new LockIndicator(context);
            LinearLayout.LayoutParams lockIndicatorLayoutParams =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            lockIndicatorLayoutParams.topMargin = Utils.dip2px(context, 20);
            lockIndicatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            lockIndicator.setLayoutParams(lockIndicatorLayoutParams);
        }

        tvHint = new TextView(context);
        LinearLayout.LayoutParams tvHintLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvHintLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        tvHintLayoutParams.topMargin = Utils.dip2px(context, 10);
        tvHint.setLayoutParams(tvHintLayoutParams);
        tvHint.setTextSize(15);
        tvHint.setGravity(Gravity.CENTER);
        tvHint.setTextColor(Color.BLACK);
        tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_paint_lock_picture());

        lpwv = new LocusPassWordView(context);
        LinearLayout.LayoutParams lpwvLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dip2px(context, 370));

        lpwvLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        lpwv.setLayoutParams(lpwvLayoutParams);
        lpwv.setPadding(Utils.dip2px(context, 0), Utils.dip2px(context, 30), Utils.dip2px(context, 0),
            Utils.dip2px(context, 0));
        lpwv.setAlpha(80);
        // The grid's config flag is the inverse of the stored flag: true while a pattern is being
        // set, false when unlocking.
        if ("1".equals(strIsConfigGesture)) {
            lpwv.setIsConfig(false);
        } else {
            lpwv.setIsConfig(true);
        }

        forgetButton = new Button(context);
        LinearLayout.LayoutParams forgetButtonLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        forgetButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        forgetButton.setLayoutParams(forgetButtonLayoutParams);
        forgetButton.setTextColor(Color.BLUE);
        forgetButton.setBackgroundColor(Color.WHITE);
        forgetButton.setTextSize(15);
        forgetButton.setText(SDKStrings.getInstance().get_anyoffice_gesture_forget_password());
        // The forget and reset buttons never appear together: each is made visible and added to
        // the layout only in its own mode.
        if ("1".equals(strIsConfigGesture)) {
            forgetButton.setVisibility(View.VISIBLE);
        } else {
            forgetButton.setVisibility(View.GONE);
        }

        // 重设手势按钮
        Button resetpwd = new Button(context);
        LinearLayout.LayoutParams resetpwdLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        resetpwdLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        resetpwd.setLayoutParams(resetpwdLayoutParams);
        resetpwd.setTextColor(Color.BLUE);
        resetpwd.setBackgroundColor(Color.WHITE);
        resetpwd.setTextSize(15);
        resetpwd.setText(SDKStrings.getInstance().get_anyoffice_gesture_reset_password());
        if ("1".equals(strIsConfigGesture)) {
            resetpwd.setVisibility(View.GONE);
        } else {
            resetpwd.setVisibility(View.VISIBLE);
        }

        // Reset discards the first drawing. Setting pwd back to null makes the next drawing a
        // first entry again, and the indicator path and grid are cleared. The button is added only
        // in setup mode, where lockIndicator exists.
        resetpwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pwd = null;
                lockIndicator.setPath("");
                lpwv.clearPassword();
                tvHint.setTextColor(Color.BLACK);
                tvHint.setText(SDKStrings.getInstance().get_anyoffice_gesture_paint_lock_picture());

            }
        });

        // Add to rootView
        rootView.addView(titleView);
        // The back arrow appears only in setup mode, and only when the caller did not pass
        // isCannotBack.
        if (!"1".equals(strIsConfigGesture) && !isCannotBack) {
            back.setVisibility(View.VISIBLE);
        }
        rootView.addView(line);
        // Children are added in display order; the mode decides which view of each pair is placed.
        if ("1".equals(strIsConfigGesture)) {
            rootView.addView(user);
        } else {
            rootView.addView(lockIndicator);
        }

        rootView.addView(tvHint);
        rootView.addView(lpwv);

        if ("1".equals(strIsConfigGesture)) {
            rootView.addView(forgetButton);
        } else {
            rootView.addView(resetpwd);
        }

        return rootView;
    }

    /**
     * 忘记手势密码 布局 初始化
     */
    private View createConfirmView() {
        // Builds the forget-mode form: a grey page with a 48 dp top bar holding the back area and
        // title, then a 270 dp wide column with a prompt, a secure password field in a white 45 dp
        // row, and a confirm button. It fills backBtn, passwordEditTextSec and confirmButton,
        // which initView then wires up.
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams rootParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootParams);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.parseColor("#eeeeee"));
        // 布局
        RelativeLayout bar = new RelativeLayout(context);
        RelativeLayout.LayoutParams barParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        Utils.dip2px(context, 48.0F));
        bar.setLayoutParams(barParams);
        bar.setBackgroundColor(Color.parseColor("#F7F7F7"));
        root.addView(bar);

        LinearLayout barLeft = new LinearLayout(context);
        LinearLayout.LayoutParams barLeftParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        barLeft.setOrientation(LinearLayout.HORIZONTAL);
        barLeft.setGravity(Gravity.CENTER_VERTICAL);
        barLeft.setLayoutParams(barLeftParams);
        bar.addView(barLeft);

        LinearLayout backConfirmPwd = new LinearLayout(context);
        LinearLayout.LayoutParams backConfirmPwdParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        backConfirmPwd.setClickable(true);
        backConfirmPwd.setVisibility(View.VISIBLE);
        backConfirmPwd.setLayoutParams(backConfirmPwdParams);
        barLeft.addView(backConfirmPwd);

        backBtn = new LinearLayout(context);
        LinearLayout.LayoutParams btnPwdBackParams =
                new LinearLayout.LayoutParams(Utils.dip2px(context, 50.0F),
                        LinearLayout.LayoutParams.MATCH_PARENT);
        btnPwdBackParams.gravity = Gravity.CENTER_HORIZONTAL;
        btnPwdBackParams.weight = 1.0F;
        backBtn.setClickable(true);
        backBtn.setGravity(Gravity.CENTER);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setLayoutParams(btnPwdBackParams);
        backConfirmPwd.addView(backBtn);

        ImageView barIcon = new ImageView(context);
        RelativeLayout.LayoutParams barIconParams =
                new RelativeLayout.LayoutParams(Utils.dip2px(context, 25.0F),
                        Utils.dip2px(context, 25.0F));
        barIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        barIcon.setLayoutParams(barIconParams);
        barIcon.setImageDrawable(Utils.getDrawable(context, "gesture_back_off.png"));
        backBtn.addView(barIcon);

        TextView barTitle = new TextView(context);
        LinearLayout.LayoutParams barTitleParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        barTitleParams.leftMargin = Utils.dip2px(context, 10);
        barTitle.setLayoutParams(barTitleParams);
        barTitle.setText(SDKStrings.getInstance().get_anyoffice_secedittext_title());
        barTitle.setTextSize(15.0F);
        barTitle.setTextColor(Color.BLACK);
        barLeft.addView(barTitle);

        LinearLayout content = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams =
                new LinearLayout.LayoutParams(Utils.dip2px(context, 270.0F),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(contentParams);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(Utils.dip2px(context, 0.0F), Utils.dip2px(context, 15.0F),
            Utils.dip2px(context, 0.0F), Utils.dip2px(context, 0.0F));
        root.addView(content);

        TextView prompt = new TextView(context);
        LinearLayout.LayoutParams promptParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        promptParams.leftMargin = Utils.dip2px(context, 10);
        promptParams.gravity = Gravity.CENTER_VERTICAL;
        prompt.setLayoutParams(promptParams);
        prompt.setGravity(Gravity.CENTER);
        prompt.setTextSize(15.0F);
        prompt.setText(SDKStrings.getInstance().get_anyoffice_gesture_please_input_loginpassword());
        prompt.setTextColor(Color.BLACK);
        content.addView(prompt);

        LinearLayout layoutPasswordSafeKeyboard = new LinearLayout(context);
        LinearLayout.LayoutParams layoutPasswordSafeKeyboardParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Utils.dip2px(context, 45.0F));
        layoutPasswordSafeKeyboardParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutPasswordSafeKeyboardParams.topMargin = Utils.dip2px(context, 15);
        layoutPasswordSafeKeyboardParams.bottomMargin = Utils.dip2px(context, 15);
        layoutPasswordSafeKeyboard.setLayoutParams(layoutPasswordSafeKeyboardParams);
        layoutPasswordSafeKeyboard.setBackgroundColor(Color.parseColor("#ffffff"));
        layoutPasswordSafeKeyboard.setOrientation(LinearLayout.HORIZONTAL);
        layoutPasswordSafeKeyboard.setGravity(Gravity.CENTER_VERTICAL);
        layoutPasswordSafeKeyboard.setPadding(Utils.dip2px(context, 4.0F),
            Utils.dip2px(context, 4.0F), Utils.dip2px(context, 0.0F),
            Utils.dip2px(context, 4.0F));
        content.addView(layoutPasswordSafeKeyboard);

        // The field's getText result is used as a String, both in the empty check and in the
        // task's parameter array in initView.
        passwordEditTextSec = new SecEditText(context);
        LinearLayout.LayoutParams secEditTextParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        secEditTextParams.gravity = Gravity.CENTER_VERTICAL;
        passwordEditTextSec.setLayoutParams(secEditTextParams);
        passwordEditTextSec.setBackgroundColor(Color.parseColor("#ffffff"));
        passwordEditTextSec.setGravity(Gravity.CENTER_VERTICAL);
        passwordEditTextSec.setTextSize(16.0F);
        layoutPasswordSafeKeyboard.addView(passwordEditTextSec);

        confirmButton = new Button(context);
        LinearLayout.LayoutParams btnConfirmParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Utils.dip2px(context, 50.0F));
        // The confirm button takes the resource color named loginbutton_color when that lookup
        // returns a non-empty string; otherwise it uses a fixed blue, rgb(66, 152, 253).
        if (Utils.isNotEmpty(SdkResourceHelper.getInstance().getColor("loginbutton_color", ""))) {
            confirmButton.setBackgroundColor(Color.parseColor(SdkResourceHelper.getInstance().getColor(
                "loginbutton_color", "")));

        } else {
            confirmButton.setBackgroundColor(Color.rgb(66, 152, 253));
        }
        confirmButton.setLayoutParams(btnConfirmParams);
        confirmButton.setText(SDKStrings.getInstance().get_anyoffice_common_confirm());
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        confirmButton.setTextColor(Color.rgb(255, 255, 255));
        content.addView(confirmButton);
        return root;
    }

    /**
     * 账户锁定状态
     */
    private int lockStatus = 0;

    // 手势密码用异步请求服务器校验密码
    private GestureAsyncTask gestureAsyncTask;

    /**
     * Shared by all instances and by static callers. Each pattern unlock, fingerprint unlock and
     * setup confirmation calls it when set, and it stays set until removeUnLcokListener clears it.
     */
    private static UnLcokFinishedListener finishedListener;

    /**
     * 初始化控件，并设置监听事件
     */

    private void initView() {

        // Back just finishes this form, without touching KeySpace.
        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                GesturePasswordActivity.this.finish();
            }
        });

        // 动态修改密码输入框Margin值
        passwordEditTextSec.setTextMarginToTop(0);
        passwordEditTextSec.setTextMarginToBottom(0);

        // 登录确认按钮事件处理
        OnClickListener confirmListener = new OnClickListener() {
            public void onClick(View arg0) {
                // 密码为空，用户未输入时

                if ("".equals(passwordEditTextSec.getText())) {
                    // An empty field shows a dialog whose OK handler does nothing, so no request
                    // is sent.
                    Builder builder = new Builder(context);
                    builder.setMessage(SDKStrings.getInstance().get_anyoffice_gesture_password_not_be_empty());
                    builder.show();
                    builder.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                } else {
                    // A missing or non-numeric lock flag keeps the previous value of lockStatus,
                    // which starts at 0.
                    String accountLocked = KeySpace.getGroupItemPrivate("GESTURE", "accountLocked");
                    if (null == accountLocked || !accountLocked.matches("\\d+")) {
                    } else {
                        lockStatus = Integer.parseInt(accountLocked);
                    }
                    // A locked account, set to 1 after a -16 result, blocks further checks.
                    // Confirming the dialog turns off gesture auto login and terminates the
                    // application.
                    if (lockStatus == 1) {
                        Builder builder = new Builder(context);
                        builder.setMessage(SDKStrings.getInstance().get_anyoffice_gesture_click_forget_to_relogin());
                        builder.show();
                        builder.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // 设置为不可以自动登录
                                    KeySpace.setGroupItemPrivate("GESTURELOGIN", "autologin", "0");
                                    // Auto login is switched off before terminating, so the next
                                    // start cannot log in silently with the old credentials.
                                    AgentApplication.getInstance().onTerminate();
                                }
                            });
                    } else {

                        // 非空则服务器进行校验
                        gestureAsyncTask = new GestureAsyncTask();
                        // Each tap builds a new task object, since an AsyncTask can execute only
                        // once.
                        String[] params = {passwordEditTextSec.getText()};
                        gestureAsyncTask.execute(params);
                    }
                }
            }
        };

        confirmButton.setOnClickListener(confirmListener);
    }

    /**
     * 类说明：异步校验登录密码
     */
    class GestureAsyncTask extends AsyncTask<String, Integer, Integer> {
        /**
         * The progress dialog.
         */
        private ProgressDialog progressDialog = new ProgressDialog(context);

        /**
         * Runs off the main thread. It takes the login parameters from LoginAgent, puts the typed
         * password into their user info, marks the login as background with auto login enabled,
         * and returns the gateway's result code to onPostExecute.
         */
        @Override
        protected Integer doInBackground(String... params) {
            LoginParam loginParam = LoginAgent.getInstance().nativeGetLoginParam();

            // Without a session (the last silent login failed) the login client's user is kept.
            if (null != LoginAgent.getInstance().getUserInfo()) {
                loginParam.setUserInfo(LoginAgent.getInstance().getUserInfo());
            }
            // The typed password replaces the one in whichever user info the parameters carry at
            // this point.
            loginParam.getUserInfo().password = params[0];
            loginParam.setLoginBackground(true);
            loginParam.setAutoLoginType(AutoLoginType.auto_login_enable);

            return LoginAgent.getInstance().doGatewayAuthenticationSync(context, loginParam);
        }

        @Override
        protected void onPreExecute() {
            // 不可取消
            progressDialog.setCancelable(false);
            // The dialog was created with the activity context when the task object was built.
            // setCancelable(false) keeps back from closing it while the check runs.
            progressDialog.setMessage(SDKStrings.getInstance().get_anyoffice_gesture_waiting_for_verify());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            Log.e("GestureManager", "result" + result);
            // Assigned exactly once on each path of the success branch, which makes it effectively
            // final, so the policy thread can capture it. With no stored login parameters, secure
            // transfer is assumed.
            boolean isUseSecureTransfer;
            // Result codes: 0 means the password was accepted, -5 means bad credentials, -16 means
            // the account is locked, and any other value, positive ones included, is reported as a
            // network error.
            if (result.intValue() == 0) {
                // 成功
                LoginParam myLoginParam = LoginAgent.getInstance().nativeGetLoginParam();
                if (null == myLoginParam) {
                    isUseSecureTransfer = true;
                } else {
                    isUseSecureTransfer = myLoginParam.isUseSecureTransfer();
                }
                // The app policy is fetched on a separate thread without waiting for it. A null
                // result is only logged, and an authentication exception is ignored.
                Thread getAppPolicy = new Thread() {
                    public void run() {
                        try {
                            String strPolicy = LoginAgent.getInstance().getAppPolicySync(isUseSecureTransfer);
                            if (null == strPolicy) {
                                Log.e("SDK", "get app policy failed");
                            }
                        } catch (UserNotAuthenticatedException e) {

                        }
                    }
                };

                getAppPolicy.start();

                // isConfigGesture "0" sends the next screen into setup mode. Tries and the lock
                // flag are cleared first, so that screen starts clean.
                KeySpace.setGroupItemPrivate("GESTURE", "isConfigGesture", "0");
                KeySpace.setGroupItemPrivate("GESTURE", "gestureTryTimes", "5");
                KeySpace.setGroupItemPrivate("GESTURE", "accountLocked", "0");

                Log.e("GestureManager", "startSetGestureActivityby loginpassword verify OK");

                // The top activity is the lock screen, registered in its onResume. If none is
                // registered, the method returns here after the KeySpace reset, leaving this form
                // open and no setup screen started.
                Activity topActivity = SDKBaseActivity.getmTopActivity();
                if (null == topActivity) { // 异常如果为空则直接返回
                    Log.e("GESTURE ", "SDKBaseActivity getmTopActivity is null.");
                    return;
                }
                topActivity.finish();

                // Order: close the old lock screen, open the setup screen, then clear the top
                // activity and open-task flags and finish this form.
                GestureManager.startSetGestureActivity(context, false, false);
                SDKBaseActivity.setmTopActivity(null);
                GestureManager.setIsOpenTask(false);
                KeySpace.setGroupItemPrivate("GESTURE", "hasAppOpenLockActivity", "0");
                GesturePasswordActivity.this.finish();

            } else if (result.intValue() == -5) {
                // 账户或密码错误
                Builder builder = new Builder(context);

                // The count-free error text is used because no local try counter exists for the
                // login password, so the user can retry at once.
                builder.setMessage(String.format(SDKStrings.getInstance()
                    .get_anyoffice_gesture_input_error_without_timecount()));

                builder.show();
                builder.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            } else if (result.intValue() == -16) {

                // 标记账户锁定，需重新登录
                Builder builder = new Builder(context);

                builder.setMessage(SDKStrings.getInstance().get_anyoffice_gesture_click_forget_to_relogin());
                builder.show();
                // The lock flag is written before the user presses OK, so even without that press
                // the next confirm tap meets the lockStatus check in initView.
                KeySpace.setGroupItemPrivate("GESTURE", "accountLocked", "1");
                builder.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 设置为不可以自动登录
                            KeySpace.setGroupItemPrivate("GESTURELOGIN", "autologin", "0");
                            AgentApplication.getInstance().onTerminate();
                        }
                    });
            } else {
                // 网络异常
                Builder builder = new Builder(context);
                builder.setMessage(SDKStrings.getInstance().get_anyoffice_gesture_network_error());
                builder.show();
                builder.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

            }
            super.onPostExecute(result);
        }
    }

    /**
     * 设置解锁完成监听
     */
    public static void setUnLcokListener(UnLcokFinishedListener unLcokFinishedListener) {
        // Replaces any earlier listener; only one is kept for all instances.
        finishedListener = unLcokFinishedListener;
    }

    /**
     * After this, unlocks finish without any notification.
     */
    public static void removeUnLcokListener() {
        finishedListener = null;
    }
    
    /**
     * Set to true in onCreate and to false in onDestroy of any instance; getActivityExist returns
     * the last value written.
     */
    public static void setActivityExist(boolean activityExist) {
        isActivityExist = activityExist;
    }
    
    public static boolean getActivityExist() {
        return isActivityExist;
    }
}
