/*
 * Shows the SDK login screen and runs gateway authentication from it. onCreate loads the login
 * parameters, applies any gateway addresses saved in preferences, and either builds the form in
 * code or first opens the configuration screen. A login request is checked on the UI thread and
 * then sent to a worker thread. That thread posts lock, unlock and error messages back to
 * myLoginHandle and finishes the activity on success. When the parameters require an MDM check,
 * the flow detours through the AnyOffice app, and onResume resubmits the login when the user comes
 * back.
 */
package com.huawei.anyoffice.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.lockscreen.GestureManager;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginCallback;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.mdm.DeviceManager;
import com.huawei.anyoffice.sdk.res.SdkResourceHelper;
import com.huawei.anyoffice.sdk.sandbox.SDKScreenShot;
import com.huawei.anyoffice.sdk.ui.keyboard.DoneButtionCallback;
import com.huawei.anyoffice.sdk.ui.keyboard.SecEditText;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("NewApi")
public class LoginAuthActivity extends SDKBaseActivity implements Observer {

	private static final String LOGTAG = "LoginAuthActivity";
	/**
	 * Read once when the instance is created; onCreate reads it again and may replace it with the
	 * native copy or a new empty object.
	 */
	private LoginParam loginParam = LoginAgent.getInstance().getLoginParam();
	private CustomProgressDialog loadProgress = null;	

	/**
	 * what codes for myLoginHandle. Code 1, used inline throughout, carries an error code in arg1;
	 * these four are the lock, unlock, go-to-AnyOffice and resubmit requests.
	 */
	private static final int FLAG_LOCK = 4;
	private static final int FLAG_UNLOCK = 5;
	private static final int FLAG_GOTO_ANYOFFICE = 6;
	private static final int FLAG_SELF_CLICK = 7;
		
	/**
	 * View ids given to the views built in code so that initView can find them again with
	 * findViewById. They run consecutively from 10000, so id_anyoffice_baseline ends up as 10018.
	 */
	public final static int id_anyoffice_loginsetting        	= 10000;
	public final static int id_anyoffice_loginlogo           	= id_anyoffice_loginsetting         + 1;
	public final static int id_anyoffice_username            	= id_anyoffice_loginlogo            + 1;
	public final static int id_anyoffice_usernameinput       	= id_anyoffice_username             + 1;
	public final static int id_anyoffice_clear_username      	= id_anyoffice_usernameinput        + 1;
	public final static int id_anyoffice_password            	= id_anyoffice_clear_username       + 1;
	public final static int id_anyoffice_passwordinput  		= id_anyoffice_password             + 1;
	public final static int id_anyoffice_clear_password  		= id_anyoffice_passwordinput        + 1;
	public final static int id_anyoffice_autologinflag       	= id_anyoffice_clear_password       + 1;
	public final static int id_anyoffice_autologintext       	= id_anyoffice_autologinflag        + 1;
	public final static int id_anyoffice_loginbutton         	= id_anyoffice_autologintext        + 1;
	public final static int id_loginauth_relative             	= id_anyoffice_loginbutton          + 1;
	public final static int id_anyoffice_logintop 				= id_loginauth_relative             + 1;
	public final static int id_anyoffice_logintitle 			= id_anyoffice_logintop             + 1;
	public final static int id_anyoffice_login_user 			= id_anyoffice_logintitle           + 1;
	public final static int id_anyoffice_login_password 		= id_anyoffice_login_user           + 1;
	public final static int id_anyoffice_autologin 				= id_anyoffice_login_password       + 1;
	public final static int id_anyoffice_password_line 			= id_anyoffice_autologin            + 1;
	public final static int id_anyoffice_baseline				= id_anyoffice_password_line		+ 1;
	
	/**
	 * Used by the touch listener on the root layout to hide the soft keyboard.
	 */
	InputMethodManager imm = null;
	private RelativeLayout relative = null;
	private EditText userName = null;
	/**
	 * Only one of secPassword and password is ever assigned, depending on useSecKeyboard; the
	 * password helpers at the end of the class choose between them.
	 */
	private SecEditText secPassword = null;
	private EditText password = null;
	private ImageView autoLoginFlag = null;
	private TextView autoLoginText = null;
	private Button loginButton = null;
	private ImageView clearUserNameImage = null;
	private ImageView clearPasswordImage = null;
	private ImageView settingImage = null;
	
	
	/**
	 * Values held in autoLogin, the state of the auto-login checkbox.
	 */
	public static final int CHECK_ON  = 1;
	public static final int CHECK_OFF = 0;
	/**
	 * Guard against running two logins at once. It is read and written only through the
	 * synchronized isLogining and setIsLogin, because worker threads clear it as well as the UI
	 * thread.
	 */
	public boolean logining;
	
	/**
	 * Mirrors the checkbox. changeAutoLoginFlagStatus reads it to decide which way to toggle.
	 */
	int autoLogin = CHECK_ON;
	
	/**
	 * Fixed in onCreate before any view is built, so the same value decides which password widget
	 * createView builds and which one the helpers read.
	 */
	private boolean useSecKeyboard = false;
	
	/**
	 * Set just before the flow hands off to AnyOffice for the MDM check. onResume reads it to tell
	 * a return from AnyOffice apart from an ordinary resume.
	 */
	private boolean mdmChecking = false;
	/**
	 * Taken from the launch intent; onResume starts the MDM path only when it is true.
	 */
	private boolean openMdmTask = false;
	Activity activity = null;	
	Context context ;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		context = this;
		super.onCreate(savedInstanceState);
		// Set to true while the login screen is up and set back to false only after authentication
		// succeeds.
		SDKBaseActivity.setNotStartTimer(true);
		
		this.setTheme(android.R.style.Theme_Light_NoTitleBar);
		
		// If the SDK has not finished initializing, the activity closes at once and none of the
		// fields below are set.
		if (!SDKContext.getInstance().sdkInitComplete()) {
			Log.i("AnyMail", "sdk -> LoginAuthActivity sdkInit fail");
			this.finish();
			return;
		} else {
			Log.i("AnyMail", "sdk -> LoginAuthActivity sdkInit success");
		}
		// Any notification from the SDK observable finishes this screen through update(); the
		// registration is removed again in onDestroy.
		Observable observable = SDKContext.getInstance().getObserver();
		if (observable != null) {
			observable.addObserver(this);
		}
		
