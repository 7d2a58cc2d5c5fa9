/*
 * Maps numeric string ids to user-facing texts in two languages, English and Simplified Chinese,
 * and serves them through one getter per text. The static block fills the English map when the
 * class loads and makes it the active table. The first getInstance call may then fill the Chinese
 * map and make it active if the default locale is Chinese. switchLanguage can later repoint the
 * active table at either map. Every getter and setter reads or writes only the active table, which
 * is held in static fields, so all instances and all callers share one language choice and one set
 * of overrides.
 */
package com.huawei.anyoffice.sdk.ui;

import java.util.HashMap;
import java.util.Locale;

/**
 * 此类主要实现了字符串资源的国际化
 */
public class SDKStrings
{

    /**
     * 字符串资源在对应哈希表中的索引
     */
    public static class Id
    {

        /**
         * Ids 1 to 21 cover the login screen, its settings page, generic dialog buttons and the
         * web view file name. The numbering starts a new hundred for each area, so a new id should
         * take the next free number in its area's range, and it needs a put in both the English
         * and the Chinese block.
         */
        public static final int SETTING_FORMAT_ERROR = 1;

        public static final int NOTICE_TITLE_PROMPT = 2;

        public static final int LOGIN_USERNAME = 3;

        public static final int LOGIN_PASSWORD = 4;

        public static final int LOGIN_AUTO = 5;

        public static final int LOGIN_LOGIN = 6;

        public static final int LOGIN_SETTINGS = 7;

        public static final int LOGIN_SETTINGS_SAVE = 8;

        public static final int LOGIN_SETTINGS_ADDRESS = 9;

        public static final int LOGIN_SETTINGS_INTERNET = 10;

        public static final int LOGIN_SETTINGS_INTERNET_HOLDER = 11;

        public static final int LOGIN_SETTINGS_INTRANET = 12;

        public static final int LOGIN_SETTINGS_INTRANET_HOLDER = 13;

        public static final int LOGIN_SETTINGS_DIAGNOSE = 14;

        public static final int LOGIN_SETTINGS_DIAGNOSE_LOGLEVEL = 15;

        public static final int LOGIN_SETTINGS_DIAGNOSE_SUBMITLOG = 16;

        /**
         * These four button texts are shared. DIALOG_CONFIRM is read by both
         * get_anyoffie_dialog_nomal_ok and get_anyoffice_common_confirm, so changing its text
         * changes both call sites at once.
         */
        public static final int DIALOG_YES = 17;

        public static final int DIALOG_NO = 18;

        public static final int DIALOG_CONFIRM = 19;

        public static final int DIALOG_CANCEL = 20;

        /**
         * Both tables hold the same value for this id, so the language switch never changes the
         * file name it returns.
         */
        public static final int WEBVIEW_HEAD_FILE_NAME = 21;

        /**
         * Ids 100 to 123 are message and prompt texts for login checks, document opening,
         * installing or updating companion apps through an app store, and password expiry. Some of
         * them are format patterns, not finished sentences; see the puts for MSG_DOC_OFFICE_TYPE
         * and MSG_NEED_UPDATE_RECOMMEND_APP.
         */
        public static final int MSG_LOGIN_SETTINGS_ADDRESS = 100;

        public static final int MSG_LOGIN_SETTINGS_QUIT = 101;

        public static final int MSG_LOGIN_USERNAMEPASSWORD = 102;

        public static final int MSG_LOGIN_USERNAME_MAXLEN = 103;

        public static final int MSG_LOGIN_PASSWORD_MAXLEN = 104;

        public static final int MSG_LOGIN_LOGGING = 105;

        public static final int MSG_DOC_OFFICE_TYPE = 106;

        public static final int MSG_INSTALL_LATER = 107;

        public static final int MSG_INSTALL_NOW = 108;

        public static final int MSG_APP_STORE_NOT_INSTALLED = 109;

        public static final int MSG_OPENFILE_FAILED = 110;

        public static final int MSG_GIGATRUST_NOT_INSTALLED = 111;

        public static final int MSG_RMS_DOCSIZE_TOO_LARGE = 112;

        public static final int MSG_LOGIN_SETTING_ADDRESS_ALL_EMPTY = 113;

        public static final int MSG_OVERSTEP_LOGINWRONGTIMES = 114;

        public static final int MSG_NEED_UPDATE_RECOMMEND_APP = 115;

        public static final int MSG_UPDATE_NOW = 116;

        public static final int MSG_UPDATE_LATER = 117;

        public static final int MSG_APP_STORE_START_UPDATE = 118;

        public static final int MSG_APP_STORE_UPDATE_RATE = 119;

        public static final int MSG_APP_STORE_UPDATE_START_FAILED = 120;

        public static final int MSG_APP_STORE_UPDATE_FAILED = 121;

        public static final int MSG_PASSWORD_WILL_OVERDUE = 122;

        public static final int MSG_PASSWORD_OVERDUE = 123;

        /**
         * Ids 200 to 222 are the web view's loading text, the certificate warning dialog and the
         * file chooser title. This range is the only one with set_ methods, one for each id from
         * 200 to 222, so a host can replace each of these texts at run time.
         */
        public static final int WEBAPP_LOADING_INFO = 200;

        public static final int WEBAPP_VIEW_CERTIFICATE = 201;

        public static final int WEBAPP_SSL_CONTINUE = 202;

        public static final int WEBAPP_SSL_WARNINGS_HEADER = 203;

        public static final int WEBAPP_SECURITY_WARNING = 204;

        public static final int WEBAPP_SSL_UNKNOWN = 205;

        public static final int WEBAPP_SSL_INVALID = 206;

        public static final int WEBAPP_SSL_DATE_INVALID = 207;

        public static final int WEBAPP_SSL_CERTIFICATE = 208;

        public static final int WEBAPP_SSL_NOT_YET_VALID = 209;

        public static final int WEBAPP_SSL_EXPIRED = 210;

        public static final int WEBAPP_SSL_MISMATCH = 211;

        public static final int WEBAPP_SSL_UNTRUSTED = 212;

        public static final int WEBAPP_EXPIRES_ON = 213;

        public static final int WEBAPP_ISSUED_ON = 214;

        public static final int WEBAPP_VALIDITY_PERIOD = 215;

        public static final int WEBAPP_ISSUED_BY = 216;

        public static final int WEBAPP_ORG_UNIT = 217;

        public static final int WEBAPP_ORG_NAME = 218;

        public static final int WEBAPP_COMMON_NAME = 219;

        public static final int WEBAPP_ISSUED_TO = 220;

        public static final int WEBAPP_SSL_GO_BACK = 221;

        public static final int WEBAPP_FILECHOOSER = 222;

        /**
         * Ids 300 to 313 hold document preview texts as well as texts for WeChat sharing,
         * password-protected archives, the RAR size limit and downloads.
         */
        public static final int DOC_SIZE_INFO = 300;

        public static final int DOC_NULL_INFO = 301;

        public static final int DOC_SUPPLY_INFO = 302;

        public static final int DOC_OPEN_FAILED = 303;

        public static final int DOC_LOADING_TEXT = 304;

        public static final int DOC_LOADING_HINT = 305;

        public static final int APP_WECHAT_NOT_INSTALL = 306;

        public static final int APP_WECHAT_APPID_NOTSET = 307;

        public static final int COMPRESS_PASSWORD = 308;

        public static final int COMPRESS_PASSWORD_ERROR = 309;

        public static final int RAR_OPEN_TOO_LARGE = 310;

        public static final int DOWNLOAD_FAILED = 311;

        public static final int DOWNLOAD_OPEN = 312;

        public static final int DOWNLOAD_HTTPS_NOT_SUPPORTED = 313;

        /**
         * Ids 400 to 416 are the gesture-lock texts. GESTURE_INPUT_ERROR is the only one in this
         * range that is a format pattern.
         */
        public static final int GESTURE_INPUT_ERROR = 400;

        public static final int GESTURE_INPUT_ERROR_WITHOUT_TIMECOUNT = 401;

        public static final int GESTURE_TRY_TIMES_LIMIT = 402;

        public static final int GESTURE_SELECT_LIMIT_FOURTH = 403;

        public static final int GESTURE_SET_AGAIN = 404;

        public static final int GESTURE_SET_AGAIN_ERROR = 405;

        public static final int GESTURE_SET_PASSWORD_SUCCESS = 406;

