/*
 * Lets the user view and edit two gateway addresses, an internet one and an intranet one, held in
 * the LoginParam that LoginAgent supplies. The whole screen is built in code: createView assigns
 * fixed view ids, and initView then finds the views by those ids, so the build must come first.
 * initData copies the stored addresses into the two text fields. onSave checks each field with
 * checkAddress, parses it with string2inetaddress, writes the result into loginParam and into
 * SharedPreferences, and closes the screen. onBack compares the fields with the stored values, and
 * any notification from the SDK observable closes the screen through update.
 */
package com.huawei.anyoffice.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.sandbox.SDKScreenShot;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity registers itself as an Observer on the SDK observable in onCreate and removes
 * itself in onDestroy, so an SDK notification can close it at any time.
 */
public class LoginConfigActivity extends SDKBaseActivity implements Observer {
    
    /**
     * Hand-assigned view ids. The builder methods set them, initView looks them up with
     * findViewById, and RelativeLayout BELOW rules refer to them, so each value must stay unique
     * among the views of this screen.
     */
    private final int                id_anyoffice_toptoolbar                = 10000;
    private final int                id_anyoffice_toptoolbar_back           = 10001;
    private final int                id_anyoffice_toptoolbar_save           = 10002;
    private final int                id_anyoffice_setting_addr              = 10003;
    private final int                id_anyoffice_internetaddr              = 10004;
    private final int                id_anyoffice_setting_internetaddr      = 10005;
    private final int                id_anyoffice_internetaddr_input        = 10006;
    private final int                id_anyoffice_clear_internetaddr_input  = 10007;
    private final int                id_anyoffice_intranetaddr              = 10008;
    private final int                id_anyoffice_setting_intranetaddr      = 10009;
    private final int                id_anyoffice_intranetaddr_input        = 10010;
    private final int                id_anyoffice_clear_intranetaddr_input  = 10011;
    private final int                id_anyoffice_versionname               = 10015;
    private final int                id_anyoffice_relative                  = 10016;
    private final int				 id_anyoffice_titlelines				= 10017;
    
    /**
	 * add Local Port range limitation
	 */
    private final int GATEWAY_MAXPORT = 65535;
    
    /**
     * 日志TAG
     */
    private static final String LOGTAG = "LoginConfigActivity";
    
    /**
     * LoginParam登录参数
     */
    LoginParam loginParam = null;
    
    /**
     * 返回按键
     */
    private LinearLayout topToolBarBack = null;
    
    /**
     * 保存按键
     */
    private TextView topToolBarSave = null;
    
    /**
     * 外网地址
     */
    private EditText internetAddress = null;
    
   /**
    * 清除外网地址
    */
    private ImageView clearInternetAddr = null;
    
    /**
     * 内网地址
     */
    private EditText intranetAddress = null;
    
    /**
     * 清除内网地址
     */
    private ImageView clearIntranetAddr = null;
    
    /**
     * Root layout of the screen; its touch listener takes taps on empty space to hide the
     * keyboard.
     */
    private RelativeLayout relativelayout = null;
    
    /**
     * The internet address row is focusable, so a tap on the background can move focus away from
     * both text fields onto this row.
     */
    private FrameLayout framelayout_internet = null;
    
	/**
	 * Set in onCreate after initView has run. It is only read inside the root touch callback,
	 * which cannot fire before onCreate finishes.
	 */
	InputMethodManager imm = null;
	
	/**
	 * Set first thing in onCreate, because the createView helpers pass it to
	 * Utils.setImageViewPhoto and Utils.setViewBackground while they build the screen.
	 */
	Activity activity = null;
    
    /**
     * 初始化界面布局
     * 
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // If the SDK is not initialised, the activity finishes before it registers as an observer
        // or builds any view. onDestroy still runs deleteObserver, which does nothing for an
        // observer that was never added.
        if (!SDKContext.getInstance().sdkInitComplete()) {
        	Log.i("AnyMail", "sdk -> LoginConfigActivity sdkInit fail");
            finish();
            return;
        }
        Log.i("AnyMail", "sdk -> LoginConfigActivity sdkInit success");
        /*
         * 添加Observer，收到通知后关闭界面
        */ 
        Observable observable = SDKContext.getInstance().getObserver();
        if (observable != null) {
            // This registration is undone in onDestroy. Without that step, the observable would
            // keep a reference to the finished activity.
            observable.addObserver(this);
        }
        Intent intent = getIntent();
        // A caller can pass an error code in the "iRet" extra. The default of 0 means there is
        // nothing to report.
        int iRet = intent.getIntExtra("iRet", 0);
        
        // This must run before initView: findViewById only finds the ids that createView assigns,
        // and a missing view would fail at the first setOnClickListener.
        setContentView(createView(this));
        