		// A non-zero iRet extra is an error code from an earlier attempt; once the form is built
		// it goes through handler code 1 so the matching message appears.
		Intent intentAuth = getIntent();
		int iRet = intentAuth.getIntExtra("iRet", 0);
		openMdmTask = intentAuth.getBooleanExtra("openMdmTask", false);
		
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		loginParam = LoginAgent.getInstance().getLoginParam();
		if (null == loginParam) {
			loginParam = LoginAgent.getInstance().nativeGetLoginParam();
		}
		// With no parameters at all, an empty LoginParam is created so later reads have an object
		// to work on. The address check below then sends the user to configuration once.
		if (null == loginParam) {
			loginParam = new LoginParam();
		}
		// Registered with LoginAgent, so the configuration screen edits this same object and the
		// addresses saved there reach this screen.
		LoginAgent.getInstance().setLoginParam(loginParam);
		// Addresses saved in these preferences override whatever the LoginParam already held. A
		// stored value is parsed with LoginConfigActivity.string2inetaddress.
		SharedPreferences internetPref = getSharedPreferences(
				"saveInternetAddress", Context.MODE_PRIVATE);
		SharedPreferences intranetPref = getSharedPreferences(
				"saveIntranetAddress", Context.MODE_PRIVATE);
		if (null != internetPref.getString("saveInternetAddress", null)) {
			loginParam.setInternetAddress(LoginConfigActivity.string2inetaddress(internetPref.getString(
					"saveInternetAddress", null)));
		}
		if (null != intranetPref.getString("saveIntranetAddress", null)) {
			loginParam.setIntranetAddress(LoginConfigActivity.string2inetaddress(intranetPref.getString(
					"saveIntranetAddress", null)));
		}
		// Must be read before createView, which builds either the secure or the plain password
		// field.
		useSecKeyboard = loginParam.useSecKeyboard();
		InetSocketAddress internetAddress = loginParam.getInternetAddress();
		InetSocketAddress intranetAddress = loginParam.getIntranetAddress();
		// A missing address, a null host string and an empty host string are all treated alike.
		// Only when both the internet and intranet addresses fail the check does configuration
		// open for result 1; the form is then built in onActivityResult.
		if (null == internetAddress || null == internetAddress.getHostString() || internetAddress.getHostString().isEmpty()) {
			if (null == intranetAddress || null == intranetAddress.getHostString() || intranetAddress.getHostString().isEmpty()) {
			    Intent intent = new Intent(this, LoginConfigActivity.class);
				intent.putExtra("iRet", iRet);				
				this.startActivityForResult(intent, 1);
			} else {
				setContentView(this.createView(this));
				initView();
				// The error is queued rather than shown directly, so it is handled after onCreate
				// returns and the views exist.
				if (0 != iRet) {
					Message msg = new Message();
		        	msg.what = 1;
		        	msg.arg1 = iRet;		
		        	myLoginHandle.sendMessage(msg);	
				}
			}			
		} else {
			setContentView(this.createView(this));
			initView();
			if (0 != iRet) {
				Message msg = new Message();
	        	msg.what = 1;
	        	msg.arg1 = iRet;		
	        	myLoginHandle.sendMessage(msg);	
			}
		}
		