        public static final int GESTURE_INPUT_UNLOCK = 407;

        public static final int GESTURE_SET_PASSWORD = 408;

        public static final int GESTURE_PAINT_LOCK_PICTURE = 409;

        public static final int GESTURE_FORGET_PASSWORD = 410;

        public static final int GESTURE_RESET_PASSWORD = 411;

        public static final int GESTURE_INPUT_LOGINPASSWORD = 412;

        public static final int GESTURE_PASSWORD_NOT_EMPTY = 413;

        public static final int GESTURE_CLICK_FORGET_TO_RELOGIN = 414;

        public static final int GESTURE_WAITING_FOR_VERIFY = 415;

        public static final int GESTURE_NETWORK_ERROR = 416;

        /**
         * Ids 500 to 504 are the fingerprint prompts. Their getters are the ones named
         * anyoffice_touch_* without a get_ prefix, and TOUCH_TOUCHID is a format pattern with one
         * %s.
         */
        public static final int TOUCH_TOUCHID = 500;

        public static final int TOUCH_USETOUCH = 501;

        public static final int TOUCH_TRYONEMORE = 502;

        public static final int TOUCH_TRYLIMIT = 503;

        public static final int TOUCH_TOUCHLOCKED = 504;

        /**
         * Ids 600 to 602 are the texts of the login-password verification screen.
         * SECEDITTEXT_LOGIN has the same English text as LOGIN_LOGIN, but it is a separate key, so
         * a different text can be given to each in either table.
         */
        public static final int SECEDITTEXT_TITLE = 600;

        public static final int SECEDITTEXT_LOGIN = 601;

        public static final int SECEDITTEXT_NOTLOGIN = 602;

    }

    /**
     * Languages the host can select through SDKContext.setLanguageType, which calls
     * switchLanguage.
     */
    public enum LANGUAGE_TYPE
    {
        /**
         * Four constants map onto the two existing tables in switchLanguage: both Chinese variants
         * select sdkStrings_cn, and English and Turkish select sdkStrings_en.
         */
        LANGUAGE_TYPE_ZH_HANS, LANGUAGE_TYPE_ZH_HANT, LANGUAGE_TYPE_EN, LANGUAGE_TYPE_TR
    }

    /**
     * Set once by getInstance and never reset. The class declares no constructor, so Java supplies
     * a public no-argument one. Instances built with new elsewhere still read the same static
     * tables, because no getter or setter uses any per-instance state.
     */
    private static SDKStrings myStrings;

    /**
     * 英文字符
     */
    private static HashMap<Integer, String> sdkStrings_en = new HashMap<Integer, String>();

    /**
     * 中文字符
     */
    private static HashMap<Integer, String> sdkStrings_cn = new HashMap<Integer, String>();

    /**
     * 根据当前操作系统的语言获取的对应语言字符
     */
    private static HashMap<Integer, String> sdkStrings = new HashMap<Integer, String>();

    /**
     * Returns the shared instance and builds it on first call. The language is chosen from the
     * locale only here, so a locale change after the first call never switches the table; only
     * switchLanguage does. There is no synchronization: two threads calling this at once can
     * each create an instance and run initStrings, and one of them may briefly read the English
     * table.
     */
    public static SDKStrings getInstance()
    {
        // Only the first call gets past this check; after that the locale is never read again by
        // getInstance.
        if (null == myStrings)
        {
            // The instance is published before initStrings runs. Until that call returns,
            // sdkStrings still points at the English table that the static block set.
            myStrings = new SDKStrings();
            // Relies on the static block having already run, which Java guarantees before any
            // static method of the class executes. So the English table is filled and active when
            // the locale check starts.
            myStrings.initStrings();
        }

        // Every later call returns this same object, whatever language switchLanguage has since
        // chosen.
        return myStrings;
    }

