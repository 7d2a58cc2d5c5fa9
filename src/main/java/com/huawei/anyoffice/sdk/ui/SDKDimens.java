/*
 * Holds one shared set of integer size values for dialog text, the login page, its settings bar
 * and diagnose rows, created lazily by getInstance. On the first call the object is built, then
 * initDimen reads the display density from the given Context and picks one of four density
 * methods, each of which only writes a log line. No field is ever reassigned, so every getter
 * returns its declared initial value whatever the density. Later calls reuse the cached object and
 * ignore their Context.
 */
package com.huawei.anyoffice.sdk.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import com.huawei.anyoffice.sdk.log.Log;

/**
 *SDK资源文件管理
 */
public class SDKDimens
{
    /**
     * Log tag passed to every Log.i call in this class.
     */
    private String tag = "SDKDimens";
    /**
     * Cached instance: null until the first getInstance call, then the same object for the life of
     * the class.
     */
    private static SDKDimens myDimens;
    public static SDKDimens getInstance(Context context)
    {
        // Only the first call reads its Context; any later call skips this block, so a different
        // Context has no effect.
        if(null==myDimens)
        {
            myDimens=new SDKDimens();
            // Initialisation happens before the instance is returned, so callers never see an
            // object whose density check has not run.
            myDimens.initDimen(context);
        }
        return myDimens;
    }
    /*-----------------对话框消息体文字大小------------------------------*/
    private int anyoffice_dialog_messsage_text_size=16;
    /*-----------------对话框标题文字大小------------------------------*/
    private int anyoffice_dialog_title_text_size=20;
    /*-----------------登录页logo宽------------------------------*/
    private int anyoffice_loginlogo_width_size=70;
    /*-----------------登录页logo高------------------------------*/
    private int anyoffice_loginlogo_height_size=70;
    /**
     * Like the commented fields above, these keep their initial values, because none of the init
     * methods assigns any field.
     */
    private int anyoffice_loginlogo_margin_bottom_size=15;
    private int anyoffice_login_body_margin_leftorright=35;
    private int anyoffice_login_usernamepassword_height_size=40;
    private int anyoffice_login_body_textsize=15;
    private int anyoffice_login_clear_input_width_size=20;
    private int anyoffice_login_clear_input_height_size=20;
    private int anyoffice_login_clear_input_margin_right_size=8;
    private int anyoffice_login_autologinflag_height_size=15;
    private int anyoffice_login_autologinflag_width_size=15;
    private int anyoffice_login_body_sapcebetweenbar_size=10;
    private int anyoffice_login_button_height_size=40;
    private int anyoffice_login_button_wedth_size=40;
    private int anyoffice_login_button_textsize=18;
    private int anyoffice_login_setting_toptoolbar_height_size=44;
    private int anyoffice_login_setting_toptoolbar_back_width_size=26;
    private int anyoffice_login_setting_toptoolbar_back_height_size=26;
    private int anyoffice_login_setting_body_padding_size=16;
    private int anyoffice_login_version_textsize=14;
    private int anyoffice_login_setting_body_sapcebetweenbar_size=10;
    private int anyoffice_login_setting_inputbox_height_size=42;
    private int anyoffice_login_setting_diagnosebar_height_size=50;
    private int anyoffice_login_setting_diagnosebar_navright_height_size=20;
    private int anyoffice_login_setting_diagnosebar_navright_width_size=20;