		// Applied on every path that gets past the SDK check, including the one that opens
		// configuration first.
		SDKScreenShot.disableScreenShot(this);
	}
	
	/**
	 * Touched only from the UI thread: onResume, the handler, the button listener and the secure
	 * keyboard callback.
	 */
	void setMdmChecking(boolean b) {
		mdmChecking = b;
	}
	
	boolean isMdmChecking() {
		return mdmChecking;
	}
	
	@Override
	protected void onResume() {
		Log.i(LOGTAG, "onResume");
		super.onResume();
		// All three conditions must hold: the parameters exist, the launch intent asked for the
		// MDM task, and the parameters require an MDM check at login.
		if (null != loginParam && true == openMdmTask && loginParam.isCheckMdmWhenLogin()) {
			// Switches the SDK context to the stored user before the native MDM check. This
			// happens only when a non-empty user name is known.
			if (loginParam.getUserInfo() != null && loginParam.getUserInfo().userName != null && !loginParam.getUserInfo().userName.equals("")) {
				SDKContext.getInstance().resetUser(loginParam.getUserInfo().userName);
			}
			// A result of 0 takes the AnyOffice path. Any other result takes the resubmit path,
			// which runs only if an earlier step set mdmChecking.
			if (0 == LoginAgent.getInstance().nativeCheckMDMValid()) {
				Log.i(LOGTAG, "onResume valid go to anyoffice");
				InetSocketAddress internetAddress = loginParam.getInternetAddress();
				InetSocketAddress intranetAddress = loginParam.getIntranetAddress();
				LoginParam.UserInfo ui = loginParam.getUserInfo();
				// The AnyOffice path needs stored non-empty credentials and at least one address
				// with a non-empty host string; without them nothing happens on this resume.
				if(null != ui && null != ui.userName && !ui.userName.equals("") && null != ui.password && !ui.password.equals("")
						&& (null != internetAddress && !internetAddress.getHostString().isEmpty() || 
								null != intranetAddress && !intranetAddress.getHostString().isEmpty())){
					// unlock first, so that a dialog already showing is dismissed before the new
					// one is created and the loadProgress reference is not overwritten.
					unlock();
					lock("mdm checking ...", null);
					setMdmChecking(true);
					// The one-second wait runs on a background thread so the UI thread stays free.
					// The hand-off to gotoAnyOffice is then posted back through the handler.
					Thread t = new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								Log.e(LOGTAG, "onResume go to anyoffice " + e.getMessage());
							}
							Log.i(LOGTAG, "onResume go to anyoffice");
							Message msg = new Message();
				    		msg.what = FLAG_GOTO_ANYOFFICE;
				    		myLoginHandle.sendMessage(msg);
						}
					});
					t.start();
				}
			} else {
				// Reached when the MDM check no longer returns 0 after a trip to AnyOffice. The
				// flag is cleared so a later resume does not resubmit again, and FLAG_SELF_CLICK
				// runs startLogin.
				if (isMdmChecking()) {
					Log.i(LOGTAG, "onResume valid go to click");
					unlock();
					setMdmChecking(false);
					Message msg = new Message();
		    		msg.what = FLAG_SELF_CLICK;
		    		myLoginHandle.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Opens the AnyOffice app, passing extras that ask it to return to this package. If a check is
	 * required and the app is not installed, or the app cannot be opened, error -4302 goes through
	 * the handler instead, and the dialog is unlocked first.
	 */
	void gotoAnyOffice() {
			Intent intent = getPackageManager().getLaunchIntentForPackage(loginParam.getAnyOfficePackageName());
			if ((true == loginParam.getCheckAnyOfficeWhenLogin() && !Utils.isAppInstalled(context, loginParam.getAnyOfficePackageName()))
					|| null == intent) {
				unlock();
				Message msg = new Message();
	        	msg.what = 1;
	        	msg.arg1 = -4302;
	        	myLoginHandle.sendMessage(msg);		
				return;
			} else {
				intent.putExtra("complianceName", "com.huawei.anyoffice.SHOW_ACTIVITY");
				intent.putExtra("shouldGoBack", 1);
				intent.putExtra("srcPackageName", SDKContext.getInstance().getAppContext().getPackageName());
				this.startActivity(intent);
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 is the configuration launch in onCreate. The view is built on return
		// whatever resultCode is, because onCreate skipped building it.
		switch (requestCode) {
		case 1:
			setContentView(this.createView(this));
			initView();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {		
		// The back key is ignored on the login screen
	}
	
	/**
	 * Resubmits the login with the values already in the form, without a button press. It is
	 * reached through FLAG_SELF_CLICK, which is posted from onResume and from the secure
	 * keyboard's done callback.
	 */
	void startLogin() {
		// Unlike the button listener, this check runs before the isLogining guard and before any
		// validation. A 0 from the native MDM check sends the flow back to AnyOffice through the
		// handler.
		if (true == loginParam.isCheckMdmWhenLogin() && 0 == LoginAgent.getInstance().nativeCheckMDMValid()) {
			unlock();
			lock("mdm checking ...", null);
			setMdmChecking(true);
			Message msg = new Message();
    		msg.what = FLAG_GOTO_ANYOFFICE;
    		myLoginHandle.sendMessage(msg);
			return;
		}
		// Also guarded inside: if a login is already running, the call is a no-op.
		if (isLogining()) {
			return;
		}
		setIsLogin(true);
		String domainInput = "";
		String usernameInput	= userName.getText().toString();
		String passwordInput	= getPasswordText();

		// Both flags are fixed at "0", so the empty-input branch below fires whenever the user
		// name or the password is empty.
		String noPassword = "0";
		String offline = "0";
		String[] strArray = usernameInput.split("\\\\");
		if (2 == strArray.length) {
			domainInput = strArray[0];
			usernameInput = strArray[1];
		}
		InetSocketAddress internetAddress = loginParam.getInternetAddress();
		InetSocketAddress intranetAddress = loginParam.getIntranetAddress();
		// The inputs are disabled before validation, so every rejection branch below has to call
		// isLogin(0) and clear the guard again.
		isLogin(1);
		if (null == internetAddress && null == intranetAddress) {
			loginErrorMsg(this, this, SDKStrings.getInstance().get_anyoffice_setting_fill_emailaddr(),
					SDKStrings.getInstance().get_anyoffice_common_confirm());
			setIsLogin(false);
			isLogin(0);
		} else if ((offline.equals("0") || noPassword.equals("0")) && (usernameInput.equals("") || passwordInput.equals(""))) {
			loginErrorMsg(this, this, SDKStrings.getInstance().get_anyoffice_login_faillog_errorproof(),
					SDKStrings.getInstance().get_anyoffice_common_confirm());
			setIsLogin(false);
			isLogin(0);
		
		} else if (usernameInput.trim().length() > 63) {
			loginErrorMsg(this, this, SDKStrings.getInstance().get_anyoffice_login_faillog_anyoffice_username_maxlength(),
					SDKStrings.getInstance().get_anyoffice_common_confirm());
			setIsLogin(false);
			isLogin(0);
		
		} else if (passwordInput.length() > 64) {
			loginErrorMsg(this, this, SDKStrings.getInstance().get_anyoffice_login_faillog_anyoffice_password_maxlength(),
					SDKStrings.getInstance().get_anyoffice_common_confirm());
			setIsLogin(false);
			isLogin(0);
		
		} else {
			// A fresh UserInfo replaces the stored one, so a domain or name from an earlier
			// attempt is not kept.
			LoginParam.UserInfo userInfo = new LoginParam().new UserInfo();
			userInfo.domain = domainInput;
			userInfo.userName = usernameInput;
			userInfo.password = passwordInput;
	        
			loginParam.setUserInfo(userInfo);
			// Posted through the handler rather than calling lock directly, the same way the
			// worker thread's unlock and error messages arrive.
			myLock(SDKStrings.getInstance().get_amyoffice_msg_loging());
			// 认证
			Thread doLogin = new Thread() {
				public void run() {
					int iRet;
					// Checks run in this order: the AnyOffice-installed requirement gives -4302,
					// then the root check gives -1011, and only if both pass is the native gateway
					// authentication called. Either local code skips the network step.
					if (true == loginParam.getCheckAnyOfficeWhenLogin() && !Utils.isAppInstalled(context, loginParam.getAnyOfficePackageName())) {
						iRet = -4302;
					} else if (true == loginParam.isRootCheck() && DeviceManager.getInstance().isRoot()) {
									iRet = -1011;
					} else {
						iRet = LoginAgent.getInstance().nativeDoGatewayAuthentication(
							loginParam.getAutoLoginType().getType(), loginParam);
					}
					// On success the flow fetches app policy, resets the gesture lock count and
					// timer flag, notifies the app callback and finishes; each step runs on this
					// worker thread or on threads it starts.
					if (0 == iRet) {
						LoginParam nativeLoginParam = LoginAgent.getInstance().nativeGetLoginParam();
						
						boolean isUseSecureTransfer;
						// Defaults to secure transfer when no native parameters come back.
						if (null == nativeLoginParam) {
							isUseSecureTransfer = true;
						} else {
							isUseSecureTransfer = nativeLoginParam.isUseSecureTransfer();
						}
						// The policy fetch runs on its own thread so finish() below does not wait
						// for it. If the user turns out not to be authenticated, only the login
						// guard is cleared.
						Thread getAppPolicy = new Thread() {
							public void run(){
								try {
									String strPolicy = LoginAgent.getInstance().getAppPolicySync(isUseSecureTransfer);
									if (null == strPolicy) {
										Log.e("SDK", "get app policy failed");
									}
								} catch (UserNotAuthenticatedException e) {
									setIsLogin(false);
									return;
								}
									
							}
						};
						getAppPolicy.start();
						
						//设置默认的autologin为1
						KeySpace.setGroupItemPrivate("GESTURELOGIN", "autologin", "1");
						GestureManager.resetLockTimes();
						// The flag set in onCreate is released here and nowhere else in this
						// class.
						SDKBaseActivity.setNotStartTimer(false);	
						
						// The callback is read again inside the thread and then cleared, so it
						// receives the result once.
						if (null != LoginAgent.getInstance().getLoginCallback()) {
							Thread notifyApp = new Thread() {
								public void run() {
									LoginCallback callback = LoginAgent.getInstance().getLoginCallback();
									callback.receiveLoginResult(0);
									LoginAgent.getInstance().setLoginCallback(null);
								}
							};
							notifyApp.start();
							
						}
						
						// notifySendMessage and finish run only if the activity is not already
						// finishing, for example after an observer update.
						if (!LoginAuthActivity.this.isFinishing()) {
							LoginAgent.getInstance().notifySendMessage();
							finish();
						}
						
					} else {
						Log.e(LOGTAG, "doGatewatAuthencation failed with error code " + iRet);
						// The unlock and the error report are both queued to the handler in that
						// order, so the progress dialog closes before the error message appears.
						// The handler then re-enables the form.
						if (!LoginAuthActivity.this.isFinishing()) {
							myUnlock();
				    	Message msg = new Message();
				    	msg.what = 1;
				    	msg.arg1 = iRet;		
				    	myLoginHandle.sendMessage(msg);	
						}
					}
				}
			};
			doLogin.start();

		}
		
	}

	/**
	 * Binds the fields to the views createView built, using the fixed ids, and attaches all
	 * listeners. It ends by filling the form from loginParam, so it must run after
	 * setContentView(createView(...)).
	 */
	private void initView() {

		relative = (RelativeLayout)this.findViewById(id_loginauth_relative);
		userName = (EditText)this.findViewById(id_anyoffice_usernameinput);	
		loginButton = (Button)this.findViewById(id_anyoffice_loginbutton);
		autoLoginFlag = (ImageView)this.findViewById(id_anyoffice_autologinflag);
		autoLoginText = (TextView) this.findViewById(id_anyoffice_autologintext);
		clearUserNameImage = (ImageView)this.findViewById(id_anyoffice_clear_username);
		clearPasswordImage = (ImageView)this.findViewById(id_anyoffice_clear_password);
		
		settingImage = (ImageView)this.findViewById(id_anyoffice_loginsetting);			
		
		autoLoginFlag.setOnClickListener(new AutoLoginFlagOnClickListener());
		autoLoginText.setOnClickListener(new AutoLoginTextOnClickListener());
		clearUserNameImage.setOnClickListener(new ClearUserNameImageOnClickListener());
		settingImage.setOnClickListener(new SettingImageOnClickListener());			
		
		// Shows the clear-username icon only while the field has text.
		userName.addTextChangedListener(userNameTextWatcher);
		
		// Only the chosen password widget gets listeners. The plain field also drives the
		// clear-password icon, which the secure widget does not use.
		if (useSecKeyboard) {
			secPassword = (SecEditText)this.findViewById(id_anyoffice_passwordinput);
			secPassword.setOnFocusChangeListener(onFocusChangeListener);				
		} else {
			password = (EditText)this.findViewById(id_anyoffice_passwordinput);
			clearPasswordImage.setOnClickListener(new ClearPasswordImageOnClickListener());
			password.addTextChangedListener(passwordTextWatcher);
			password.setOnFocusChangeListener(onFocusChangeListener);	
		}
		userName.setOnFocusChangeListener(onFocusChangeListener);			
	
		// Tapping outside the inputs hides the keyboard and moves focus to the root layout, so the
		// fields lose focus.
		relative.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				relative.setFocusable(true);
				relative.setFocusableInTouchMode(true);
				relative.requestFocus();

				// Returning false lets the touch continue to other handlers.
				return false;
			}
		});
		loginButton.setOnClickListener(new LoginButtonOnClickListener());
		
		// Swaps the button color on press and release. The configured colors are used when
		// present; otherwise rgb(66,152,253) is used for both states.
		loginButton.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (Utils.isNotEmpty(SdkResourceHelper.getInstance().getColor("loginbutton_color_press", ""))) {
						loginButton.setBackgroundColor(Color.parseColor(
								SdkResourceHelper.getInstance().getColor("loginbutton_color_press", "")));
					} else {
						loginButton.setBackgroundColor(Color.rgb(66, 152, 253));
					}				
						break;
				case MotionEvent.ACTION_UP:
					if (Utils.isNotEmpty(SdkResourceHelper.getInstance().getColor("loginbutton_color", ""))) {
						loginButton.setBackgroundColor(Color.parseColor(
								SdkResourceHelper.getInstance().getColor("loginbutton_color", "")));
					} else {
						loginButton.setBackgroundColor(Color.rgb(66, 152, 253));
					}	
						break;
				default: break;
				}				
				// Returning false leaves the click to LoginButtonOnClickListener.
				return false;
			}
		});		
		
		// Shows the pressed and released images of the settings icon; the click itself is handled
		// by SettingImageOnClickListener.
		settingImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Utils.setImageViewPhoto(activity, settingImage, "anyoffice_setting_on.png");
					break;
				case MotionEvent.ACTION_UP:
					Utils.setImageViewPhoto(activity, settingImage, "anyoffice_setting_off.png");
					break;
				default:
					break;
				}	
				return false;
			}
		});			
		initData();
	}
	
	/**
	 * Shows the clear-password icon only while the plain password field is non-empty.
	 */
	TextWatcher passwordTextWatcher = new TextWatcher() {			
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {				
		}			
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String password = s.toString();			
			if (0 < password.length()) {
				clearPasswordImage.setVisibility(View.VISIBLE);
			} else {
				clearPasswordImage.setVisibility(View.GONE);
			}
		}
	};	

	/**
	 * Any type other than auto_login_disable, including null, shows the checked image and stores
	 * auto_login_enable back into loginParam.
	 */
	private void setAutoLoginFlagStatus(LoginParam.AutoLoginType loginType) {		
		if (LoginParam.AutoLoginType.auto_login_disable == loginType) {
			Utils.setImageViewPhoto(activity, autoLoginFlag, "anyoffice_check_off.png");
			autoLogin = CHECK_OFF;
			loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_disable);
		} else {
			Utils.setImageViewPhoto(activity, autoLoginFlag, "anyoffice_check_on.png");
			autoLogin = CHECK_ON;
			loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_enable);
		}	
	}		
	
	/**
	 * Toggles from the given state. When called with CHECK_OFF it switches on; any other value
	 * switches off. The choice is written to loginParam, which the worker thread passes to native
	 * authentication.
	 */
	private void changeAutoLoginFlagStatus(int checkStatus) {		
		if (CHECK_OFF == checkStatus) {
			Utils.setImageViewPhoto(activity, autoLoginFlag, "anyoffice_check_on.png");
			autoLogin = CHECK_ON;
			loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_enable);
		} else {
			Utils.setImageViewPhoto(activity, autoLoginFlag, "anyoffice_check_off.png");
			autoLogin = CHECK_OFF;
			loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_disable);
		}
	}
	
	/**
	 * Applies the saved auto-login type to the checkbox and fills the user name from loginParam.
	 */
	private void initData() {
		if (null != loginParam) {	
			LoginParam.AutoLoginType loginType = loginParam.getAutoLoginType();
			setAutoLoginFlagStatus(loginType);
			if (null != loginParam.getUserInfo()) {
				if (null != loginParam.getUserInfo().userName) {
					userName.setText(loginParam.getUserInfo().userName);
				}
				// The saved password is filled in only when auto-login is not disabled; when it is
				// disabled the field is cleared.
				if (LoginParam.AutoLoginType.auto_login_disable != loginType) {
					if (null != loginParam.getUserInfo().password) {
						setPasswordText(loginParam.getUserInfo().password);
					}
				} else {
					setPasswordText("");
				}
				
			}			
		}
		
	}

	/**
	 * The checkbox image and its label share the same toggle.
	 */
	private class AutoLoginFlagOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			changeAutoLoginFlagStatus(autoLogin);				
		}
	}
	
	private class AutoLoginTextOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			changeAutoLoginFlagStatus(autoLogin);				
		}
	}
	
	/**
	 * Clears the field and hides the icon directly, without waiting for the text watcher.
	 */
	private class ClearUserNameImageOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			userName.setText("");
			clearUserNameImage.setVisibility(View.GONE);
		}
	}
	
	private class ClearPasswordImageOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			setPasswordText("");
			clearPasswordImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens configuration without a request code, so onActivityResult does not rebuild the view on
	 * return. Address changes reach this screen through the shared LoginParam.
	 */
	private class SettingImageOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Log.d(LOGTAG, "on click Settings, start LoginConfigActivity");
			Intent intent = new Intent(LoginAuthActivity.this,
					LoginConfigActivity.class);
			LoginAuthActivity.this.startActivity(intent);	
		}
	}
	
	TextWatcher userNameTextWatcher = new TextWatcher() {			
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {				
		}			
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String username = s.toString();			
			if (0 < username.length()) {
				clearUserNameImage.setVisibility(View.VISIBLE);
			} else {
				clearUserNameImage.setVisibility(View.GONE);
			}			
		}
	};
	
	/**
	 * On focus the caret moves to the end of the text; on losing focus it returns to the start.
	 * The same static instance is shared by the user name and password fields.
	 */
	static	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText=(EditText) v;
			if(!editText.isFocused()){
				editText.setSelection(0);
			}else{
			int textLength = editText.getText().length();
			editText.setSelection(textLength);
			}
			
		}
	};
	
	/**
	 * 1 disables the inputs and 0 enables them again; other values do nothing.
	 */
	public void isLogin(int i) {		 
		// Returns without change if any of these views is null. When the secure keyboard is used,
		// the plain password field is never assigned, so in that mode nothing is toggled here.
		if (null == userName || null == password || null == autoLoginFlag ||
		   null == clearPasswordImage || null == clearUserNameImage) {
			return;
		}
		switch (i) {		
		case 0:
			userName.setEnabled(true);
			setPasswordEnable(true);
			autoLoginFlag.setEnabled(true);
			clearPasswordImage.setEnabled(true);
			clearUserNameImage.setEnabled(true);
			break;		
		case 1:
			userName.setEnabled(false);
			setPasswordEnable(false);
			autoLoginFlag.setEnabled(false);
			clearPasswordImage.setEnabled(false);
			clearUserNameImage.setEnabled(false);
			break;		
		default:
			break;
		}		
	}

	/**
	 * Synchronized because worker threads clear logining while the UI thread reads it.
	 */
	private synchronized boolean isLogining() {
		return logining;
	}
	
	private synchronized void setIsLogin(boolean flag) {
		logining = flag;
	}
	/**
	 * Handles the login button with the same validation as startLogin. Here, though, the MDM check
	 * comes after the input is validated and stored.
	 */
	private class LoginButtonOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (isLogining()) {
				return;
			}
			setIsLogin(true);	
			String domainInput = "";
			String usernameInput	= userName.getText().toString();
			String passwordInput	= getPasswordText();

			String noPassword = "0";
			String offline = "0";
			String[] strArray = usernameInput.split("\\\\");
			if (2 == strArray.length) {
				domainInput = strArray[0];
				usernameInput = strArray[1];
			}
			InetSocketAddress internetAddress = loginParam.getInternetAddress();
			InetSocketAddress intranetAddress = loginParam.getIntranetAddress();
			isLogin(1);
			if (null == internetAddress && null == intranetAddress) {
				loginErrorMsg(LoginAuthActivity.this, LoginAuthActivity.this, SDKStrings.getInstance().get_anyoffice_setting_fill_emailaddr(),
						SDKStrings.getInstance().get_anyoffice_common_confirm());
				setIsLogin(false);
				isLogin(0);
			} else if ((offline.equals("0") || noPassword.equals("0")) && (usernameInput.equals("") || passwordInput.equals(""))) {
				loginErrorMsg(LoginAuthActivity.this, LoginAuthActivity.this, SDKStrings.getInstance().get_anyoffice_login_faillog_errorproof(),
						SDKStrings.getInstance().get_anyoffice_common_confirm());
				setIsLogin(false);
				isLogin(0);
			
			} else if (usernameInput.trim().length() > 63) {
				loginErrorMsg(LoginAuthActivity.this, LoginAuthActivity.this, SDKStrings.getInstance().get_anyoffice_login_faillog_anyoffice_username_maxlength(),
						SDKStrings.getInstance().get_anyoffice_common_confirm());
				setIsLogin(false);
				isLogin(0);
			
			} else if (passwordInput.length() > 64) {
				loginErrorMsg(LoginAuthActivity.this, LoginAuthActivity.this, SDKStrings.getInstance().get_anyoffice_login_faillog_anyoffice_password_maxlength(),
						SDKStrings.getInstance().get_anyoffice_common_confirm());
				setIsLogin(false);
				isLogin(0);
			
			} else {
				LoginParam.UserInfo userInfo = new LoginParam().new UserInfo();
				userInfo.domain = domainInput;
				userInfo.userName = usernameInput;
				userInfo.password = passwordInput;
		        
				loginParam.setUserInfo(userInfo);
				// When the native MDM check returns 0 and the parameters require it, the guard is
				// cleared and the form re-enabled before the flow goes to AnyOffice. The login is
				// resubmitted from onResume later.
				if (0 == LoginAgent.getInstance().nativeCheckMDMValid() && loginParam.isCheckMdmWhenLogin()) {
					Log.e("hyb", "loginbutton mdm");
					setIsLogin(false);
					isLogin(0);
					lock("mdm checking ...", null);
					setMdmChecking(true);
					gotoAnyOffice();
				}else {
				
					// This worker-thread body matches the one in startLogin; the same order of
					// checks and the same success and failure steps apply.
					myLock(SDKStrings.getInstance().get_amyoffice_msg_loging());
					// 认证
					Thread doLogin = new Thread() {
						public void run() {
							int iRet;
							if (true == loginParam.getCheckAnyOfficeWhenLogin() && !Utils.isAppInstalled(context, loginParam.getAnyOfficePackageName())) {
								iRet = -4302;
							} else if (true == loginParam.isRootCheck() && DeviceManager.getInstance().isRoot()) {
											iRet = -1011;
							} else {
											iRet = LoginAgent.getInstance().nativeDoGatewayAuthentication(
								loginParam.getAutoLoginType().getType(), loginParam);
							}
							if (0 == iRet) {
								LoginParam nativeLoginParam = LoginAgent.getInstance().nativeGetLoginParam();
								
								boolean isUseSecureTransfer;
								if (null == nativeLoginParam) {
									isUseSecureTransfer = true;
								} else {
									isUseSecureTransfer = nativeLoginParam.isUseSecureTransfer();
								}
								Thread getAppPolicy = new Thread() {
									public void run(){
										try {
											String strPolicy = LoginAgent.getInstance().getAppPolicySync(isUseSecureTransfer);
											if (null == strPolicy) {
												Log.e("SDK", "get app policy failed");
											}
										} catch (UserNotAuthenticatedException e) {
											setIsLogin(false);
											return;
										}
											
									}
								};
								getAppPolicy.start();
								
								//设置默认的autologin为1
								KeySpace.setGroupItemPrivate("GESTURELOGIN", "autologin", "1");
								
								GestureManager.resetLockTimes();
								SDKBaseActivity.setNotStartTimer(false);	
								
								if (null != LoginAgent.getInstance().getLoginCallback()) {
									Thread notifyApp = new Thread() {
										public void run() {
											LoginCallback callback = LoginAgent.getInstance().getLoginCallback();
											callback.receiveLoginResult(0);
											LoginAgent.getInstance().setLoginCallback(null);
										}
									};
									notifyApp.start();
								}								
								
								if (!LoginAuthActivity.this.isFinishing()) {
									LoginAgent.getInstance().notifySendMessage();
									finish();
								}								
								
							} else {
								Log.e(LOGTAG, "doGatewatAuthencation failed with error code " + iRet);
								if (!LoginAuthActivity.this.isFinishing()) {
									myUnlock();
							    	Message msg = new Message();
							    	msg.what = 1;
							    	msg.arg1 = iRet;		
							    	myLoginHandle.sendMessage(msg);	
								}							
							}
						}
					};
					doLogin.start();
				}
			}			
		}
	}
	
	
	/**
	 * Runs on the main looper and is the single place where the dialog, the AnyOffice hand-off,
	 * resubmission and error display happen for the worker threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myLoginHandle = new Handler(){
    	public void handleMessage(Message msg) {
    		
    		switch (msg.what) {    			
    			case FLAG_LOCK:
		    		{
		    			Bundle data = msg.getData();
		    			String hint = data.getString("hint");
		    			lock(hint, null);
		    		}
	    			break;
    			
				case FLAG_UNLOCK:
					unlock();
	    			break;
    			case FLAG_GOTO_ANYOFFICE:
    				gotoAnyOffice();
    				break;
				case FLAG_SELF_CLICK:
					startLogin();
					break;
    	            
    			case 1:    				
    				// Error text is shown only for codes that have a description. Even without
    				// one, the guard below is still cleared and the form re-enabled.
    				if (null != Utils.getErrorDiscription(msg.arg1)) {
						switch (msg.arg1) {
						   			// For -5, a message from LoginAgent.authErrorMsg is preferred;
						   			// the generic description is used only when that message is
						   			// null or empty.
						   			case -5:
						   				String authErrorMessage = LoginAgent.getInstance().authErrorMsg();
						   				if (null != authErrorMessage && !"".equals(authErrorMessage)) {
						   					Utils.showToast(LoginAuthActivity.this, authErrorMessage, Toast.LENGTH_SHORT);
						   				} else {
						   					Utils.showToast(LoginAuthActivity.this, Utils.getErrorDiscription(msg.arg1), Toast.LENGTH_SHORT);  
						   				}
						   				break;
						   			case -1011:
						   				loginErrorMsg(LoginAuthActivity.this, LoginAuthActivity.this, Utils.getErrorDiscription(msg.arg1),
		    									SDKStrings.getInstance().get_anyoffice_common_confirm());				   			
						   				break;
						   			// The description is used as a format string: the bound user
						   			// fills the first placeholder and the AnyOffice display name
						   			// the second.
						   			case -5003:
	    					   			Utils.showToast(LoginAuthActivity.this, String.format(Utils.getErrorDiscription(msg.arg1), 
		    									LoginAgent.getInstance().getBindUser(), loginParam.getAnyOfficeDisplayName()), Toast.LENGTH_SHORT);
	    					   			break;
		    						// The AnyOffice display name fills the single placeholder.
		    						case -4302:
	    					   			Utils.showToast(LoginAuthActivity.this, String.format(Utils.getErrorDiscription(msg.arg1), 
		    									loginParam.getAnyOfficeDisplayName()), Toast.LENGTH_SHORT);
	    					   			break;
						   			default:
						   				Log.e(LOGTAG, "handle error:" + Utils.getErrorDiscription(msg.arg1));
		    							Utils.showToast(LoginAuthActivity.this, Utils.getErrorDiscription(msg.arg1), Toast.LENGTH_SHORT);
						   				break;
						   			}
					}
					// Every error message ends the attempt: the guard is released and the inputs
					// are enabled again.
					setIsLogin(false);
					isLogin(0);
    	            break;	    	        
    			default:
    				break;
    		}
    	}
	};
	
	/**
	 * Shows a modal dialog with one button that only dismisses it.
	 */
	public void loginErrorMsg(Context context, Activity activity, String message, String buttonMessage) {
		CustomAlertDialog dialog = new CustomAlertDialog(context, activity);
        dialog.setMessage(message);
        dialog.setSignalButton(buttonMessage, new DismissClickListener(dialog));
        dialog.show();
  }
       
    /**
     * Holds the dialog so the button can dismiss it; dialog is null-checked before dismissing.
     */
    private static class DismissClickListener implements View.OnClickListener {  
        CustomAlertDialog dialog = null;  
        
        public DismissClickListener(CustomAlertDialog dialog) {  
            this.dialog = dialog;
        }  
          
        public void onClick(View v) {  
            if (dialog != null) {  
                dialog.dismiss();
            }
        }  
    } 
    