    /**
     * Fills the English table once, when the class loads. This table is the one used unless
     * initStrings finds a Chinese locale or switchLanguage selects Chinese. A later put with the
     * same Id key replaces the earlier value, so every key must be distinct.
     */
    static
    {
        // The block must stay below the three map field declarations. Static initializers run in
        // textual order, so if it moved above them, their new HashMap initializers would run
        // afterwards and replace the maps this block fills.
        sdkStrings_en.put(SDKStrings.Id.SETTING_FORMAT_ERROR,
          "Wrong internet address and intranet address");
        sdkStrings_en.put(SDKStrings.Id.NOTICE_TITLE_PROMPT, "Prompt");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_USERNAME, "User name");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_PASSWORD, "Password");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_AUTO, "Auto login");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_LOGIN, "Login");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS, "Settings");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS_SAVE, "Save");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS_ADDRESS, "Address");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS_INTERNET, "Internet");
        // Both address fields use the same host:port example text. The same text is put in the
        // Chinese table, so the hint does not change with the language.
        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS_INTERNET_HOLDER,
          "mdm.company.com:443");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS_INTRANET, "Intranet");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS_INTRANET_HOLDER,
          "mdm.company.com:443");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS_DIAGNOSE, "Diagnose");

        // Puts can appear in any order, because a HashMap lookup depends only on the key. This
        // entry sits apart from the other Id 1 to 21 entries without effect.
        sdkStrings_en.put(SDKStrings.Id.WEBVIEW_HEAD_FILE_NAME, "document.docx");

        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS_DIAGNOSE_LOGLEVEL,
          "Open diagnosis log");
        sdkStrings_en.put(SDKStrings.Id.LOGIN_SETTINGS_DIAGNOSE_SUBMITLOG,
          "Submit diagnostic log");
        // This text tells the user to fill in the login information in the settings. The Chinese
        // table carries the same meaning under the same key.
        sdkStrings_en.put(SDKStrings.Id.MSG_LOGIN_SETTINGS_ADDRESS,
          "Configure the login information in the System Settings");
        sdkStrings_en.put(SDKStrings.Id.DIALOG_YES, "Yes");
        sdkStrings_en.put(SDKStrings.Id.DIALOG_NO, "No");
        sdkStrings_en.put(SDKStrings.Id.DIALOG_CONFIRM, "OK");
        sdkStrings_en.put(SDKStrings.Id.DIALOG_CANCEL, "Cancel");
        sdkStrings_en.put(SDKStrings.Id.MSG_LOGIN_SETTINGS_QUIT,
          "Are you sure you want to save the modifications");
        sdkStrings_en.put(SDKStrings.Id.MSG_LOGIN_USERNAMEPASSWORD,
          "User name and password cannot be empty");
        // The 63 and 31 character limits appear only as text here, and nothing in this class
        // checks a length. A change to either limit therefore needs matching edits to both puts in
        // both tables.
        sdkStrings_en.put(SDKStrings.Id.MSG_LOGIN_USERNAME_MAXLEN,
          "The user name length exceeds the upper limit (63 characters)");
        sdkStrings_en.put(SDKStrings.Id.MSG_LOGIN_PASSWORD_MAXLEN,
          "The password length exceeds the upper limit (31 characters)");
        sdkStrings_en.put(SDKStrings.Id.MSG_LOGIN_LOGGING, "Logging in ...");
        // The pattern uses the explicit index %1$s twice, so a caller passes only one argument and
        // it appears in both places. For example, String.format(pattern, "Viewer") yields "Please
        // install Viewer application,Viewer is a third-party application that can open documents
        // !".
        sdkStrings_en
          .put(
            SDKStrings.Id.MSG_DOC_OFFICE_TYPE,
            "Please install %1$s application,%1$s is a third-party application that can open documents !");
        sdkStrings_en.put(SDKStrings.Id.MSG_INSTALL_LATER, "Install later");
        sdkStrings_en.put(SDKStrings.Id.MSG_INSTALL_NOW, "Install now");
        sdkStrings_en.put(SDKStrings.Id.MSG_APP_STORE_NOT_INSTALLED,
          "no app store installed");
        sdkStrings_en
          .put(SDKStrings.Id.MSG_OPENFILE_FAILED,
            "The corresponding software is not installed, you can not open it");
        sdkStrings_en
          .put(SDKStrings.Id.MSG_GIGATRUST_NOT_INSTALLED,
            "you need to install GigaTrust form the app store, if you want to check this file");
        // The 5MB figure is fixed in the text, in this table and in the Chinese one.
        sdkStrings_en
          .put(SDKStrings.Id.MSG_RMS_DOCSIZE_TOO_LARGE,
            "The file size exceeds 5MB, open may need to spend a period of time, whether to continue?");
        // This text is the one for when both the internet and the intranet address fields are
        // empty. SETTING_FORMAT_ERROR covers a badly formed address.
        sdkStrings_en.put(SDKStrings.Id.MSG_LOGIN_SETTING_ADDRESS_ALL_EMPTY,
          "Internet address and intranet address must be specified");
        sdkStrings_en.put(SDKStrings.Id.MSG_OVERSTEP_LOGINWRONGTIMES,
          "Log in password error count to limit,you can manually clear the configuration");
        // Certificate dialog texts start here. Each of these can be replaced through its set_
        // method, but only in whichever table is active at the time of the call.
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_VIEW_CERTIFICATE, "View certificate");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_CONTINUE, "Continue");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_WARNINGS_HEADER,
          "There are problems with the security certificate for this site.");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SECURITY_WARNING, "Security warning");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_LOADING_INFO, "loading...");
        // Each SSL reason below is a full sentence ending with a period. The Chinese table uses a
        // full-width period in the same places.
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_UNKNOWN,
          "Unknown certificate error.");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_INVALID, "This certificate is invalid.");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_DATE_INVALID,
          "This certificate has an invalid date.");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_CERTIFICATE, "Security certificate");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_NOT_YET_VALID,
          "This certificate isn't valid yet.");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_EXPIRED,
          "This certificate has expired.");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_MISMATCH,
          "The name of the site doesn't match the name on the certificate.");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_UNTRUSTED,
          "This certificate isn't from a trusted authority.");
        // The certificate field labels all end with a colon, and the Chinese versions with a
        // full-width one. A caller that places a value after a label does not need to add its own
        // separator.
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_EXPIRES_ON, "Expires on:");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_ISSUED_ON, "Issued on:");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_VALIDITY_PERIOD, "Validity:");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_ISSUED_BY, "Issued by:");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_ORG_UNIT, "Organizational unit:");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_ORG_NAME, "Organization:");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_COMMON_NAME, "Common name:");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_ISSUED_TO, "Issued to:");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_SSL_GO_BACK, "Go back");
        sdkStrings_en.put(SDKStrings.Id.WEBAPP_FILECHOOSER, "File Chooser");
        // Like MSG_DOC_OFFICE_TYPE, this text is a pattern with one argument referenced as %1$s.
        // For example, String.format(pattern, "Viewer") yields "you need to update Viewer from the
        // app store, if you want to check this file".
        sdkStrings_en.put(SDKStrings.Id.MSG_NEED_UPDATE_RECOMMEND_APP,
          "you need to update %1$s from the app store, if you want to check this file");

        sdkStrings_en.put(SDKStrings.Id.MSG_UPDATE_NOW, "Update now");
        sdkStrings_en.put(SDKStrings.Id.MSG_UPDATE_LATER, "Update later");

        // The four DOC_ texts are plain sentences with no placeholders. A caller may show them
        // directly or pass them to String.format without arguments.
        sdkStrings_en.put(SDKStrings.Id.DOC_SIZE_INFO,
          "AnyOffice Not perfect large attachments online preview, whether to continue ?");
        sdkStrings_en.put(SDKStrings.Id.DOC_NULL_INFO,
          "The file does not contain any contents !");
        sdkStrings_en.put(SDKStrings.Id.DOC_SUPPLY_INFO,
          "This type of file is not supported temporarily by AnyOffice !");
        sdkStrings_en.put(SDKStrings.Id.DOC_OPEN_FAILED, "Failed to open the file !");
        // The Chinese table stores this same English text, so DOC_LOADING_TEXT reads the same in
        // both languages.
        sdkStrings_en.put(SDKStrings.Id.DOC_LOADING_TEXT, "Enjoy Reading");
        sdkStrings_en.put(SDKStrings.Id.DOC_LOADING_HINT,
          "Now loading , please wait...");
        sdkStrings_en.put(SDKStrings.Id.APP_WECHAT_NOT_INSTALL,
          "WeChat has not been installed in your device");
        sdkStrings_en.put(SDKStrings.Id.APP_WECHAT_APPID_NOTSET,
          "WeChat app id not set yet!");
        // The app store update texts form a sequence: start, progress prefix, then one of two
        // failure texts.
        sdkStrings_en.put(SDKStrings.Id.MSG_APP_STORE_START_UPDATE, "Starting update...");
        // The caller appends the progress, such as "45%", to this prefix.
        sdkStrings_en.put(SDKStrings.Id.MSG_APP_STORE_UPDATE_RATE, "Downloading update: ");
        sdkStrings_en.put(SDKStrings.Id.MSG_APP_STORE_UPDATE_START_FAILED,
          "Failed to start the update");
        sdkStrings_en.put(SDKStrings.Id.MSG_APP_STORE_UPDATE_FAILED,
          "Failed to download the update");
        sdkStrings_en.put(SDKStrings.Id.MSG_PASSWORD_WILL_OVERDUE,
          "Your password will expire soon. Please change it in time.");
        sdkStrings_en.put(SDKStrings.Id.MSG_PASSWORD_OVERDUE,
          "Your password has expired. Please change it.");
        // The COMPRESS_ pair is used for password-protected archives: one text asks for the
        // password and the other asks again after a wrong one.
        sdkStrings_en.put(SDKStrings.Id.COMPRESS_PASSWORD,
          "This file is encrypted. Please enter the password.");
        sdkStrings_en.put(SDKStrings.Id.COMPRESS_PASSWORD_ERROR,
          "Incorrect password. Please enter it again.");
        // The 20 MB figure must agree with the size check in RarViewer, in both languages.
        sdkStrings_en.put(SDKStrings.Id.RAR_OPEN_TOO_LARGE,
          "The file is larger than 20 MB and cannot be opened.");
        // DOWNLOAD_FAILED and DOWNLOAD_OPEN are short labels. DOWNLOAD_HTTPS_NOT_SUPPORTED is read
        // through a getter whose name has no get_ prefix.
        sdkStrings_en.put(SDKStrings.Id.DOWNLOAD_FAILED, "Download failed");
        sdkStrings_en.put(SDKStrings.Id.DOWNLOAD_OPEN, "Open");
        sdkStrings_en.put(SDKStrings.Id.DOWNLOAD_HTTPS_NOT_SUPPORTED,
          "HTTPS download is not supported yet");
        // Takes one %s argument, the number of attempts left. Callers pass it as a String or an
        // int, so the placeholder must stay %s; the Chinese text must match.
        sdkStrings_en.put(SDKStrings.Id.GESTURE_INPUT_ERROR,
          "Wrong gesture. Attempts left: %s");
        // Passed to String.format without arguments, so it must contain no percent sign.
        sdkStrings_en.put(SDKStrings.Id.GESTURE_INPUT_ERROR_WITHOUT_TIMECOUNT,
          "Incorrect password. Please try again.");
        // The quoted button label must match GESTURE_FORGET_PASSWORD.
        sdkStrings_en.put(SDKStrings.Id.GESTURE_TRY_TIMES_LIMIT,
          "Too many wrong gestures. Tap \"Forgot gesture?\" to verify your login password.");
        // The minimum of 4 points exists here only as text. Any check that enforces it lives
        // elsewhere, so both tables must be edited if that number changes.
        sdkStrings_en.put(SDKStrings.Id.GESTURE_SELECT_LIMIT_FOURTH,
          "Connect at least 4 points. Please try again.");
        // GESTURE_SET_AGAIN asks for the confirming second drawing. GESTURE_SET_AGAIN_ERROR is
        // shown when the two drawings differ.
        sdkStrings_en.put(SDKStrings.Id.GESTURE_SET_AGAIN, "Draw the pattern again to confirm");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_SET_AGAIN_ERROR,
          "The patterns do not match. Please try again.");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_SET_PASSWORD_SUCCESS, "Gesture password set");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_INPUT_UNLOCK, "Unlock with your gesture");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_SET_PASSWORD, "Set a gesture password");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_PAINT_LOCK_PICTURE, "Draw your unlock pattern");
        // This label is quoted inside GESTURE_TRY_TIMES_LIMIT, so renaming it means editing that
        // text too, in both languages.
        sdkStrings_en.put(SDKStrings.Id.GESTURE_FORGET_PASSWORD, "Forgot gesture?");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_RESET_PASSWORD, "Reset");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_INPUT_LOGINPASSWORD,
          "Please enter your login password");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_PASSWORD_NOT_EMPTY,
          "The password cannot be empty");
        // This text tells the user to tap the button whose label is DIALOG_CONFIRM, "OK" in
        // English. The Chinese text names that button's Chinese label in the same way.
        sdkStrings_en.put(SDKStrings.Id.GESTURE_CLICK_FORGET_TO_RELOGIN,
          "Your account is locked. Tap OK to exit, then log in again.");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_WAITING_FOR_VERIFY, "Verifying, please wait...");
        sdkStrings_en.put(SDKStrings.Id.GESTURE_NETWORK_ERROR,
          "Network error. Please check the network and try again.");
        // Takes one %s argument, the application label.
        sdkStrings_en.put(SDKStrings.Id.TOUCH_TOUCHID, "Unlock %s with your fingerprint");
        // The fingerprint texts after TOUCH_TOUCHID have no placeholders. TOUCH_TRYLIMIT and
        // TOUCH_TOUCHLOCKED both point the user to the gesture unlock.
        sdkStrings_en.put(SDKStrings.Id.TOUCH_USETOUCH,
          "Touch the fingerprint sensor to verify");
        sdkStrings_en.put(SDKStrings.Id.TOUCH_TRYONEMORE,
          "Fingerprint not recognized. Try again.");
        sdkStrings_en.put(SDKStrings.Id.TOUCH_TRYLIMIT,
          "Too many failed fingerprint attempts. Please unlock with your gesture.");
        sdkStrings_en.put(SDKStrings.Id.TOUCH_TOUCHLOCKED,
          "Fingerprint is locked after too many attempts. Please unlock with your gesture.");
        // SECEDITTEXT_LOGIN and SECEDITTEXT_NOTLOGIN are the button texts on the verification
        // screen. Which one is shown is decided outside this class.
        sdkStrings_en.put(SDKStrings.Id.SECEDITTEXT_TITLE, "Verify login password");
        sdkStrings_en.put(SDKStrings.Id.SECEDITTEXT_LOGIN, "Login");
        sdkStrings_en.put(SDKStrings.Id.SECEDITTEXT_NOTLOGIN, "Done");

        // Before this assignment, sdkStrings points at the empty map from its own field
        // initializer. After it, that empty map is dropped, and sdkStrings and sdkStrings_en refer
        // to the same object, so a setter call made now changes the English defaults directly.
        sdkStrings = sdkStrings_en;

    }

    /**
     * Chooses the Chinese table when the default locale's language code contains "zh". Otherwise
     * sdkStrings stays pointed at the English map from the static block, and sdkStrings_cn stays
     * empty until switchLanguage selects Chinese.
     */
    private void initStrings()
    {
        // Locale.getLanguage returns only the language code, such as "zh" for both zh_CN and
        // zh_TW, or "en" for en_US. Both Chinese regions therefore select the Simplified Chinese
        // table, and every other language keeps English.
        if (Locale.getDefault().getLanguage().contains("zh"))
        {
            // The table is filled before sdkStrings is repointed, so a reader never sees the
            // Chinese table while it is still empty.
            initCnStrings();

            sdkStrings = sdkStrings_cn;
        }

    }

    /**
     * Fills the Chinese table on its first use only, so overrides already set in it are kept.
     * Each Chinese entry needs the same Id key as its English one: a missing key makes the
     * matching getter return null, because nothing falls back to English.
     */
    private static void initCnStrings()
    {
        // The guard makes repeated calls from initStrings and switchLanguage do nothing after the
        // first fill. Any text a setter wrote into this map while it was active survives a switch
        // to English and back.
        if (sdkStrings_cn.isEmpty())
        {
            // The Chinese entries use the same keys as the English block; as written, each Id
            // constant has a value in both tables, and a new id must be added to both.
            sdkStrings_cn.put(SDKStrings.Id.SETTING_FORMAT_ERROR,
              "外网或内网网关地址格式错误");
            sdkStrings_cn.put(SDKStrings.Id.NOTICE_TITLE_PROMPT, "提示");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_USERNAME, "用户名");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_PASSWORD, "密码");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_AUTO, "自动登录");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_LOGIN, "登录");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS, "设置");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS_SAVE, "保存");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS_ADDRESS, "接入地址");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS_INTERNET, "外网");
            // The address hints are the same host:port example as in English, so they read the
            // same in either language.
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS_INTERNET_HOLDER,
              "mdm.company.com:443");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS_INTRANET, "内网");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS_INTRANET_HOLDER,
              "mdm.company.com:443");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS_DIAGNOSE, "诊断");
            sdkStrings_cn.put(SDKStrings.Id.WEBVIEW_HEAD_FILE_NAME, "document.docx");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS_DIAGNOSE_LOGLEVEL,
              "开启诊断日志");
            sdkStrings_cn.put(SDKStrings.Id.LOGIN_SETTINGS_DIAGNOSE_SUBMITLOG,
              "发送诊断日志");
            sdkStrings_cn.put(SDKStrings.Id.MSG_LOGIN_SETTINGS_ADDRESS,
              "请在系统设置中配置登录信息");
            sdkStrings_cn.put(SDKStrings.Id.DIALOG_YES, "是");
            sdkStrings_cn.put(SDKStrings.Id.DIALOG_NO, "否");
            sdkStrings_cn.put(SDKStrings.Id.DIALOG_CONFIRM, "确定");
            sdkStrings_cn.put(SDKStrings.Id.DIALOG_CANCEL, "取消");
            sdkStrings_cn.put(SDKStrings.Id.MSG_LOGIN_SETTINGS_QUIT,
              "是否保存配置修改？");
            sdkStrings_cn.put(SDKStrings.Id.MSG_LOGIN_USERNAMEPASSWORD,
              "用户名密码不能为空");
            // The Chinese length texts put the limit after a full-width colon, but they state the
            // same 63 and 31 as the English ones.
            sdkStrings_cn.put(SDKStrings.Id.MSG_LOGIN_USERNAME_MAXLEN,
              "用户名长度超过上限：63");
            sdkStrings_cn.put(SDKStrings.Id.MSG_LOGIN_PASSWORD_MAXLEN,
              "密码长度超过上限：31");
            sdkStrings_cn.put(SDKStrings.Id.MSG_LOGIN_LOGGING, "登录中...");
            // The %1$s placeholder appears twice here as well, so the single argument a caller
            // passes works in both languages.
            sdkStrings_cn
              .put(
                SDKStrings.Id.MSG_DOC_OFFICE_TYPE,
                "请安装%1$s应用,%1$s为注册的第三方文档打开工具");
            sdkStrings_cn.put(SDKStrings.Id.MSG_INSTALL_LATER, "稍后安装");
            sdkStrings_cn.put(SDKStrings.Id.MSG_INSTALL_NOW, "现在安装");
            sdkStrings_cn.put(SDKStrings.Id.MSG_APP_STORE_NOT_INSTALLED,
              "未安装应用商店");
            sdkStrings_cn.put(SDKStrings.Id.MSG_OPENFILE_FAILED,
              "未安装相应软件，无法打开");
            sdkStrings_cn.put(SDKStrings.Id.MSG_GIGATRUST_NOT_INSTALLED,
              "您需要从应用商店中安装GigaTrust,才能查看该文件.");
            sdkStrings_cn
              .put(SDKStrings.Id.MSG_RMS_DOCSIZE_TOO_LARGE,
                "文件大小超过5MB，打开可能需要花费一段时间，是否继续？");
            sdkStrings_cn.put(SDKStrings.Id.MSG_LOGIN_SETTING_ADDRESS_ALL_EMPTY,
              "外网接入地址、内网接入地址不能同时为空");
            sdkStrings_cn.put(SDKStrings.Id.MSG_OVERSTEP_LOGINWRONGTIMES,
              "登录密码输错次数达到上限，您可以手动清空配置");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_VIEW_CERTIFICATE, "查看证书");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_CONTINUE, "继续");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_WARNINGS_HEADER,
              "该网站的安全证书有问题");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SECURITY_WARNING, "安全警告");
            // WEBAPP_LOADING_INFO has its own setter, so a host can replace this text in whichever
            // table is active.
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_LOADING_INFO, "努力加载中...");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_UNKNOWN, "未知证书错误。");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_INVALID, "该证书无效。");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_DATE_INVALID,
              "该证书的日期无效。");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_CERTIFICATE, "安全证书");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_NOT_YET_VALID,
              "该证书尚未生效。");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_EXPIRED,
              "该证书已过期。");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_MISMATCH,
              "网站的名称与证书上的名称不一致。");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_UNTRUSTED,
                    "该证书并非来自可信的授权中心。");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_EXPIRES_ON, "有效期至：");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_ISSUED_ON, "颁发时间：");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_VALIDITY_PERIOD, "有效期：");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_ISSUED_BY, "颁发者：");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_ORG_UNIT, "组织单位：");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_ORG_NAME, "组织：");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_COMMON_NAME, "常用名称：");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_ISSUED_TO, "颁发给：");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_SSL_GO_BACK, "返回");
            sdkStrings_cn.put(SDKStrings.Id.WEBAPP_FILECHOOSER, "文件选择");
            // This pattern keeps the single %1$s argument of the English text, so callers format
            // it the same way in both languages.
            sdkStrings_cn.put(SDKStrings.Id.MSG_NEED_UPDATE_RECOMMEND_APP,
              "您需要从应用商店中更新%1$s才能查看该文件");
            sdkStrings_cn.put(SDKStrings.Id.MSG_UPDATE_NOW, "现在更新");
            sdkStrings_cn.put(SDKStrings.Id.MSG_UPDATE_LATER, "稍后更新");
            sdkStrings_cn.put(SDKStrings.Id.DOC_SIZE_INFO,
              "暂未完善大附件在线预览，是否继续？");
            sdkStrings_cn.put(SDKStrings.Id.DOC_NULL_INFO, "该文档为空！");
            sdkStrings_cn.put(SDKStrings.Id.DOC_SUPPLY_INFO,
              "暂不提供该类型文件打开！");
            sdkStrings_cn.put(SDKStrings.Id.DOC_OPEN_FAILED, "文档打开失败！");
            // This entry is the same English text as in the English table.
            sdkStrings_cn.put(SDKStrings.Id.DOC_LOADING_TEXT, "Enjoy Reading");
            sdkStrings_cn.put(SDKStrings.Id.DOC_LOADING_HINT,
              "正在加载，请稍后...");
            sdkStrings_cn.put(SDKStrings.Id.APP_WECHAT_NOT_INSTALL,
              "您还未安装微信");
            sdkStrings_cn.put(SDKStrings.Id.APP_WECHAT_APPID_NOTSET,
                    "微信AppID尚未注册");
            sdkStrings_cn.put(SDKStrings.Id.MSG_APP_STORE_START_UPDATE, "正在启动更新...");
            sdkStrings_cn.put(SDKStrings.Id.MSG_APP_STORE_UPDATE_RATE, "正在下载更新：");
            sdkStrings_cn.put(SDKStrings.Id.MSG_APP_STORE_UPDATE_START_FAILED, "启动更新失败");
            sdkStrings_cn.put(SDKStrings.Id.MSG_APP_STORE_UPDATE_FAILED, "更新下载失败");
            sdkStrings_cn.put(SDKStrings.Id.MSG_PASSWORD_WILL_OVERDUE,
              "您的密码即将过期，请及时修改");
            sdkStrings_cn.put(SDKStrings.Id.MSG_PASSWORD_OVERDUE, "您的密码已过期，请修改密码");
            sdkStrings_cn.put(SDKStrings.Id.COMPRESS_PASSWORD, "该文件已加密，请输入密码");
            sdkStrings_cn.put(SDKStrings.Id.COMPRESS_PASSWORD_ERROR, "密码错误，请重新输入");
            // The 20MB figure matches the English RAR_OPEN_TOO_LARGE text.
            sdkStrings_cn.put(SDKStrings.Id.RAR_OPEN_TOO_LARGE, "文件超过20MB，无法打开");
            sdkStrings_cn.put(SDKStrings.Id.DOWNLOAD_FAILED, "下载失败");
            sdkStrings_cn.put(SDKStrings.Id.DOWNLOAD_OPEN, "打开");
            sdkStrings_cn.put(SDKStrings.Id.DOWNLOAD_HTTPS_NOT_SUPPORTED, "暂不支持HTTPS下载");
            // Keeps the single %s placeholder of the English text.
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_INPUT_ERROR,
              "手势密码错误，还可以尝试%s次");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_INPUT_ERROR_WITHOUT_TIMECOUNT,
              "密码错误，请重新输入");
            // The quoted label in this text is the same text as the Chinese
            // GESTURE_FORGET_PASSWORD entry below, so the prompt names the button the user
            // actually sees.
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_TRY_TIMES_LIMIT,
              "手势密码错误次数已达上限，请点击“忘记手势密码？”验证登录密码");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_SELECT_LIMIT_FOURTH,
              "至少连接4个点，请重新绘制");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_SET_AGAIN, "请再次绘制解锁图案");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_SET_AGAIN_ERROR,
              "两次绘制的图案不一致，请重新绘制");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_SET_PASSWORD_SUCCESS, "手势密码设置成功");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_INPUT_UNLOCK, "请输入手势密码解锁");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_SET_PASSWORD, "设置手势密码");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_PAINT_LOCK_PICTURE, "请绘制解锁图案");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_FORGET_PASSWORD, "忘记手势密码？");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_RESET_PASSWORD, "重新设置");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_INPUT_LOGINPASSWORD, "请输入登录密码");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_PASSWORD_NOT_EMPTY, "密码不能为空");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_CLICK_FORGET_TO_RELOGIN,
              "账号已被锁定，请点击确定退出后重新登录");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_WAITING_FOR_VERIFY, "正在验证，请稍候...");
            sdkStrings_cn.put(SDKStrings.Id.GESTURE_NETWORK_ERROR, "网络异常，请检查网络后重试");
            // Keeps the single %s placeholder (the application label) of the English text.
            sdkStrings_cn.put(SDKStrings.Id.TOUCH_TOUCHID, "通过指纹解锁“%s”");
            sdkStrings_cn.put(SDKStrings.Id.TOUCH_USETOUCH, "请按压指纹传感器进行验证");
            sdkStrings_cn.put(SDKStrings.Id.TOUCH_TRYONEMORE, "指纹不匹配，请再试一次");
            sdkStrings_cn.put(SDKStrings.Id.TOUCH_TRYLIMIT,
              "指纹验证失败次数过多，请使用手势密码解锁");
            sdkStrings_cn.put(SDKStrings.Id.TOUCH_TOUCHLOCKED,
              "指纹尝试次数过多已被锁定，请使用手势密码解锁");
            sdkStrings_cn.put(SDKStrings.Id.SECEDITTEXT_TITLE, "验证登录密码");
            sdkStrings_cn.put(SDKStrings.Id.SECEDITTEXT_LOGIN, "登录");
            sdkStrings_cn.put(SDKStrings.Id.SECEDITTEXT_NOTLOGIN, "完成");
        }

    }

    /**
     * Repoints the active table for every caller. Only an English and a Simplified Chinese table
     * exist: Traditional Chinese falls back to the Chinese table and Turkish to the English one.
     * getInstance runs first, so its one-time locale choice cannot undo this switch later.
     * Overrides set through the set_ methods stay in the table they were written to.
     */
    public static void switchLanguage(LANGUAGE_TYPE languageType)
    {
        getInstance();
        switch (languageType)
        {
            // ZH_HANS falls through to ZH_HANT, so both select the same Chinese table.
            case LANGUAGE_TYPE_ZH_HANS:
            case LANGUAGE_TYPE_ZH_HANT:
                // Needed because sdkStrings_cn is still empty when getInstance found a non-Chinese
                // locale. Without this call the active table would be empty and every getter would
                // return null.
                initCnStrings();
                sdkStrings = sdkStrings_cn;
                break;
            case LANGUAGE_TYPE_EN:
            // LANGUAGE_TYPE_TR has no table of its own and shares the English branch. languageType
            // must not be null, since a Java switch on a null enum reference throws
            // NullPointerException.
            case LANGUAGE_TYPE_TR:
            default:
                // Only the reference changes; sdkStrings_cn keeps its contents, so a later switch
                // back to Chinese finds it filled and keeps any overrides made while it was
                // active.
                sdkStrings = sdkStrings_en;
                break;
        }
    }

    /**
     * Whether the active table is the Chinese one, as chosen by the locale in getInstance or by
     * switchLanguage. CommonErrorCode picks its language from this.
     */
    public static boolean isChineseActive()
    {
        getInstance();
        // Compares references, not contents, so the result is true only when the active table is
        // the very sdkStrings_cn object. A direct switchLanguage(LANGUAGE_TYPE_ZH_HANT) call makes
        // this true as well.
        return sdkStrings == sdkStrings_cn;
    }

    public String get_anyoffice_webapp_ssl_unknown()
    {
        // Each getter is a single lookup in the active table at the moment of the call. The same
        // call can return English before a switchLanguage call and Chinese after it, and
        // HashMap.get returns null if the key holds no value or a setter stored null.
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_UNKNOWN);
    }

    public void set_anyoffice_webapp_ssl_unknown(String anyoffice_webapp_ssl_unknown)
    {
        // The setter writes into the active table only. For example, with Chinese active,
        // set_anyoffice_webapp_ssl_unknown("X") changes the Chinese text;
        // switchLanguage(LANGUAGE_TYPE_EN) then shows the English default again, and switching
        // back to Chinese shows "X" again.
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_UNKNOWN,anyoffice_webapp_ssl_unknown);
    }

    public String get_anyoffice_webapp_ssl_invalid()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_INVALID);
    }

    public void set_anyoffice_webapp_ssl_invalid(String anyoffice_webapp_ssl_invalid)
    {
        // A setter called while English is active changes sdkStrings_en itself. The English
        // defaults are only put once, when the class loads, so the override lasts until it is
        // overwritten.
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_INVALID,anyoffice_webapp_ssl_invalid);
    }

    public String get_anyoffice_webapp_ssl_date_invalid()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_DATE_INVALID);
    }

    public void set_anyoffice_webapp_ssl_date_invalid(String anyoffice_webapp_ssl_date_invalid)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_DATE_INVALID,anyoffice_webapp_ssl_date_invalid);
    }

    public String get_anyoffice_webapp_ssl_certificate()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_CERTIFICATE);
    }

    public void set_anyoffice_webapp_ssl_certificate(String anyoffice_webapp_ssl_certificate)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_CERTIFICATE,anyoffice_webapp_ssl_certificate);
    }

    public String get_anyoffice_webapp_ssl_not_yet_valid()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_NOT_YET_VALID);
    }

    public void set_anyoffice_webapp_ssl_not_yet_valid(String anyoffice_webapp_ssl_not_yet_valid)
    {
        // Passing null is accepted, because HashMap allows null values. The getter then returns
        // null for this text until another set call replaces it.
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_NOT_YET_VALID,anyoffice_webapp_ssl_not_yet_valid);
    }

    public String get_anyoffice_webapp_ssl_expired()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_EXPIRED);
    }

    public void set_anyoffice_webapp_ssl_expired(String anyoffice_webapp_ssl_expired)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_EXPIRED,anyoffice_webapp_ssl_expired);
    }

    public String get_anyoffice_webapp_ssl_mismatch()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_MISMATCH);
    }

    public void set_anyoffice_webapp_ssl_mismatch(String anyoffice_webapp_ssl_mismatch)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_MISMATCH,anyoffice_webapp_ssl_mismatch);
    }

    public String get_anyoffice_webapp_ssl_untrusted()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_UNTRUSTED);
    }

    public void set_anyoffice_webapp_ssl_untrusted(String anyoffice_webapp_ssl_untrusted)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_UNTRUSTED,anyoffice_webapp_ssl_untrusted);
    }

    public String get_anyoffice_webapp_expires_on()
    {
        // This getter and the ones for the other certificate labels return the label text with its
        // trailing colon.
        return sdkStrings.get(SDKStrings.Id.WEBAPP_EXPIRES_ON);
    }

    public void set_anyoffice_webapp_expires_on(String anyoffice_webapp_expires_on)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_EXPIRES_ON,anyoffice_webapp_expires_on);
    }

    public String get_anyoffice_webapp_issued_on()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_ISSUED_ON);
    }

    public void set_anyoffice_webapp_issued_on(String anyoffice_webapp_issued_on)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_ISSUED_ON,anyoffice_webapp_issued_on);
    }

    public String get_anyoffice_webapp_validity_period()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_VALIDITY_PERIOD);
    }

    public void set_anyoffice_webapp_validity_period(String anyoffice_webapp_validity_period)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_VALIDITY_PERIOD,anyoffice_webapp_validity_period);
    }

    public String get_anyoffice_webapp_issued_by()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_ISSUED_BY);
    }

    public void set_anyoffice_webapp_issued_by(String anyoffice_webapp_issued_by)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_ISSUED_BY,anyoffice_webapp_issued_by);
    }

    public String get_anyoffice_webapp_org_unit()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_ORG_UNIT);
    }

    public void set_anyoffice_webapp_org_unit(String anyoffice_webapp_org_unit)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_ORG_UNIT,anyoffice_webapp_org_unit);
    }

    public String get_anyoffice_webapp_org_name()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_ORG_NAME);
    }

    public void set_anyoffice_webapp_org_name(String anyoffice_webapp_org_name)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_ORG_NAME,anyoffice_webapp_org_name);
    }

    public String get_anyoffice_webapp_common_name()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_COMMON_NAME);
    }

    public void set_anyoffice_webapp_common_name(String anyoffice_webapp_common_name)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_COMMON_NAME,anyoffice_webapp_common_name);
    }

    public String get_anyoffice_webapp_issued_to()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_ISSUED_TO);
    }

    public void set_anyoffice_webapp_issued_to(String anyoffice_webapp_issued_to)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_ISSUED_TO,anyoffice_webapp_issued_to);
    }

    public String get_anyoffice_webapp_ssl_go_back()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_GO_BACK);
    }

    public void set_anyoffice_webapp_ssl_go_back(String anyoffice_webapp_ssl_go_back)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_GO_BACK,anyoffice_webapp_ssl_go_back);
    }

    public String get_anyoffice_webapp_view_certificate()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_VIEW_CERTIFICATE);
    }

    public void set_anyoffice_webapp_view_certificate(String anyoffice_webapp_view_certificate)
    {
        // WEBAPP_VIEW_CERTIFICATE and WEBAPP_SSL_GO_BACK are button texts for the warning dialog,
        // and both can be replaced like the other 200-range texts.
        sdkStrings.put(SDKStrings.Id.WEBAPP_VIEW_CERTIFICATE,anyoffice_webapp_view_certificate);
    }

    public String get_anyoffice_webapp_ssl_continue()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_CONTINUE);
    }

    public void set_anyoffice_webapp_ssl_continue(String anyoffice_webapp_ssl_continue)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_CONTINUE,anyoffice_webapp_ssl_continue);
    }

    public String get_anyoffice_webapp_ssl_warnings_header()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SSL_WARNINGS_HEADER);
    }

    public void set_anyoffice_webapp_ssl_warnings_header(String anyoffice_webapp_ssl_warnings_header)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_SSL_WARNINGS_HEADER,anyoffice_webapp_ssl_warnings_header);
    }

    public String get_anyoffice_webapp_security_warning()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_SECURITY_WARNING);
    }

    public void set_anyoffice_webapp_security_warning(String anyoffice_webapp_security_warning)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_SECURITY_WARNING,anyoffice_webapp_security_warning);
    }

    public String get_anyoffice_webapp_loading_info()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_LOADING_INFO);
    }

    public void set_anyoffice_webapp_loading_info(String anyoffice_webapp_loading_info)
    {
        sdkStrings.put(SDKStrings.Id.WEBAPP_LOADING_INFO,anyoffice_webapp_loading_info);
    }

    public String get_anyoffice_webapp_file_chooser()
    {
        return sdkStrings.get(SDKStrings.Id.WEBAPP_FILECHOOSER);
    }

    public void set_anyoffice_webapp_file_chooser(String anyoffice_webapp_file_chooser)
    {
        // This is the last setter in the class. The getters below have no setters, so their texts
        // can change only through switchLanguage.
        sdkStrings.put(SDKStrings.Id.WEBAPP_FILECHOOSER,anyoffice_webapp_file_chooser);
    }

    public String get_amyoffice_msg_loging()
    {
        // Reads MSG_LOGIN_LOGGING, the text shown while a login is in progress.
        return sdkStrings.get(SDKStrings.Id.MSG_LOGIN_LOGGING);
    }

    public String get_anyoffice_setting_sys_format_error()
    {
        return sdkStrings.get(SDKStrings.Id.SETTING_FORMAT_ERROR);
    }

    public String get_anyoffie_dialog_nomal_ok()
    {
        // Reads the same DIALOG_CONFIRM key as get_anyoffice_common_confirm, so both always return
        // the same text.
        return sdkStrings.get(SDKStrings.Id.DIALOG_CONFIRM);
    }

    public String get_anyoffie_dialog_nomal_cancel()
    {
        return sdkStrings.get(SDKStrings.Id.DIALOG_CANCEL);
    }

    public String get_anyoffice_notice_title_prompt()
    {
        return sdkStrings.get(SDKStrings.Id.NOTICE_TITLE_PROMPT);
    }

    public String get_anyoffice_setting_quit()
    {
        // Returns the question asked before the settings page is left, with "Yes" and "No"
        // available from DIALOG_YES and DIALOG_NO.
        return sdkStrings.get(SDKStrings.Id.MSG_LOGIN_SETTINGS_QUIT);
    }

    public String get_anyoffice_common_no()
    {
        return sdkStrings.get(SDKStrings.Id.DIALOG_NO);
    }

    public String get_anyoffice_login_faillog_anyoffice_password_maxlength()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_LOGIN_PASSWORD_MAXLEN);
    }

    public String get_anyoffice_login_faillog_anyoffice_username_maxlength()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_LOGIN_USERNAME_MAXLEN);
    }

    public String get_anyoffice_login_faillog_errorproof()
    {
        // Returns the text for when the user name or password field is empty. The check itself
        // happens outside this class.
        return sdkStrings.get(SDKStrings.Id.MSG_LOGIN_USERNAMEPASSWORD);
    }

    public String get_anyoffice_common_confirm()
    {
        return sdkStrings.get(SDKStrings.Id.DIALOG_CONFIRM);
    }

    public String get_anyoffice_setting_fill_emailaddr()
    {
        // Reads MSG_LOGIN_SETTINGS_ADDRESS, the text that points the user to the settings to enter
        // the login information.
        return sdkStrings.get(SDKStrings.Id.MSG_LOGIN_SETTINGS_ADDRESS);
    }

    public String get_anyoffice_login_username()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_USERNAME);
    }

    public String get_anyoffice_login_passward()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_PASSWORD);
    }

    public String get_anyoffice_login_autologin()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_AUTO);
    }

    /**
     * Returns LOGIN_LOGIN, the same key that get_anyoffice_login_title reads. A title and a button
     * using these getters therefore always show the same text.
     */
    public String get_anyoffice_login_login()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_LOGIN);
    }

    public String get_anyoffice_login_setting_system_set()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS);
    }

    public String get_anyoffice_login_setting_system_save()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS_SAVE);
    }

    public String get_anyoffice_login_setting_addr()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS_ADDRESS);
    }

    public String get_anyoffice_login_setting_internetaddr()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS_INTERNET);
    }

    public String get_anyoffice_login_setting_internetaddr_holder()
    {
        // Returns the same example text as get_anyoffice_login_setting_intranetaddr_holder,
        // because both keys hold identical values in both tables.
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS_INTERNET_HOLDER);
    }

    public String get_anyoffice_login_setting_intranetaddr()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS_INTRANET);
    }

    public String get_anyoffice_login_setting_intranetaddr_holder()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS_INTRANET_HOLDER);
    }

    public String get_anyoffice_login_setting_diagnose()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS_DIAGNOSE);
    }

    public String get_anyoffice_webview_head_filename()
    {
        return sdkStrings.get(SDKStrings.Id.WEBVIEW_HEAD_FILE_NAME);
    }

    public String get_anyoffice_login_diagnose_loglevel()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS_DIAGNOSE_LOGLEVEL);
    }

    public String get_anyoffice_login_diagnose_submitlog()
    {
        return sdkStrings.get(SDKStrings.Id.LOGIN_SETTINGS_DIAGNOSE_SUBMITLOG);
    }

    public String get_anyoffice_login_setting_empty_alert()
    {
        // Reads MSG_LOGIN_SETTING_ADDRESS_ALL_EMPTY, for when both address fields are empty. A
        // malformed address uses get_anyoffice_setting_sys_format_error instead.
        return sdkStrings.get(SDKStrings.Id.MSG_LOGIN_SETTING_ADDRESS_ALL_EMPTY);
    }

    public String get_anyoffice_common_yes()
    {
        return sdkStrings.get(SDKStrings.Id.DIALOG_YES);
    }

    public String get_anyoffice_login_title()
    {
        // Reads LOGIN_LOGIN, exactly as get_anyoffice_login_login does.
        return sdkStrings.get(SDKStrings.Id.LOGIN_LOGIN);
    }

    public String get_anyoffice_msg_doc_office_Type()
    {
        // Returns the raw pattern with %1$s still in it. The caller must format it with one
        // argument, such as the name of the application to install.
        return sdkStrings.get(SDKStrings.Id.MSG_DOC_OFFICE_TYPE);
    }

    public String get_anyoffice_msg_install_later()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_INSTALL_LATER);
    }

    public String get_anyoffice_msg_install_now()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_INSTALL_NOW);
    }

    public String get_anyoffice_msg_installer_bindfailed()
    {
        // Reads MSG_APP_STORE_NOT_INSTALLED, the text for when no app store is present to install
        // from.
        return sdkStrings.get(SDKStrings.Id.MSG_APP_STORE_NOT_INSTALLED);
    }

    public String get_anyoffice_msg_openfile_failed()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_OPENFILE_FAILED);
    }

    public String get_anyoffice_msg_need_install_gigatrust()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_GIGATRUST_NOT_INSTALLED);
    }

    public String get_anyoffice_dialog_rms_too_large()
    {
        // Returns the question shown before opening a file larger than 5MB. The size comparison
        // itself is not done here.
        return sdkStrings.get(SDKStrings.Id.MSG_RMS_DOCSIZE_TOO_LARGE);
    }

    public String get_anyoffice_msg_overstep_loginwrongtimes()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_OVERSTEP_LOGINWRONGTIMES);
    }

    public String get_anyoffice_msg_need_update_recommend_app()
    {
        // Returns a pattern with one %1$s argument, formatted by the caller in the same way as
        // get_anyoffice_msg_doc_office_Type.
        return sdkStrings.get(SDKStrings.Id.MSG_NEED_UPDATE_RECOMMEND_APP);
    }

    public String get_anyoffice_msg_update_now()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_UPDATE_NOW);
    }

    public String get_anyoffice_msg_update_later()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_UPDATE_LATER);
    }

    public String get_anyoffice_doc_size_info()
    {
        return sdkStrings.get(SDKStrings.Id.DOC_SIZE_INFO);
    }

    public String get_anyoffice_doc_null_info()
    {
        return sdkStrings.get(SDKStrings.Id.DOC_NULL_INFO);
    }

    public String get_anyoffice_doc_supply_info()
    {
        return sdkStrings.get(SDKStrings.Id.DOC_SUPPLY_INFO);
    }

    public String get_anyoffice_doc_open_failed()
    {
        return sdkStrings.get(SDKStrings.Id.DOC_OPEN_FAILED);
    }

    public String get_anyoffice_doc_loading_text()
    {
        // Returns "Enjoy Reading" whichever table is active, because both tables hold that text.
        return sdkStrings.get(SDKStrings.Id.DOC_LOADING_TEXT);
    }

    public String get_anyoffice_doc_loading_hint()
    {
        return sdkStrings.get(SDKStrings.Id.DOC_LOADING_HINT);
    }

    public String get_anyoffice_wechat_noinstall()
    {
        return sdkStrings.get(SDKStrings.Id.APP_WECHAT_NOT_INSTALL);
    }

    public String get_anyoffice_appid_noset()
    {
        return sdkStrings.get(SDKStrings.Id.APP_WECHAT_APPID_NOTSET);
    }

    public String get_anyoffice_msg_app_store_start_update()
    {
        // This is the first text of the app store update sequence, followed by the progress prefix
        // and then one of two failure texts.
        return sdkStrings.get(SDKStrings.Id.MSG_APP_STORE_START_UPDATE);
    }

    /**
     * Returns the prefix that is shown before the download progress, such as "45%".
     */
    public String get_anyoffice_msg_app_store_update_rate()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_APP_STORE_UPDATE_RATE);
    }

    public String get_anyoffice_msg_app_store_update_start_failed()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_APP_STORE_UPDATE_START_FAILED);
    }

    public String get_anyoffice_msg_app_store_update_failed()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_APP_STORE_UPDATE_FAILED);
    }

    public String get_anyoffice_password_will_overdue()
    {
        // Reads MSG_PASSWORD_WILL_OVERDUE; get_anyoffice_password_overdue below reads
        // MSG_PASSWORD_OVERDUE, for a password that has already expired.
        return sdkStrings.get(SDKStrings.Id.MSG_PASSWORD_WILL_OVERDUE);
    }

    public String get_anyoffice_password_overdue()
    {
        return sdkStrings.get(SDKStrings.Id.MSG_PASSWORD_OVERDUE);
    }

    public String get_anyoffice_compress_password()
    {
        // Returns the prompt for an encrypted archive. The error text after a wrong password comes
        // from get_anyoffice_compress_passworderror.
        return sdkStrings.get(SDKStrings.Id.COMPRESS_PASSWORD);
    }

    public String get_anyoffice_compress_passworderror()
    {
        return sdkStrings.get(SDKStrings.Id.COMPRESS_PASSWORD_ERROR);
    }

    /**
     * Returns the RAR_OPEN_TOO_LARGE text, whose size figure is fixed in the string.
     */
    public String get_anyoffice_sdk_raropen()
    {
        return sdkStrings.get(SDKStrings.Id.RAR_OPEN_TOO_LARGE);
    }

    public String get_download_failed()
    {
        // Reads DOWNLOAD_FAILED. Like the two getters that follow, it has no anyoffice in its
        // name, but it reads the same active table.
        return sdkStrings.get(SDKStrings.Id.DOWNLOAD_FAILED);
    }

    public String get_download_open()
    {
        return sdkStrings.get(SDKStrings.Id.DOWNLOAD_OPEN);
    }

    /**
     * Unlike the other getters, the name has no get_ prefix; DownloadTask calls it so.
     */
    public String anyoffice_not_support_https_download()
    {
        return sdkStrings.get(SDKStrings.Id.DOWNLOAD_HTTPS_NOT_SUPPORTED);
    }

    /**
     * Returns the raw pattern with %s (attempts left) still in it. The caller formats it.
     */
    public String get_anyoffice_gesture_input_error()
    {
        // Worked example: String.format(get_anyoffice_gesture_input_error(), 3) gives "Wrong
        // gesture. Attempts left: 3" with English active, and the Chinese pattern puts the 3
        // before its final character.
        return sdkStrings.get(SDKStrings.Id.GESTURE_INPUT_ERROR);
    }

    public String get_anyoffice_gesture_input_error_without_timecount()
    {
        // Returns a finished sentence with no placeholder, for a wrong gesture when no attempt
        // count is shown.
        return sdkStrings.get(SDKStrings.Id.GESTURE_INPUT_ERROR_WITHOUT_TIMECOUNT);
    }

    public String get_anyoffice_gesture_try_times_limit()
    {
        // Returns a text that quotes the label returned by get_anyoffice_gesture_forget_password,
        // in whichever language is active.
        return sdkStrings.get(SDKStrings.Id.GESTURE_TRY_TIMES_LIMIT);
    }

    public String get_anyoffice_gesture_please_select_limit_fourth()
    {
        // Returns the prompt for a pattern that connects too few points. The number 4 is part of
        // the text only.
        return sdkStrings.get(SDKStrings.Id.GESTURE_SELECT_LIMIT_FOURTH);
    }

    public String get_anyoffice_gesture_set_again()
    {
        // Returns the prompt for the second, confirming drawing when a new gesture is set. A
        // mismatch uses get_anyoffice_gesture_set_again_error.
        return sdkStrings.get(SDKStrings.Id.GESTURE_SET_AGAIN);
    }

    public String get_anyoffice_gesture_set_again_error()
    {
        return sdkStrings.get(SDKStrings.Id.GESTURE_SET_AGAIN_ERROR);
    }

    public String get_anyoffice_gesture_set_password_success()
    {
        return sdkStrings.get(SDKStrings.Id.GESTURE_SET_PASSWORD_SUCCESS);
    }

    public String get_anyoffice_gesture_please_input_unlock()
    {
        return sdkStrings.get(SDKStrings.Id.GESTURE_INPUT_UNLOCK);
    }

    public String get_anyoffice_gesture_please_set_password()
    {
        return sdkStrings.get(SDKStrings.Id.GESTURE_SET_PASSWORD);
    }

    public String get_anyoffice_gesture_paint_lock_picture()
    {
        return sdkStrings.get(SDKStrings.Id.GESTURE_PAINT_LOCK_PICTURE);
    }

    public String get_anyoffice_gesture_forget_password()
    {
        // Returns the button label that GESTURE_TRY_TIMES_LIMIT quotes.
        return sdkStrings.get(SDKStrings.Id.GESTURE_FORGET_PASSWORD);
    }

    public String get_anyoffice_gesture_reset_password()
    {
        return sdkStrings.get(SDKStrings.Id.GESTURE_RESET_PASSWORD);
    }

    public String get_anyoffice_gesture_please_input_loginpassword()
    {
        return sdkStrings.get(SDKStrings.Id.GESTURE_INPUT_LOGINPASSWORD);
    }

    public String get_anyoffice_gesture_password_not_be_empty()
    {
        return sdkStrings.get(SDKStrings.Id.GESTURE_PASSWORD_NOT_EMPTY);
    }

    public String get_anyoffice_gesture_click_forget_to_relogin()
    {
        // Returns the locked-account text, which tells the user to tap the button labelled by
        // DIALOG_CONFIRM.
        return sdkStrings.get(SDKStrings.Id.GESTURE_CLICK_FORGET_TO_RELOGIN);
    }

    public String get_anyoffice_gesture_waiting_for_verify()
    {
        // Returns the text shown while a login password is being checked. A network failure during
        // that check uses get_anyoffice_gesture_network_error.
        return sdkStrings.get(SDKStrings.Id.GESTURE_WAITING_FOR_VERIFY);
    }

    public String get_anyoffice_gesture_network_error()
    {
        return sdkStrings.get(SDKStrings.Id.GESTURE_NETWORK_ERROR);
    }

    /**
     * Returns the raw pattern with %s (the application label) still in it. The caller formats it.
     */
    public String anyoffice_touch_touchid()
    {
        // Worked example: String.format(anyoffice_touch_touchid(), "Mail") gives "Unlock Mail with
        // your fingerprint" with English active. The Chinese pattern puts the label inside
        // full-width quotes.
        return sdkStrings.get(SDKStrings.Id.TOUCH_TOUCHID);
    }

    public String anyoffice_touch_usetouch()
    {
        // Returns the first fingerprint prompt. TOUCH_TRYONEMORE follows it after an unrecognized
        // finger.
        return sdkStrings.get(SDKStrings.Id.TOUCH_USETOUCH);
    }

    public String anyoffice_touch_tryonemore()
    {
        return sdkStrings.get(SDKStrings.Id.TOUCH_TRYONEMORE);
    }

    public String anyoffice_touch_trylimit()
    {
        // TOUCH_TRYLIMIT and TOUCH_TOUCHLOCKED both send the user to the gesture unlock. They
        // differ only in the reason they give.
        return sdkStrings.get(SDKStrings.Id.TOUCH_TRYLIMIT);
    }

    public String anyoffice_touch_touchlocked()
    {
        return sdkStrings.get(SDKStrings.Id.TOUCH_TOUCHLOCKED);
    }

    public String get_anyoffice_secedittext_title()
    {
        // Returns the title of the password verification screen. Its two button texts come from
        // the two getters that follow.
        return sdkStrings.get(SDKStrings.Id.SECEDITTEXT_TITLE);
    }

    public String get_anyoffice_secedittext_login()
    {
        // Reads SECEDITTEXT_LOGIN, which has the same English text as LOGIN_LOGIN but is kept
        // under its own key.
        return sdkStrings.get(SDKStrings.Id.SECEDITTEXT_LOGIN);
    }

    public String get_anyoffice_secedittext_notLogin()
    {
        // Reads SECEDITTEXT_NOTLOGIN, which is "Done" in English and the matching word in the
        // Chinese table.
        return sdkStrings.get(SDKStrings.Id.SECEDITTEXT_NOTLOGIN);
    }

}