        initView();
        // initData runs after initView so that setText on a prefilled field fires the
        // TextWatchers, and the clear icon appears next to a stored address.
        initData();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A non-zero code is posted as message 1 instead of being shown directly. The handler runs
        // it on a later pass of the main loop, once the layout is in place, and shows the matching
        // toast.
        if (0 != iRet) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = iRet;
            handler.sendMessage(msg);
        }
        
        //禁止截屏
        SDKScreenShot.disableScreenShot(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in onCreate, so a later SDK notification no longer calls
        // finish on this destroyed instance.
        Observable observable = SDKContext.getInstance().getObserver();
        if (observable != null) {
            observable.deleteObserver(this);
        }
        super.onDestroy();
    }

    /**
     * 处理错误码消息，弹出对应提示
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case 1:
                // Code -5003 fills its description template with the bound user and the display
                // name from the login parameters. If either of them is null, the code falls
                // through to the plain description in the last branch.
                if (-5003 == msg.arg1 && null != LoginAgent.getInstance().getLoginParam()
                        &&  null != LoginAgent.getInstance().getBindUser()) {
                    Utils.showToast(LoginConfigActivity.this, 
                            String.format(Utils.getErrorDiscription(msg.arg1), 
                                    LoginAgent.getInstance().getBindUser(), 
                                    LoginAgent.getInstance().getLoginParam().getAnyOfficeDisplayName())
                            , Toast.LENGTH_SHORT);
                } else if (-4302 == msg.arg1) {
                    // For -4302, an empty LoginParam stands in when LoginAgent has none, so
                    // getAnyOfficeDisplayName is never called on null.
                    LoginParam loginParam = new LoginParam();
                    if (null != LoginAgent.getInstance().getLoginParam()) {
                        loginParam = LoginAgent.getInstance().getLoginParam();
                    }
                    Utils.showToast(LoginConfigActivity.this, 
                            String.format(Utils.getErrorDiscription(msg.arg1), 
                                    loginParam.getAnyOfficeDisplayName())
                            , Toast.LENGTH_SHORT);
                } else {
                    // Every other code shows its description text unchanged, with no format
                    // arguments.
                    Utils.showToast(LoginConfigActivity.this, Utils.getErrorDiscription(msg.arg1), Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Wires up behaviour on views already built by createView. Each lookup uses a fixed id, and a
     * lookup that returned null would make the listener call on the next lines throw.
     */
    private void initView() {
        topToolBarBack = (LinearLayout) findViewById(id_anyoffice_toptoolbar_back);
        topToolBarSave = (TextView) findViewById(id_anyoffice_toptoolbar_save);
        internetAddress = (EditText) findViewById(id_anyoffice_internetaddr_input);
        intranetAddress = (EditText) findViewById(id_anyoffice_intranetaddr_input);
        clearInternetAddr = (ImageView) findViewById(id_anyoffice_clear_internetaddr_input);
        clearIntranetAddr = (ImageView) findViewById(id_anyoffice_clear_intranetaddr_input);
        relativelayout = (RelativeLayout) findViewById(id_anyoffice_relative);
        framelayout_internet = (FrameLayout) findViewById(id_anyoffice_internetaddr);
        
        topToolBarBack.setOnClickListener(new TopToolBarBackOnClickListener());
        topToolBarSave.setOnClickListener(new TopToolBarSaveOnClickListener());
        internetAddress.setOnFocusChangeListener(onFocusChangeListener);
        intranetAddress.setOnFocusChangeListener(onFocusChangeListener);
        internetAddress.addTextChangedListener(internetAddressTextWatcher);
        intranetAddress.addTextChangedListener(intranetAddressTextWatcher);
        clearIntranetAddr.setOnClickListener(new ClearIntranetAddrOnClickListener());
        clearInternetAddr.setOnClickListener(new ClearInternetAddrOnClickListener());
        
        // A touch anywhere on the root layout hides the soft keyboard and moves focus to the
        // internet row. The focus change triggers ConfigOnFocusChangeListener on whichever text
        // field was active.
        relativelayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				framelayout_internet.setFocusable(true);  
				framelayout_internet.setFocusableInTouchMode(true); 
				framelayout_internet.requestFocus();
				// Returning true consumes the touch, so the root layout does not pass the event
				// on.
				return true;
			}
		});
        
        // Gives press feedback by changing the background colour on down and restoring it on up.
        // Returning false leaves the event unconsumed, so the click listener still runs onBack.
        topToolBarBack.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    topToolBarBack.setBackgroundColor(Color.rgb(119,208,237));
                    break;
                case MotionEvent.ACTION_UP:
                    topToolBarBack.setBackgroundColor(Color.rgb(247, 247, 247));
                    break;
                default:break;
                }
                return false;
            }
        });
        
        // Press feedback for the save label, done by changing the text colour. Returning false
        // lets the click listener still call onSave.
        topToolBarSave.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    topToolBarSave.setTextColor(Color.parseColor("#1ba4fc"));
                    break;
                case MotionEvent.ACTION_UP:
                    topToolBarSave.setTextColor(Color.parseColor("#157efb"));
                    break;
                default:break;
                }
                return false;
            }
        });
    }
    
    /**
     * Fills the two text fields from the login parameters held by LoginAgent. The field loginParam
     * keeps the object that onSave and onBack later read and write.
     */
    private void initData() {
        int port = 0;
        loginParam = LoginAgent.getInstance().getLoginParam();
        // When no parameters exist yet, a new LoginParam is stored in LoginAgent and kept here,
        // and the method returns with both fields left blank.
        if (null == loginParam) {
            LoginAgent.getInstance().setLoginParam(new LoginParam());
            loginParam = LoginAgent.getInstance().getLoginParam();
            return;
        }
        
        // An address is shown only if its host string is non-null and non-empty. Otherwise the
        // field keeps its empty text and its hint.
        InetSocketAddress internet_inetAddress = loginParam.getInternetAddress();
        if (null != internet_inetAddress && null != internet_inetAddress.getHostString()
                && !internet_inetAddress.getHostString().isEmpty()) {
            Log.d(LOGTAG, "read internet address from login pamra " + internet_inetAddress.getHostString());
            String uri = internet_inetAddress.getHostString();
            port = internet_inetAddress.getPort();
            // Port 0 (unset) is not shown, so the text reads back as the stored address: port
            // 443 appears as "host:443", port 8443 as "host:8443".
            if (0 != port) {
                uri += (":" + port);
            }
            internetAddress.setText(uri);
        }
        
        // Same rules as the internet address, applied to the intranet field.
        InetSocketAddress intranet_inetAddress = loginParam.getIntranetAddress();
        if (null != intranet_inetAddress && null != intranet_inetAddress.getHostString()
                && !intranet_inetAddress.getHostString().isEmpty()) {
            Log.d(LOGTAG, "read intranet address from login pamra " + intranet_inetAddress.getHostString());
            String uri = intranet_inetAddress.getHostString();
            port = intranet_inetAddress.getPort();
            if (0 != port) {
                uri += (":" + port);
            }
            intranetAddress.setText(uri); 
        }
    }

    /**
     * Forwards a click on the back area to onBack, which may ask before discarding edits.
     */
    private class TopToolBarBackOnClickListener implements OnClickListener {
        public void onClick(final View v) {
            onBack();
        }
    }
    
    /**
     * Forwards a click on the save label to onSave.
     */
    private class TopToolBarSaveOnClickListener implements OnClickListener {
        public void onClick(final View v) {
            onSave();
        }
    }
    
    /**
     * Shows the clear icon while the internet field has text and hides it when the field is empty.
     * It also runs for text set by initData and by the clear button.
     */
    TextWatcher internetAddressTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start,int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        	String internetAddressInput = s.toString(); 
            if(0 < internetAddressInput.length()) { 
            	clearInternetAddr.setVisibility(View.VISIBLE); 
            }  
            else { 
            	clearInternetAddr.setVisibility(View.GONE); 
            }  
        }
    };
    
    /**
     * Same show/hide rule for the intranet field's clear icon.
     */
    TextWatcher intranetAddressTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start,int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
        }  
        @Override
        public void afterTextChanged(Editable s) { 
        	String intranetAddressInput = s.toString(); 
            if(0 < intranetAddressInput.length()) { 
            	clearIntranetAddr.setVisibility(View.VISIBLE); 
            }  
            else { 
            	clearIntranetAddr.setVisibility(View.GONE); 
            } 
        }  
    };
    
    /**
     * Empties the intranet field and hides its clear icon.
     */
    private class ClearIntranetAddrOnClickListener implements OnClickListener {
        public void onClick(final View v) {
        	intranetAddress.setText("");
        	clearIntranetAddr.setVisibility(View.GONE);
        }
    }
    
    /**
     * Empties the internet field and hides its clear icon.
     */
    private class ClearInternetAddrOnClickListener implements OnClickListener {
        public void onClick(final View v) {
        	internetAddress.setText("");
        	clearInternetAddr.setVisibility(View.GONE);
        }
    }
    
    /**
     * Closes the dialog it was given. It is static, so it holds no reference to the activity. A
     * null dialog is ignored.
     */
    private static class DismissClickListener implements OnClickListener {
        CustomAlertDialog dialog = null;
        public DismissClickListener(CustomAlertDialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            if (null != dialog) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Saves only when at least one field has text. Both fields must pass checkAddress, and a blank
     * field passes. The addresses are then written to loginParam and to preferences, and the
     * screen closes. Any failure opens a dialog and leaves the screen open.
     */
    private void onSave() {
    	String emptyAddrString = "";
        if ((null != internetAddress.getText() && null != internetAddress.getText().toString()
        		&& !internetAddress.getText().toString().isEmpty())
        		|| (null != intranetAddress.getText() && null != intranetAddress.getText().toString()
        		&& !intranetAddress.getText().toString().isEmpty())) {
        	// checkAddress accepts an empty string, so a blank field never blocks saving the other
        	// one. The first address that fails stops evaluation, and the error dialog is shown.
        	if(checkAddress(internetAddress.getText().toString()) && checkAddress(intranetAddress.getText().toString())) {
        		Log.d(LOGTAG, "onSave save login param to login agent");
        		// Each address goes to its own preference file. Inside each file, the key has the
        		// same name as the file.
        		SharedPreferences sharedPreferences1= getSharedPreferences("saveInternetAddress", Context.MODE_PRIVATE); 
                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                
                SharedPreferences sharedPreferences2= getSharedPreferences("saveIntranetAddress", Context.MODE_PRIVATE); 
                SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                
                if (null != internetAddress.getText() 
                        && null != internetAddress.getText().toString()
                        && !internetAddress.getText().toString().isEmpty()) {
                    // The raw field text is parsed here. This is the same text that checkAddress
                    // accepted, without the space removal that checkAddress applies to its own
                    // copy.
                    loginParam.setInternetAddress(string2inetaddress(internetAddress.getText().toString()));
                    editor1.putString("saveInternetAddress", internetAddress.getText().toString());
                    editor1.commit();
                } else {
                    // For a blank field, string2inetaddress returns null for empty input, so the
                    // stored address is cleared and the preference holds an empty value.
                    loginParam.setInternetAddress(string2inetaddress(emptyAddrString));
                    editor1.putString("saveInternetAddress", emptyAddrString);
                    editor1.commit();
                }
            
                if (null != intranetAddress.getText() 
                        && null != intranetAddress.getText().toString()
                        && !intranetAddress.getText().toString().isEmpty()) {
                    loginParam.setIntranetAddress(string2inetaddress(intranetAddress.getText().toString()));
                    editor2.putString("saveIntranetAddress", intranetAddress.getText().toString());
                    editor2.commit();
                } else {
                    loginParam.setIntranetAddress(string2inetaddress(emptyAddrString));
                    editor2.putString("saveIntranetAddress", emptyAddrString);
                    editor2.commit();
                }
                // Finishes only after both commit calls, so both preference files are written
                // before the screen closes.
                finish();
        	} else {
        		// Format error: a one-button dialog is shown, the screen stays open, and the
        		// user's edits are kept.
        		CustomAlertDialog dialog = new CustomAlertDialog(this, this);
                dialog.setMessage(SDKStrings.getInstance().get_anyoffice_setting_sys_format_error());
                dialog.setSignalButton(SDKStrings.getInstance().get_anyoffice_common_yes(), 
                        new DismissClickListener(dialog));
                dialog.show();
        	}
        } else {
            // Both fields are blank. Nothing is written, and a dialog asks for at least one
            // address.
            Log.d(LOGTAG, "onSave with empty config");
            
            CustomAlertDialog cAlertDialog = new CustomAlertDialog(this, this);
            cAlertDialog.setMessage(SDKStrings.getInstance().get_anyoffice_login_setting_empty_alert());
            cAlertDialog.setSignalButton(SDKStrings.getInstance().get_anyoffice_common_yes()
                    , new DismissClickListener(cAlertDialog));
            cAlertDialog.show();
        }
    }
    
    /**
     * 检查地址参数是否合法<br>
     * 仅支持域名、IPv4、IPv4:Port
     * @param address 输入地址
     * @return true为合法
     */
    private boolean checkAddress(String address) {
    	// Returns true for an empty string. Spaces are dropped, then an optional port is checked.
    	// A host that contains no letter must be a dotted IPv4 quad, and a host that contains a
    	// letter is accepted without further checks.
    	if(address.equals("")) return true;
    	
    	address = address.replaceAll(" ", "");
    	//端口判断
    	if(address.contains(":")){
    		// Exactly one colon with text on both sides is required. "a:1:2" splits into 3 parts,
    		// and "host:" splits into just ["host"] because split drops trailing empty strings, so
    		// both give false.
    		String[] ipAndPort = address.split(":");
    		if(ipAndPort.length != 2) return false;
    		address = ipAndPort[0];
    		String port = ipAndPort[1];
    		
    		//判断端口是否合法
    		int portValue;
    		try {
                portValue = Integer.parseInt(port);
                // Only ports 1 to 65535 pass. "host:0" and "host:70000" fail, and "host:x" fails
                // when parseInt throws.
                if (portValue <= 0 || portValue > GATEWAY_MAXPORT) return false;
            } catch (NumberFormatException e) {
                Log.i(LOGTAG, "checkAddress() NumberFormatException");
                return false;
            }
    		
    	}
    
    	// Records whether any character of the host is a letter. Any letter makes the host count
    	// as a name, so the numeric checks below are skipped.
    	boolean hasChar = false;
    	for(int i=0; i < address.length(); i++){
    		if(hasChar == false && Character.isLetter(address.charAt(i))){
    			hasChar = true;
    		}
    	}
    	String[] octets = address.split("[.]");
    	if(hasChar == false){
        	if(octets.length != 4 ){
        		return false;
        	} else{
        		for(int i = 0; i< 4; i++)   
        	    {   
        			try {
        				// Each part must parse as 0 to 255. "256" fails the range check, "-1"
        				// fails as negative, and an empty part such as the one in "1..2.3" throws
        				// NumberFormatException and fails.
        				if(Integer.valueOf(octets[i]) > 255 || Integer.valueOf(octets[i]) < 0) return false; 
        			} catch(NumberFormatException e) {
                        Log.i(LOGTAG, "checkAddress() NumberFormatException");
                        return false;
        			}
        	    } 
        	}
        }
		// Reached by a valid IPv4 address, or by any host that contains a letter, such as
		// "mail.example.com", whatever its other characters.
		return true;
    }
    
    /**
     * Null-safe equality: two nulls are equal, one null is not equal to a non-null value, and
     * otherwise equals decides.
     */
    private boolean objectEquals(Object obj1, Object obj2) {
        if (null != obj1 && null != obj2) {
            return obj1.equals(obj2);
        } else {
            return null == obj1 && null == obj2;
        }
    }
    
    /**
     * Compares the stored addresses with what the fields would parse to now. If both match, the
     * screen closes. If either differs, a dialog asks whether to save first.
     */
    private void onBack() {
        InetSocketAddress netInternetAddress;
        InetSocketAddress nowNetInternetAddress;
        InetSocketAddress netIntranetAddress;
        InetSocketAddress nowNetIntranetAddress;
        // Null on either side is replaced by an unresolved address with an empty host and port 0.
        // A missing stored address and a blank field therefore compare equal.
        if(loginParam.getInternetAddress() == null){
            netInternetAddress = InetSocketAddress.createUnresolved("", 0);
        } else {
        	netInternetAddress = loginParam.getInternetAddress();
        }
         
        // Text that string2inetaddress cannot parse, such as "gw:abc", also becomes the empty
        // placeholder. With nothing stored, such a field counts as unchanged, and back closes the
        // screen without asking.
        if(string2inetaddress(internetAddress.getText().toString()) == null){
        	nowNetInternetAddress = InetSocketAddress.createUnresolved("", 0);
        } else {
        	nowNetInternetAddress = string2inetaddress(internetAddress.getText().toString());
        }
        
        if(loginParam.getIntranetAddress() == null){
        	netIntranetAddress = InetSocketAddress.createUnresolved("", 0);
        } else {
        	netIntranetAddress = loginParam.getIntranetAddress();
        }
        
        if(string2inetaddress(intranetAddress.getText().toString()) == null){
        	nowNetIntranetAddress = InetSocketAddress.createUnresolved("", 0);
        } else {
        	nowNetIntranetAddress = string2inetaddress(intranetAddress.getText().toString());
        }
        
        // InetSocketAddress equality for unresolved addresses compares host and port, so "host"
        // and "host:443" differ; initData shows the stored port, so an untouched field is equal.
        if (true == objectEquals(netInternetAddress, nowNetInternetAddress)
                 && true == objectEquals(netIntranetAddress, nowNetIntranetAddress)) {
            finish();
        } else {
            // Something changed: "no" discards the edits and closes the screen, while "yes" runs
            // onSave.
            CustomAlertDialog dialog = new CustomAlertDialog(this, this);
            dialog.setMessage(SDKStrings.getInstance().get_anyoffice_setting_quit());
            dialog.setNegativeButton(SDKStrings.getInstance().get_anyoffice_common_no(), 
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
            });
            dialog.setPositiveButton(SDKStrings.getInstance().get_anyoffice_common_yes(), 
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // onSave can fail validation and show its own dialog. In that case
                            // this activity stays open even though the user chose to save.
                            onSave();
                        }
            });
            dialog.show();
        }
    }
    
    /**
     * Builds the root view: a RelativeLayout holding the toolbar, a 1px divider below it, and the
     * body below the divider. Every id that the RelativeLayout rules refer to is set here before
     * the child that needs it is added.
     */
    public View createView(Context context){
        RelativeLayout myRLayout = new RelativeLayout(context);
        myRLayout.setId(id_anyoffice_relative);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        myRLayout.setLayoutParams(params);
        
        FrameLayout top_Layout = createViewTopbar(context);
        myRLayout.addView(top_Layout);
        
        View viewTitleLine = new View(context);
        viewTitleLine.setId(id_anyoffice_titlelines);
        LayoutParams params3 = new LayoutParams(
        		LayoutParams.MATCH_PARENT, 1);
        params3.addRule(RelativeLayout.BELOW, id_anyoffice_toptoolbar);
        viewTitleLine.setLayoutParams(params3);
        viewTitleLine.setBackgroundColor(Color.parseColor("#cccccc"));
        myRLayout.addView(viewTitleLine);
        
        RelativeLayout body_Layout = createViewBody(context);
        myRLayout.addView(body_Layout);

        return myRLayout;
    }
    
    /**
     * Toolbar as a FrameLayout: the back area on the left, the title centred, and the save label
     * on the right, each placed by its own gravity.
     */
    private FrameLayout createViewTopbar(Context context){
        FrameLayout topbar_Layout = new FrameLayout(context);
        topbar_Layout.setId(id_anyoffice_toptoolbar);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_setting_toptoolbar_height_size()));
        topbar_Layout.setLayoutParams(params);
        topbar_Layout.setBackgroundColor(Color.parseColor("#F7F7F7"));
        
    
        LinearLayout topbar_back_linearLayout = new LinearLayout(context);
        topbar_back_linearLayout.setId(id_anyoffice_toptoolbar_back);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                Utils.dip2px(context,SDKDimens.getInstance(context).get_anyoffice_head_icon_area_width()),
                LayoutParams.MATCH_PARENT);
        topbar_back_linearLayout.setLayoutParams(fParams);
        // Clickable, so the click listener set in initView receives taps on the whole back area,
        // not just on the icon.
        topbar_back_linearLayout.setClickable(true);
        topbar_back_linearLayout.setGravity(Gravity.CENTER);
        topbar_back_linearLayout.setBackgroundColor(Color.TRANSPARENT);
        
        ImageView topbar_back_imgView = new ImageView(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lParams.topMargin = Utils.dip2px(context, 12);
        lParams.bottomMargin = Utils.dip2px(context, 12);
        topbar_back_imgView.setLayoutParams(lParams);
        Utils.setImageViewPhoto(activity, topbar_back_imgView, "anyoffice_back_off.png");
        topbar_back_linearLayout.addView(topbar_back_imgView);
        topbar_Layout.addView(topbar_back_linearLayout);
        
        TextView noticeTextView = new TextView(context);
        fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        noticeTextView.setLayoutParams(fParams);
        noticeTextView.setTextColor(Color.parseColor("#333333"));
        noticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).get_anyoffice_login_button_textsize());
        noticeTextView.setText(SDKStrings.getInstance().get_anyoffice_login_setting_system_set());
        topbar_Layout.addView(noticeTextView);
        
        
        TextView saveTextView = new TextView(context);
        saveTextView.setId(id_anyoffice_toptoolbar_save);
        fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER|Gravity.RIGHT);
        fParams.rightMargin = Utils.dip2px(context, 10);
        saveTextView.setLayoutParams(fParams);
        saveTextView.setTextColor(Color.parseColor("#157efb"));
        saveTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).get_anyoffice_login_button_textsize());
        saveTextView.setText(SDKStrings.getInstance().get_anyoffice_login_setting_system_save());
        // initView sets a click listener on this same view again, and the later call replaces this
        // one. Both call onSave.
        saveTextView.setOnClickListener(new TopToolBarSaveOnClickListener());
        topbar_Layout.addView(saveTextView);
        
        return topbar_Layout;
    }
    
    /**
     * Body below the divider: the section title, the internet and intranet rows, any custom
     * setting rows, and an optional version label pinned to the bottom.
     */
    private RelativeLayout createViewBody(Context context){
        RelativeLayout body_Layout = new RelativeLayout(context);
        body_Layout.setBackgroundColor(Color.parseColor("#eeeeee"));
        int paddingValue = Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_setting_body_padding_size());
        body_Layout.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, id_anyoffice_titlelines);
        body_Layout.setLayoutParams(params);
        
        TextView addrTextView = new TextView(context);
        addrTextView.setId(id_anyoffice_setting_addr);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = Utils.dip2px(context, 10);
        addrTextView.setLayoutParams(params);
        addrTextView.setTextColor(Color.parseColor("#4c566c"));
        addrTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        addrTextView.setText(SDKStrings.getInstance().get_anyoffice_login_setting_addr());
        body_Layout.addView(addrTextView);
        
        FrameLayout internetaddr_Layout = createViewInternetaddr(context);
        body_Layout.addView(internetaddr_Layout);
        
        FrameLayout intranetaddr_Layout = createViewIntranetaddr(context);
        body_Layout.addView(intranetaddr_Layout);
        
        // Each custom entry maps a row title to an activity class name. Each row is placed BELOW
        // the one before it, the first below the intranet row, so the rows stack.
        HashMap<String, String> customSettingsViews = LoginAgent.getInstance().getCustomSettingView();
        if(null != customSettingsViews) {
        	// HashMap iteration order is not defined, so the custom rows may appear in a different
        	// order from the order in which they were added.
        	Iterator<Map.Entry<String, String>> entries = customSettingsViews.entrySet().iterator();
        	int belowId = id_anyoffice_intranetaddr;
			while(entries.hasNext()) {
				Map.Entry<String, String> entry  = entries.next();
				String className = entry.getValue();
				FrameLayout diagnose_Layout = createViewdiagnose(context, entry.getKey(), className, belowId);
				// Each new row gets a generated id after it is built, and that id becomes the
				// anchor for the next row. With entries A and B, A sits below the intranet row and
				// B sits below A.
				belowId = View.generateViewId();
				diagnose_Layout.setId(belowId);
				body_Layout.addView(diagnose_Layout);
			}
        }
        
        // The version label is added only when LoginAgent supplies a non-empty display version.
        if (null != LoginAgent.getInstance().getDisplayVersion() && !LoginAgent.getInstance().getDisplayVersion().isEmpty()) {
            TextView versionname_TextView = new TextView(context);
            versionname_TextView.setId(id_anyoffice_versionname);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Any non-zero anchor value turns on a boolean RelativeLayout rule, so the 1 here
            // enables parent-bottom alignment and horizontal centring.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            params.bottomMargin = Utils.dip2px(context, 10);
            versionname_TextView.setLayoutParams(params);
            versionname_TextView.setText(LoginAgent.getInstance().getDisplayVersion());
            versionname_TextView.setTextColor(Color.parseColor("#A2A2A2"));
            versionname_TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).get_anyoffice_login_version_textsize());
            body_Layout.addView(versionname_TextView);
        }
        
        return body_Layout;
        }
    
    /**
     * Internet address row: a label, an input field, a clear icon and three 1px border lines, all
     * stacked inside one FrameLayout. It sits below the section title.
     */
    private FrameLayout createViewInternetaddr(Context context){
        FrameLayout internetaddr_Layout = new FrameLayout(context);
        internetaddr_Layout.setId(id_anyoffice_internetaddr);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_setting_inputbox_height_size()));
        params.addRule(RelativeLayout.BELOW, id_anyoffice_setting_addr);
        params.topMargin = Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_setting_body_sapcebetweenbar_size());
        internetaddr_Layout.setLayoutParams(params);
        // Focusable in touch mode, so the root touch handler can move focus here and take it off
        // the text fields.
        internetaddr_Layout.setFocusable(true);  
        internetaddr_Layout.setFocusableInTouchMode(true);  
        internetaddr_Layout.setBackgroundColor(Color.parseColor("#ffffff"));
        
        TextView internetaddrTextView = new TextView(context);
        internetaddrTextView.setId(id_anyoffice_setting_internetaddr);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        fParams.leftMargin = Utils.dip2px(context, 10);
        internetaddrTextView.setLayoutParams(fParams);
        internetaddrTextView.setTextColor(Color.parseColor("#000000"));
        internetaddrTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP
        		, SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        internetaddrTextView.setText(SDKStrings.getInstance().get_anyoffice_login_setting_internetaddr());
        internetaddrTextView.setTypeface(Typeface.create("Hiragino Sans GB", Typeface.NORMAL));
        
        internetaddr_Layout.addView(internetaddrTextView);
        
        EditText inputEditText = new EditText(context);
        inputEditText.setId(id_anyoffice_internetaddr_input);
        fParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        fParams.bottomMargin = Utils.dip2px(context, 2);
        fParams.topMargin = Utils.dip2px(context, 2);
        fParams.rightMargin = Utils.dip2px(context, 2);
        // A 75dp left margin leaves room for the label under the field. The 35dp right padding
        // keeps typed text from running under the clear icon.
        fParams.leftMargin = Utils.dip2px(context, 75);
        inputEditText.setPadding(0, 0, Utils.dip2px(context, 35), 0);
        inputEditText.setLayoutParams(fParams);
        inputEditText.setBackgroundColor(Color.parseColor("#ffffff"));
        inputEditText.setSingleLine(true);
        inputEditText.setTextColor(Color.parseColor("#000000"));
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        inputEditText.setHint(SDKStrings.getInstance().get_anyoffice_login_setting_internetaddr_holder());
        // The keyboard's action key moves focus on to the next field, the intranet input.
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        internetaddr_Layout.addView(inputEditText);
        
        ImageView inputImageView = new ImageView(context);
        inputImageView.setId(id_anyoffice_clear_internetaddr_input);
        fParams = new FrameLayout.LayoutParams(
                Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_width_size()),
                Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_height_size()),
                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        fParams.rightMargin = Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_margin_right_size());
        Utils.setImageViewPhoto(activity, inputImageView, "anyoffice_clear_input.png");
        inputImageView.setLayoutParams(fParams);
        // Starts hidden. The TextWatcher shows it once the field has text.
        inputImageView.setVisibility(View.GONE);
        internetaddr_Layout.addView(inputImageView);
        
        // Top, left and right borders only. The intranet row directly below draws its own top
        // line, so the rows share one divider.
        View view1 = new View(context);
        FrameLayout.LayoutParams param5 = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 1);
        view1.setBackgroundColor(Color.parseColor("#cccccc"));
        view1.setLayoutParams(param5);
        internetaddr_Layout.addView(view1);
        
        View view2 = new View(context);
        FrameLayout.LayoutParams param6 = new FrameLayout.LayoutParams(
        		1, LayoutParams.MATCH_PARENT);
        view2.setBackgroundColor(Color.parseColor("#cccccc"));
        view2.setLayoutParams(param6);
        internetaddr_Layout.addView(view2);
        
        View view3 = new View(context);
        FrameLayout.LayoutParams param7 = new FrameLayout.LayoutParams(
        		1, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        view3.setBackgroundColor(Color.parseColor("#cccccc"));
        view3.setLayoutParams(param7);
        internetaddr_Layout.addView(view3);
        
        return internetaddr_Layout;
    }
    
    /**
     * Intranet row: the same structure as the internet row. It has no top margin, so it sits
     * directly under the internet row, and it adds the bottom border that closes the pair.
     */
    private FrameLayout createViewIntranetaddr(Context context){
        FrameLayout intranetaddr_Layout = new FrameLayout(context);
        intranetaddr_Layout.setId(id_anyoffice_intranetaddr);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_setting_inputbox_height_size()));
        params.addRule(RelativeLayout.BELOW, id_anyoffice_internetaddr);
        intranetaddr_Layout.setLayoutParams(params);
        intranetaddr_Layout.setBackgroundColor(Color.parseColor("#ffffff"));
        
        TextView intranetaddrTextView = new TextView(context);
        intranetaddrTextView.setId(id_anyoffice_setting_intranetaddr);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        fParams.leftMargin = Utils.dip2px(context, 10);
        intranetaddrTextView.setLayoutParams(fParams);
        intranetaddrTextView.setText(SDKStrings.getInstance().get_anyoffice_login_setting_intranetaddr());
        intranetaddrTextView.setTypeface(Typeface.create("Hiragino Sans GB", Typeface.NORMAL));
        intranetaddrTextView.setTextColor(Color.parseColor("#000000"));
        intranetaddrTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        intranetaddr_Layout.addView(intranetaddrTextView);
        
        EditText inputEditText = new EditText(context);
        inputEditText.setId(id_anyoffice_intranetaddr_input);
        fParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        fParams.leftMargin = Utils.dip2px(context, 75);
        fParams.rightMargin = Utils.dip2px(context, 2);
        fParams.bottomMargin = Utils.dip2px(context, 2);
        fParams.topMargin = Utils.dip2px(context, 2);
        inputEditText.setPadding(0, 0, Utils.dip2px(context, 35), 0);
        inputEditText.setLayoutParams(fParams);
        inputEditText.setBackgroundColor(Color.parseColor("#ffffff"));
        inputEditText.setSingleLine(true);
        inputEditText.setTextColor(Color.parseColor("#000000"));
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        inputEditText.setHint(SDKStrings.getInstance().get_anyoffice_login_setting_intranetaddr_holder());
        // The keyboard's action key finishes input instead of moving to another field.
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        intranetaddr_Layout.addView(inputEditText);
        
        ImageView inputImageView = new ImageView(context);
        inputImageView.setId(id_anyoffice_clear_intranetaddr_input);
        fParams = new FrameLayout.LayoutParams(
                Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_width_size()),
                Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_height_size()),
                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        fParams.rightMargin = Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_clear_input_margin_right_size());
        inputImageView.setLayoutParams(fParams);
        inputImageView.setVisibility(View.GONE);
        Utils.setImageViewPhoto(activity, inputImageView, "anyoffice_clear_input.png");
        intranetaddr_Layout.addView(inputImageView);
        
        View view1 = new View(context);
        FrameLayout.LayoutParams param5 = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 1);
        view1.setBackgroundColor(Color.parseColor("#cccccc"));
        view1.setLayoutParams(param5);
        intranetaddr_Layout.addView(view1);
        
        View view2 = new View(context);
        FrameLayout.LayoutParams param6 = new FrameLayout.LayoutParams(
        		1, LayoutParams.MATCH_PARENT);
        view2.setBackgroundColor(Color.parseColor("#cccccc"));
        view2.setLayoutParams(param6);
        intranetaddr_Layout.addView(view2);
        
        View view3 = new View(context);
        FrameLayout.LayoutParams param7 = new FrameLayout.LayoutParams(
        		1, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        view3.setBackgroundColor(Color.parseColor("#cccccc"));
        view3.setLayoutParams(param7);
        intranetaddr_Layout.addView(view3);
        
        // The bottom border: full width, 1px high.
        View view4 = new View(context);
        FrameLayout.LayoutParams param8 = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
        view4.setBackgroundColor(Color.parseColor("#cccccc"));
        view4.setLayoutParams(param8);
        intranetaddr_Layout.addView(view4);
        return intranetaddr_Layout;
    }
    
    /**
     * Builds one tappable row that opens the activity named by className. The caller positions it
     * below belowId and gives it an id after it returns.
     */
    private FrameLayout createViewdiagnose(Context context, String title, final String className, int belowId){
        final FrameLayout diagnose_Layout = new FrameLayout(context);
        Log.d(LOGTAG, "create customer settings, title :" + title + ", class name :" + className);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_setting_diagnosebar_height_size()));
        params.topMargin = Utils.dip2px(context, SDKDimens.getInstance(context).get_anyoffice_login_setting_body_sapcebetweenbar_size());
        params.addRule(RelativeLayout.BELOW, belowId);
        diagnose_Layout.setLayoutParams(params);
        diagnose_Layout.setBackgroundColor(Color.parseColor("#ffffff"));
        
        TextView diagnoseTextView = new TextView(context);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        fParams.leftMargin = Utils.dip2px(context, 10);
        diagnoseTextView.setLayoutParams(fParams);
        diagnoseTextView.setText(title);
        diagnoseTextView.setTypeface(Typeface.create("Hiragino Sans GB", Typeface.NORMAL));
        diagnoseTextView.setTextColor(Color.parseColor("#000000"));
        diagnoseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SDKDimens.getInstance(context).get_anyoffice_login_body_textsize());
        diagnose_Layout.addView(diagnoseTextView);
        
        final ImageView diagnoseImageView = new ImageView(context);
        fParams = new FrameLayout.LayoutParams(Utils.dip2px(context, 20), Utils.dip2px(context, 20),
                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        fParams.bottomMargin = Utils.dip2px(context, 8);
        fParams.topMargin = Utils.dip2px(context, 8);
        fParams.rightMargin = Utils.dip2px(context, 8);
        fParams.leftMargin = Utils.dip2px(context, 8);
        diagnoseImageView.setLayoutParams(fParams);
        Utils.setImageViewPhoto(activity, diagnoseImageView, "anyoffice_nav_right.png");
        diagnose_Layout.addView(diagnoseImageView);
        
        View viewLine1 = new View(context);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 1);
        viewLine1.setBackgroundColor(Color.parseColor("#cccccc"));
        viewLine1.setLayoutParams(params4);
        diagnose_Layout.addView(viewLine1);
        
        View viewLine2 = new View(context);
        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(
        		1, LayoutParams.MATCH_PARENT);
        viewLine2.setBackgroundColor(Color.parseColor("#cccccc"));
        viewLine2.setLayoutParams(params5);
        diagnose_Layout.addView(viewLine2);
        
        View viewLine3 = new View(context);
        FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(
        		1, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        viewLine3.setBackgroundColor(Color.parseColor("#cccccc"));
        viewLine3.setLayoutParams(params6);
        diagnose_Layout.addView(viewLine3);
        
        View viewLine4 = new View(context);
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
        viewLine4.setBackgroundColor(Color.parseColor("#cccccc"));
        viewLine4.setLayoutParams(params7);
        diagnose_Layout.addView(viewLine4);

        // Swaps the row background on down and up for press feedback. Returning false leaves the
        // event to the click listener.
        diagnose_Layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
        		Log.i(LOGTAG, "diagnosebar onTouch");
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                      Utils.setViewBackground(activity, diagnose_Layout, "anyoffice_login_settings_complete_border_down");
                    break;
                case MotionEvent.ACTION_UP:
                    Utils.setViewBackground(activity, diagnose_Layout, "anyoffice_login_settings_complete_border");
                    break;
                default:break;
                }
                return false;
            }
        });
        
        diagnose_Layout.setOnClickListener(new OnClickListener(){ 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); 
				// className is resolved inside this app's package. It must name an activity that
				// this app can start.
				intent.setClassName(LoginConfigActivity.this, className); 
				startActivity(intent);
			}
        });

        // Touches on the arrow icon give the same pressed look to the whole row.
        diagnoseImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    Utils.setViewBackground(activity, diagnose_Layout, "anyoffice_login_settings_complete_border_down");
                    break;
                case MotionEvent.ACTION_UP:
                    Utils.setViewBackground(activity, diagnose_Layout, "anyoffice_login_settings_complete_border");
                    break;
                default:break;
                }
                return false;
            }
        });
        return diagnose_Layout;
    }
    
    /**
     * string to inet address.
     *@param uri string uri,
     *@return inet address value.
     */
    public static InetSocketAddress string2inetaddress(String uri) {
        int port = 0;
        String host = uri;
        if (null == uri || uri.isEmpty()) {
            return null;
        }
        Log.d(LOGTAG, "string to address uri: " + uri);
        // Only the first colon splits the text. "a:1:2" leaves "1:2" as the port text, which fails
        // to parse, so null is returned.
        int index = uri.indexOf(":");
        if (-1 != index) {
            try {
                // Whitespace at either end of the port text is trimmed, so "gw: 443 " gives 443.
                // An empty port, as in "gw:", throws NumberFormatException, and the method returns
                // null.
                port = Integer.parseInt(uri.substring(index+1, uri.length()).replaceAll("(^\\s*)|(\\s*$)", ""));
            } catch (NumberFormatException e) {
            	Log.e(LOGTAG, "failed to parse port with NumberFormatException ");
                return null;
            } catch (IndexOutOfBoundsException ie) {
                Log.e(LOGTAG, "failed to parse port with IndexOutOfBoundsException ");
                return null;
            }
            host = uri.substring(0, index);
        }
        
        host = host.replace("\\./g", "");
        
        try {
            // createUnresolved throws IllegalArgumentException for a port outside 0 to 65535, as
            // in "gw:70000". That exception is caught below and turned into null.
            InetSocketAddress ret = InetSocketAddress.createUnresolved(host, port);
            Log.e(LOGTAG, "mail address is " + ret.getHostString() + " " + ret.getPort());
            return ret;
        } catch (IllegalArgumentException e) {
        	Log.e(LOGTAG, "failed to convert host settings, with error " + e.toString());
        	return null;
        }
    }

    /**
     * Any notification from the SDK observable closes this screen, whatever data it carries.
     */
    @Override
    public void update(Observable observable, Object data) {
        finish();
    }
    
    /**
     * One listener instance is shared by both address fields.
     */
    View.OnFocusChangeListener onFocusChangeListener = new ConfigOnFocusChangeListener();
    
    private static class  ConfigOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast assumes the listener is attached only to EditText views, which is how
            // initView uses it.
            EditText editText = (EditText) v;
            if(!editText.isFocused()) {
            	// On losing focus, the caret moves to the start, so a long address shows its
            	// beginning.
            	editText.setSelection(0);
            } else {
                int textLength = editText.getText().length();
                // On gaining focus, the caret moves to the end of the text, ready for further
                // typing.
                editText.setSelection(textLength);
            }
        }
    }
}