/**
 * Builds the whole form in code. A full-screen RelativeLayout holds a centered vertical column
 * with the logo, user name, password, auto-login row, login button and a 50dp spacer. A settings
 * icon sits at the bottom right. Ids are assigned so initView can look the views up.
 */
@SuppressLint("NewApi")
public View createView(Context context) {
	LinearLayout linearLayout = null;
	RelativeLayout.LayoutParams relativeLayoutParams = null;
	LinearLayout.LayoutParams linearLayoutParams = null;
	
	RelativeLayout ret = new RelativeLayout(context);
	ret.setFitsSystemWindows(true);
	// initView looks up this id and gives the layout the touch listener that hides the keyboard.
	ret.setId(id_loginauth_relative);
	relativeLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		ret.setBackground(Utils.getDrawable(context, "sdk_login_bg.png", 0));
	} else {
		ret.setBackgroundDrawable(Utils.getDrawable(context, "sdk_login_bg.png", 0));
	}
	ret.setLayoutParams(relativeLayoutParams);
	ret.setFocusable(true);
	ret.setFocusableInTouchMode(true);
	// Exempts the settings icon from the layout's gravity.
	ret.setIgnoreGravity(id_anyoffice_loginsetting);
		linearLayout = new LinearLayout(context);
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.setLayoutParams(relativeLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
			ImageView imgView = createHeadImage(context);
			linearLayout.addView(imgView);
				LinearLayout userNameLayout = createUserName(context);
			linearLayout.addView(userNameLayout);			
			// Which password widget is built depends on useSecKeyboard; both get
			// id_anyoffice_passwordinput.
			if (useSecKeyboard) {
				LinearLayout passwordLayout = createSecPassWord(context);
				linearLayout.addView(passwordLayout);
			} else {
				FrameLayout passwordLayout = createPassWord(context);
				linearLayout.addView(passwordLayout);
			}
			LinearLayout autoLoginLayout = createAutoLogin(context);
			// INVISIBLE rather than GONE, so the row still takes up its space when the
			// configuration turns auto-login off.
			if ("0".equals(SdkResourceHelper.getInstance().getConfig("defaultAutoLoginFlag", "1"))) {
				autoLoginLayout.setVisibility(View.INVISIBLE);
			}
		linearLayout.addView(autoLoginLayout);
		Button button = createLoginButton(context);
		linearLayout.addView(button);
		// Empty spacer at the bottom of the column.
		View view = new View(context);
		linearLayoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.dip2px(context, 50));
		view.setLayoutParams(linearLayoutParams);
		linearLayout.addView(view);
	ret.addView(linearLayout);
	ImageView settingImg = new ImageView(context);
	settingImg.setId(id_anyoffice_loginsetting);
	relativeLayoutParams = new RelativeLayout.LayoutParams(
			Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_loginsetting_width_size()),
			Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_loginsetting_height_size()));
	relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	relativeLayoutParams.bottomMargin = Utils.dip2px(context, 15);
	relativeLayoutParams.rightMargin = Utils.dip2px(context, 15);
	// The baseline is a zero-height view aligned to the parent's bottom. Placing the icon above it
	// with a 15dp bottom margin keeps the icon 15dp above the bottom edge and 15dp from the right.
	relativeLayoutParams.addRule(RelativeLayout.ABOVE, id_anyoffice_baseline);
	settingImg.setLayoutParams(relativeLayoutParams);
	settingImg.setImageDrawable(Utils.getDrawable(context, "anyoffice_setting_off.png"));
	// A "1" config value hides the settings icon but keeps its place.
	if ("1".equals(SdkResourceHelper.getInstance().getConfig("hideLoginsettingBtn", "0"))) {
		settingImg.setVisibility(View.INVISIBLE);
	}
	ret.addView(settingImg);
	
	View baselineView = new View(context);
	baselineView.setId(id_anyoffice_baseline);
	relativeLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			0);
	relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	relativeLayoutParams.bottomMargin = 0;
	baselineView.setLayoutParams(relativeLayoutParams);
	ret.addView(baselineView);	
	return ret;
}

