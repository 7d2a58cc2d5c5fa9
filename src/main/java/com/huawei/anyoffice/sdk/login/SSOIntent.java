/*
 * Extends Intent so SSO login values can be passed between components, while the values themselves
 * are held in KeySpace rather than in the intent's extras. Each intent carries one identifier
 * extra taken from the native getIntentIdentifier. putExtraEnc and getExtraEnc use that identifier
 * as the KeySpace group name. The getters therefore find only values stored earlier through
 * putExtraEnc under the same identifier and key constant.
 */
package com.huawei.anyoffice.sdk.login;

import android.content.Intent;

import com.huawei.anyoffice.sdk.keyspace.KeySpace;

/**
 * 用于SSO登录.
 * 
 */
public class SSOIntent extends Intent {

    private final static String KEY_PREFIX = "ssointent_";

    /**
     * 用户名.
     */
    public final static String KEY_USERNAME = KEY_PREFIX + "username";

    /**
     * 密码.
     */
    public final static String KEY_PASSWORD = KEY_PREFIX + "password";

    /**
     * Server Address.
     */
    public final static String KEY_SERVERADDRESS = KEY_PREFIX + "serveraddress";

    /**
     * SSO Token.
     */
    public final static String kEY_SSOTOCKEN = KEY_PREFIX + "ssotoken";

    /**
     * Ticket.
     */
    public final static String kEY_TICKET = KEY_PREFIX + "ticket";

    private final static String KEY_IDENTIFIER = KEY_PREFIX + "identifier";

    private native String getIntentIdentifier();

    /**
     * Copying the source keeps its extras, including any identifier, so both intents share one
     * KeySpace group; a new identifier is made only when the source had none.
     */
    public SSOIntent(Intent intent) {
        super(intent);
        String identifier = intent.getStringExtra(KEY_IDENTIFIER);
        if (null == identifier) {
            putExtra(KEY_IDENTIFIER, getIntentIdentifier());
        }
    }

    public SSOIntent() {
        super();
        putExtra(KEY_IDENTIFIER, getIntentIdentifier());
    }

    public String getUsername() {
        return getExtraEnc(KEY_USERNAME);
    }

    public String getPassword() {
        return getExtraEnc(KEY_PASSWORD);
    }

    public String getServerAddress() {
        return getExtraEnc(KEY_SERVERADDRESS);
    }

    public String getSsoToken() {
        return getExtraEnc(kEY_SSOTOCKEN);
    }

    /**
     * Writes into KeySpace and does not add name to the intent's extras.
     */
    public Intent putExtraEnc(String name, String value) {
        KeySpace.setGroupItem(getStringExtra(KEY_IDENTIFIER), name, value);
        return this;
    }

    public String getExtraEnc(String name) {
        return KeySpace.getGroupItem(getStringExtra(KEY_IDENTIFIER), name);
    }
}