    /**
     * Also fixed integers with no density scaling; each has one matching getter below.
     */
    private int anyoffice_login_loginsetting_width_size=28;
    private int anyoffice_login_loginsetting_height_size=28;
    private int anyoffice_login_diagnose_autorepairwifi_height_size=51;
    private int anyoffice_login_diagnose_loglevel_height_size=51;
    private int anyoffice_login_diagnose_submitlog_height_size=40;
    /**
     * Read through get_anyoffice_head_icon_area_width, which sits near the top of the getters, not
     * in field order.
     */
    private int anyoffice_head_icon_area_width=50;
    /**
     *初始化资源管理
     *@param context 界面上下文
     */
    private void initDimen(Context context)
    {
        // DisplayMetrics.density is Android's logical density factor, 1.0 on the 160 dpi baseline,
        // so 0.75, 1.5 and 2.0 are the ldpi, hdpi and xhdpi steps.
        DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
        float density = dm.density; 
        Log.i(tag, "density is "+dm.density); 
        // Float.equals matches on exact float bits, so a density such as 1.3312501 or 3.0 matches
        // none of these checks and no init method runs, only the log line above.
        if(Float.valueOf(density).equals(0.75f))
        {
            initLdpi();
        }
        // This is a separate if, not an else: for 0.75 initLdpi runs and then the chain below is
        // still checked, where 0.75 matches none of 1.0, 1.5 or 2.0.
        if(Float.valueOf(density).equals(1.0f))
        {
            initMdpi();
        }
        else if(Float.valueOf(density).equals(1.5f))
        {
            initHdpi();
        }
        else if(Float.valueOf(density).equals(2.0f))
        {
            initXhdpi();
        }
    }
    /**
     * Each of the four density methods only logs its own name and changes no size value.
     */
    private void initLdpi()
    {
        Log.i(tag, "initLdpi");
    }
    private void initMdpi()
    {
        Log.i(tag, "initMdpi");
    }
    private void initHdpi()
    {
        Log.i(tag, "initHdpi");
    }
    private void initXhdpi()
    {
        Log.i(tag, "initXhdpi");
    }
    /**
     * Getters return the stored int directly; no density factor is applied here, so 16 is returned
     * on any screen.
     */
    public int get_anyoffice_dialog_messsage_text_size()
    {
        return anyoffice_dialog_messsage_text_size;
    }
    public int get_anyoffice_head_icon_area_width()
    {
        return anyoffice_head_icon_area_width;
    }
    public int get_anyoffice_dialog_title_text_size()
    {
        return anyoffice_dialog_title_text_size;
    }
    public int get_anyoffice_loginlogo_width_size()
    {
        return anyoffice_loginlogo_width_size;
    }
    public int get_anyoffice_loginlogo_height_size()
    {
        return anyoffice_loginlogo_height_size;
    }
    public int get_anyoffice_loginlogo_margin_bottom_size()
    {
        return anyoffice_loginlogo_margin_bottom_size;
    }
    public int get_anyoffice_login_body_margin_leftorright()
    {
        return anyoffice_login_body_margin_leftorright;
    }
    public int get_anyoffice_login_usernamepassword_height_size()
    {
        return anyoffice_login_usernamepassword_height_size;
    }
    public int get_anyoffice_login_body_textsize()
    {
        return anyoffice_login_body_textsize;
    }
    public int get_anyoffice_login_clear_input_width_size()
    {
        return anyoffice_login_clear_input_width_size;
    }
    public int get_anyoffice_login_clear_input_height_size()
    {
        return anyoffice_login_clear_input_height_size;
    }
    public int get_anyoffice_login_clear_input_margin_right_size()
    {
        return anyoffice_login_clear_input_margin_right_size;
    }
    public int get_anyoffice_login_autologinflag_height_size()
    {
        return anyoffice_login_autologinflag_height_size;
    }
    public int get_anyoffice_login_autologinflag_width_size()
    {
        return anyoffice_login_autologinflag_width_size;
    }
    public int get_anyoffice_login_body_sapcebetweenbar_size()
    {
        return anyoffice_login_body_sapcebetweenbar_size;
    }
    /**
     * Spelled "wedth" as the field is; returns 40, the same as the button height getter.
     */
    public int get_anyoffice_login_button_wedth_size()
    {
        return anyoffice_login_button_wedth_size;
    }
    public int get_anyoffice_login_button_height_size()
    {
        return anyoffice_login_button_height_size;
    }
    public int get_anyoffice_login_button_textsize()
    {
        return anyoffice_login_button_textsize;
    }
    public int get_anyoffice_login_setting_toptoolbar_height_size()
    {
        return anyoffice_login_setting_toptoolbar_height_size;
    }
    public int get_anyoffice_login_setting_toptoolbar_back_width_size()
    {
        return anyoffice_login_setting_toptoolbar_back_width_size;
    }
    public int get_anyoffice_login_setting_toptoolbar_back_height_size()
    {
        return anyoffice_login_setting_toptoolbar_back_height_size;
    }
    public int get_anyoffice_login_setting_body_padding_size()
    {
        return anyoffice_login_setting_body_padding_size;
    }
    public int get_anyoffice_login_version_textsize()
    {
        return anyoffice_login_version_textsize;
    }
    /**
     * Returns 10, the same value as get_anyoffice_login_body_sapcebetweenbar_size, yet read from a
     * separate field.
     */
    public int get_anyoffice_login_setting_body_sapcebetweenbar_size()
    {
        return anyoffice_login_setting_body_sapcebetweenbar_size;
    }
    public int get_anyoffice_login_setting_inputbox_height_size()
    {
        return anyoffice_login_setting_inputbox_height_size;
    }
    public int get_anyoffice_login_setting_diagnosebar_height_size()
    {
        return anyoffice_login_setting_diagnosebar_height_size;
    }
    public int get_anyoffice_login_setting_diagnosebar_navright_height_size()
    {
        return anyoffice_login_setting_diagnosebar_navright_height_size;
    }
    public int get_anyoffice_login_setting_diagnosebar_navright_width_size()
    {
        return anyoffice_login_setting_diagnosebar_navright_width_size;
    }
    public int get_anyoffice_login_loginsetting_width_size()
    {
        return anyoffice_login_loginsetting_width_size;
    }
    public int get_anyoffice_login_loginsetting_height_size()
    {
        return anyoffice_login_loginsetting_height_size;
    }
    /**
     * Returns 51, equal to the loglevel row height below but read from its own field.
     */
    public int get_anyoffice_login_diagnose_autorepairwifi_height_size()
    {
        return anyoffice_login_diagnose_autorepairwifi_height_size;
    }
    public int get_anyoffice_login_diagnose_loglevel_height_size()
    {
        return anyoffice_login_diagnose_loglevel_height_size;
    }
    /**
     * Returns 40, the same as the login button height.
     */
    public int get_anyoffice_login_diagnose_submitlog_height_size()
    {
        return anyoffice_login_diagnose_submitlog_height_size;
    }
    
}