/**
 * Builds the logo, sized from the configured dp values, with 270 by 270 dp as the default.
 */
private ImageView createHeadImage(Context context) {
	ImageView imageView = new ImageView(context);
	LinearLayout.LayoutParams iParams;
	int loginLogoWidth = Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_logo_width_dp", "270")));
	int loginLogoHeight = Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_logo_height_dp", "270")));
	iParams = new LinearLayout.LayoutParams(loginLogoWidth, loginLogoHeight);
	iParams.gravity = Gravity.CENTER_HORIZONTAL;
	iParams.bottomMargin = Utils.dip2px(context, 15);
	imageView.setLayoutParams(iParams);
	
	// Languages containing "zh" always get the base logo. Other languages use the English logo
	// when that drawable exists and fall back to the base logo otherwise.
	if (Locale.getDefault().getLanguage().contains("zh")) {
		imageView.setImageDrawable(
				Utils.getDrawable(context, "sdk_login_logo.png", 0));		
	} else {
		if (Utils.isDrawableExist(context, "sdk_login_logo_en.png")) {
			imageView.setImageDrawable(
					Utils.getDrawable(context, "sdk_login_logo_en.png", 0));
		} else {
			imageView.setImageDrawable(
					Utils.getDrawable(context, "sdk_login_logo.png", 0));
		}
	}	
	return imageView;
}

/**
 * Builds the bordered user-name row: an icon, the input and the clear button side by side. Border
 * width, border color and background come from the configuration, with 1dp, #b6b6b7 and white as
 * defaults.
 */
private LinearLayout createUserName(Context context) {
	LinearLayout linearLayout = null;
	EditText editText = null;
	ImageView imgView = null;
	ImageView imgViewClear = null;
	LinearLayout.LayoutParams lParams = null;
	linearLayout = new LinearLayout(context);
	linearLayout.setId(id_anyoffice_username);
	int loginUsernameWidth = Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_username_width_dp", "270")));
	int loginUsernameHeight = Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_username_height_dp", "45")));
	lParams = new LinearLayout.LayoutParams(loginUsernameWidth, loginUsernameHeight);
	lParams.gravity = Gravity.CENTER_HORIZONTAL;
	lParams.topMargin = Utils.dip2px(context, 15);
	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	linearLayout.setGravity(Gravity.CENTER_VERTICAL);
	linearLayout.setLayoutParams(lParams);
		GradientDrawable gdd = new GradientDrawable();
		int userBorderWidth = Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("user_borderwidth_dp", "1")));
		int userBorderColor = Color.parseColor(SdkResourceHelper.getInstance().getColor("user_border_color", "#b6b6b7"));
		gdd.setStroke(userBorderWidth, userBorderColor);
		gdd.setColor(Color.parseColor(SdkResourceHelper.getInstance().getColor("user_background_color", "#FFFFFF")));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			linearLayout.setBackgroundDrawable(gdd);
		} else {
			linearLayout.setBackground(gdd);
		}
		imgView = new ImageView(context);
		imgView.setId(id_anyoffice_login_user);
		lParams = new LinearLayout.LayoutParams(
				Utils.dip2px(context, 0),
				Utils.dip2px(context, 20));
		lParams.gravity = Gravity.CENTER_VERTICAL;
		lParams.weight = 1f;	
		lParams.leftMargin = Utils.dip2px(context, 10);
		imgView.setLayoutParams(lParams);
		imgView.setImageDrawable(Utils.getDrawable(context, "sdk_loginauth_user.png"));
		linearLayout.addView(imgView);
		
		editText = new EditText(context);
		editText.setId(id_anyoffice_usernameinput);
		lParams = new LinearLayout.LayoutParams(
				Utils.dip2px(context, 0),
				LinearLayout.LayoutParams.MATCH_PARENT);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		// The children have zero width and share the row width by weight: icon 1, input 8, clear
		// button 1.
		lParams.weight = 8f;
		editText.setLayoutParams(lParams);
		editText.setSingleLine(true);
		if (Utils.isNotEmpty(SdkResourceHelper.getInstance().getString("username", ""))) {
			editText.setHint(SdkResourceHelper.getInstance().getString("username", ""));
		} else {
			editText.setHint(
					SDKStrings.getInstance().get_anyoffice_login_username());
		}
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		editText.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			editText.setBackgroundDrawable(null);
		} else {
			editText.setBackground(null);
		}
		editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		linearLayout.addView(editText);
		
		imgViewClear = new ImageView(context);
		imgViewClear.setId(id_anyoffice_clear_username);
		lParams = new LinearLayout.LayoutParams(
				Utils.dip2px(context, 0),
				Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_height_size()), 21f);
		// The weight of 21f passed to the constructor is replaced by 1f here, so the split stays
		// 1:8:1.
		lParams.weight = 1f;
		lParams.rightMargin = Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_margin_right_size());
		imgViewClear.setLayoutParams(lParams);
		imgViewClear.setVisibility(View.GONE);
		imgViewClear.setImageDrawable(Utils.getDrawable(context, "anyoffice_clear_input.png"));
		linearLayout.addView(imgViewClear);
		return linearLayout;
	}
/**
 * Builds the plain password field in a FrameLayout, with a lock icon and a clear button overlaid
 * on the field's left and right.
 */
private FrameLayout createPassWord(Context context) {
	FrameLayout frameLayout = null;
	
	EditText editText = null;
	ImageView imgView = null;
	ImageView imgViewClear = null;
	LinearLayout.LayoutParams lParams = null;
	FrameLayout.LayoutParams fParams = null;
	frameLayout = new FrameLayout(context);
	lParams = new LinearLayout.LayoutParams(
			Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_password_width_dp", "270"))),
			Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_password_height_dp", "45"))));
	lParams.gravity = Gravity.CENTER_HORIZONTAL;
	// The gap above the field comes from the configuration, 0dp by default.
	lParams.topMargin =Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_inputfield_space", "0")));
	frameLayout.setLayoutParams(lParams);
		
		editText = new EditText(context);
		editText.setId(id_anyoffice_passwordinput);
		fParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		editText.setLayoutParams(fParams);
		// The left padding of 50dp clears the icon, which starts at 15dp and is 20dp wide, so it
		// ends at 35dp and leaves a 15dp gap before the text. The right padding of 35dp keeps text
		// away from the clear button.
		editText.setPadding(Utils.dip2px(context, 50), 0, Utils.dip2px(context, 35), 0);
		editText.setSingleLine(true);
		GradientDrawable gdd = new GradientDrawable();
		gdd.setStroke(Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("pwd_borderwidth_dp", "1"))), 
				Color.parseColor(SdkResourceHelper.getInstance().getColor("pwd_border_color", "#b6b6b7")));
		gdd.setColor(Color.parseColor(SdkResourceHelper.getInstance().getColor("pwd_background_color", "#FFFFFF")));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			editText.setBackgroundDrawable(gdd);
		} else {
			editText.setBackground(gdd);
		}
		// This hint is overwritten just below by either the configured string or the same SDK
		// string.
		editText.setHint(SDKStrings.getInstance().get_anyoffice_login_passward());
		if (Utils.isNotEmpty(SdkResourceHelper.getInstance().getString("password", ""))) {
			editText.setHint(SdkResourceHelper.getInstance().getString("password", ""));
		} else {
			editText.setHint(
					SDKStrings.getInstance().get_anyoffice_login_passward());
		}
		
		// The password variation masks the input.
		editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		frameLayout.addView(editText);
		
		imgView = new ImageView(context);
		imgView.setId(id_anyoffice_login_password);
		fParams = new FrameLayout.LayoutParams(
				Utils.dip2px(context, 20),
				Utils.dip2px(context, 20), Gravity.CENTER_VERTICAL);
		fParams.leftMargin = Utils.dip2px(context, 15);
		imgView.setLayoutParams(fParams);
		imgView.setImageDrawable(Utils.getDrawable(context, "sdk_loginauth_password.png"));
		frameLayout.addView(imgView);
		
		imgViewClear = new ImageView(context);
		imgViewClear.setId(id_anyoffice_clear_password);
		fParams = new FrameLayout.LayoutParams(
				Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_width_size()),
				Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_height_size()),
				Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		fParams.rightMargin = Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_margin_right_size());
		imgViewClear.setLayoutParams(fParams);
		imgViewClear.setVisibility(View.GONE);
		imgViewClear.setImageDrawable(Utils.getDrawable(context, "anyoffice_clear_input.png"));
		frameLayout.addView(imgViewClear);
	return frameLayout;
}

/**
 * Builds the secure-keyboard password widget with the same size and border settings as the plain
 * field.
 */
private LinearLayout createSecPassWord(Context context) {
	LinearLayout.LayoutParams lParams = null;
	int loginPasswordWidth = Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_password_width_dp", "270")));
	int loginPasswordHeight = Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_password_height_dp", "45")));
	lParams = new LinearLayout.LayoutParams(loginPasswordWidth, loginPasswordHeight);
	lParams.gravity = Gravity.CENTER_HORIZONTAL;
	lParams.topMargin = Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("login_inputfield_space", "0")));
	
	SecEditText secPassword = new SecEditText(context);
	secPassword.setLayoutParams(lParams);
	secPassword.setId(id_anyoffice_passwordinput);
	secPassword.setLogoVisible(true);
	secPassword.useForLoginView(true);
	// When the secure keyboard's done button fires, any dialog is dismissed, the MDM flag is
	// cleared and FLAG_SELF_CLICK resubmits the login through startLogin.
	secPassword.setDoneButtonCallback(new DoneButtionCallback() {			
		@Override
		public void receiveLoginResult() {
			Log.i(LOGTAG, "SecEditText receiveLoginResult");
			unlock();
			setMdmChecking(false);
			Message msg = new Message();
    		msg.what = FLAG_SELF_CLICK;
    		myLoginHandle.sendMessage(msg);
		}
	});
	secPassword.setHint(SDKStrings.getInstance().get_anyoffice_login_passward());
	GradientDrawable gdd = new GradientDrawable();
	int pwdBorderWidth = Utils.dip2px(context, Integer.parseInt(SdkResourceHelper.getInstance().getDimen("pwd_borderwidth_dp", "1")));
	int pwdBorderColor = Color.parseColor(SdkResourceHelper.getInstance().getColor("pwd_border_color", "#b6b6b7"));
	gdd.setStroke(pwdBorderWidth, pwdBorderColor);
	gdd.setColor(Color.parseColor(SdkResourceHelper.getInstance().getColor("pwd_background_color", "#FFFFFF")));

	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		secPassword.setBackgroundDrawable(gdd);
	} else {
		secPassword.setBackground(gdd);
	}	
	secPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	return secPassword;
}


/**
 * Builds the auto-login row: a 15dp checkbox image and its label. The image starts unchecked;
 * initData then sets it from loginParam.
 */
private LinearLayout createAutoLogin(Context context) {
	LinearLayout linearLayout = null;
	ImageView imgView = null;
	TextView textView = null;
	LinearLayout.LayoutParams lParams = null;
	linearLayout = new LinearLayout(context);
	linearLayout.setId(id_anyoffice_autologin);
	lParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 270), Utils.dip2px(context, 45));
	lParams.gravity = Gravity.CENTER_HORIZONTAL;
	linearLayout.setLayoutParams(lParams);		
		imgView = new ImageView(context);
		imgView.setId(id_anyoffice_autologinflag);
		lParams = new LinearLayout.LayoutParams(
				Utils.dip2px(context, 15),
				Utils.dip2px(context, 15));
		lParams.gravity = Gravity.CENTER_VERTICAL;
		imgView.setLayoutParams(lParams);
		imgView.setImageDrawable(Utils.getDrawable(context, "anyoffice_check_off.png"));
		linearLayout.addView(imgView);
		textView = new TextView(context);
		textView.setId(id_anyoffice_autologintext);
		lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		lParams.leftMargin = Utils.dip2px(context, 10);
		textView.setLayoutParams(lParams);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setText(SDKStrings.getInstance().get_anyoffice_login_autologin());
		textView.setTextColor(Color.rgb(0, 0, 0));
		linearLayout.addView(textView);
	return linearLayout;
}

/**
 * Builds the 270 by 43 dp login button. Its background uses the configured color, or
 * rgb(66,152,253) when none is configured, matching the touch listener's released state.
 */
private Button createLoginButton(Context context) {
	Button button = null;
	button = new Button(context);
	button.setId(id_anyoffice_loginbutton);
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 270), Utils.dip2px(context, 43));
	button.setLayoutParams(layoutParams);
	button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	button.setTextColor(Color.rgb(255, 255, 255));
	if (Utils.isNotEmpty(SdkResourceHelper.getInstance().getColor("loginbutton_color", ""))) {
		button.setBackgroundColor(Color.parseColor(SdkResourceHelper.getInstance().getColor("loginbutton_color", "")));
	} else {
		button.setBackgroundColor(Color.rgb(66, 152, 253));
	}	
	// The SDK login string is passed as the second argument to the configured-string lookup.
	button.setText(SdkResourceHelper.getInstance().getString("login", SDKStrings.getInstance().get_anyoffice_login_login()));
	return button;
}

/**
 * Posts FLAG_LOCK with the hint in a Bundle, so the dialog is shown on the UI thread even when
 * this is called elsewhere.
 */
private void myLock(String hint) {
	Message msg = new Message();
	msg.what = FLAG_LOCK;
	Bundle data = new Bundle();
	data.putString("hint", hint);
	msg.setData(data);
	myLoginHandle.sendMessage(msg);	
}
/**
 * Replaces loadProgress with a new loading dialog. If no dialog is returned, nothing is shown and
 * loadProgress stays null.
 */
public void lock(String message, Runnable r) {
	
		loadProgress = CustomProgressDialog.getLoadingDialog(activity, message);
		if(null == loadProgress){
			return;
		}
        // Showing is allowed only for the duration of this show() call.
        loadProgress.setCanShow(true);
        loadProgress.show();
        loadProgress.setCanShow(false);
}
/**
 * A second call does nothing, because the first one clears loadProgress.
 */
public void unlock() {	
		if(null == loadProgress){
			return;
		}
        loadProgress.dismiss();
        loadProgress = null;
}

/**
 * Posts FLAG_UNLOCK so the worker thread's unlock runs on the UI thread.
 */
private void myUnlock() {
	Message msg = new Message();
	msg.what = FLAG_UNLOCK;
	myLoginHandle.sendMessage(msg);
}
	
	/**
	 * Dismisses any open dialog and stops listening to the SDK observable before the activity is
	 * torn down.
	 */
	@Override
	protected void onDestroy() {
		unlock();
		Observable observable = SDKContext.getInstance().getObserver();
		if (observable != null) {
			observable.deleteObserver(this);
		}
		super.onDestroy();
	}

	/**
	 * Any notification, whatever its data, closes the login screen.
	 */
	public void update(Observable observable, Object data) {
		this.finish();
	}
	
	/**
	 * Returns today's date as a four-digit year, two-digit month and two-digit day, joined by
	 * hyphens, in the default locale and time zone.
	 */
	public String getCurrentDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }
	
	/**
	 * The three password helpers dispatch on useSecKeyboard to whichever of secPassword and
	 * password was built.
	 */
	private void setPasswordText(String pw) {
		if (useSecKeyboard) {
			secPassword.setText(pw);
		} else {
			password.setText(pw);
		}
	}
	
	private void setPasswordEnable(boolean b) {
		if (useSecKeyboard) {
			secPassword.setEnabled(b);
		} else {
			password.setEnabled(b);
		}
	}
	
	/**
	 * The secure widget's getText already returns a String; the plain EditText's Editable is
	 * converted.
	 */
	private String getPasswordText() {
		if (useSecKeyboard) {
			return secPassword.getText();
		} else {
			return password.getText().toString();
		}
	}
}
