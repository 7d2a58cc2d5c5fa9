/*
 * Handles the WebView callbacks for SSL certificate errors and HTTP authentication requests,
 * showing dialogs built in code. onReceivedSslError shows a warning whose buttons proceed, cancel,
 * or open showSslCertificateOnError; closing the certificate dialog calls onReceivedSslError
 * again, so the warning reappears until the user proceeds or goes back. onReceivedHttpAuthRequest
 * reuses credentials saved on the WebView, decrypting them with EncryptTool, or else opens
 * HttpAuthDialog. That dialog encrypts and saves non-empty credentials for the next request, and
 * stamps the current time into KeySpace on every edit. TextViewBuilder lays out the text rows of
 * the certificate view.
 */
package com.huawei.anyoffice.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.keyspace.KeySpace;
import com.huawei.anyoffice.sdk.sandbox.EncryptTool;
import com.huawei.anyoffice.sdk.web.WebApp;

import java.util.Date;

/**
 * Description: callback handler of webapp
 */
public class WebappController {
    private static String APP_ID = null;
    private static String sharePlatformDomainlString = null;

    private static final String SET_CONTENT_EN = "You have got a new security message.";
    private static final String SET_CONTENT_CN = "您有一条新的安全消息。";

    /**
     * Context used for every dialog, view and dp conversion here; the SSL warning is shown only
     * when it is an Activity.
     */
    private Context mContext;

    /**
     * Description: Constructor
     * @param context: Application Context
     */
    public WebappController(Context context) {
        mContext = context;
    }

    /**
     * Description: SSL WebView error handler
     * @param view:View param described for webapp
     * @param handler: SslErrorHandler used to approve the certificate
     * @param error: SSL check error information
     */
    public void onReceivedSslError(final WebView view,
            final SslErrorHandler handler, final SslError error) {

        // A failed certificate check that the user is not asked about is not loaded
        if (null == error) {
            handler.cancel();
            return;
        }

        // With security warnings turned off in WebApp, the error is refused without asking the
        // user.
        if (!WebApp.getShowSecurityWarnings()) {
            handler.cancel();
            return;
        }

        if (null == mContext || !(mContext instanceof Activity)) {
            // no dialog can ask the user: the page is not loaded
            handler.cancel();
            return;
        }

        // Continue proceeds. View certificate closes this dialog without answering the handler and
        // opens the certificate dialog. Go back and the back key both reach MyOnCancelListener,
        // which cancels the load.
        new android.app.AlertDialog.Builder(mContext)
                .setTitle(SDKStrings.getInstance().get_anyoffice_webapp_security_warning())
                .setMessage(SDKStrings.getInstance().get_anyoffice_webapp_ssl_warnings_header())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(SDKStrings.getInstance().get_anyoffice_webapp_ssl_continue(),
                    new MyPositiveOnClickListener(handler))
                .setNeutralButton(SDKStrings.getInstance().get_anyoffice_webapp_view_certificate(),
                    new MyNeutralOnClickListener(view, handler, error))
                .setNegativeButton(SDKStrings.getInstance().get_anyoffice_webapp_ssl_go_back(),
                    new MyNegativeOnClickListener())
                .setOnCancelListener(new MyOnCancelListener(handler)).show();
    }

    /**
     * Keeps the handler so the Continue button can accept the certificate.
     */
    private class MyPositiveOnClickListener
            implements DialogInterface.OnClickListener {

        SslErrorHandler handler = null;

        public MyPositiveOnClickListener(SslErrorHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Loads the page despite the certificate error.
            handler.proceed();
        }
    }

    /**
     * Keeps the view, handler and error so the certificate dialog can reopen the warning with the
     * same arguments.
     */
    private class MyNeutralOnClickListener
            implements DialogInterface.OnClickListener {

        SslErrorHandler handler = null;
        WebView view = null;
        SslError error = null;

        public MyNeutralOnClickListener(WebView view, SslErrorHandler handler, SslError error) {
            this.handler = handler;
            this.view = view;
            this.error = error;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // A button click dismisses rather than cancels the dialog, so MyOnCancelListener does
            // not run and the handler stays pending until the certificate dialog closes.
            showSslCertificateOnError(view,
                    handler, error);
        }
    }

    /**
     * Static because it needs no outer state; it only cancels the dialog.
     */
    private static class MyNegativeOnClickListener
            implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // cancel() rather than dismiss() so the OnCancelListener runs and the handler is
            // cancelled; a plain dismiss would leave the request unanswered.
            dialog.cancel();
        }
    }

    /**
     * Refuses the certificate whenever the warning dialog is cancelled, by Go back or by the back
     * key.
     */
    private class MyOnCancelListener implements DialogInterface.OnCancelListener {

        SslErrorHandler handler = null;

        public MyOnCancelListener(SslErrorHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            handler.cancel();
        }
    }

    /**
     * Fluent helper for the certificate view's text rows. Size values go through Utils.dip2px with
     * the outer mContext, which is why the class is not static. Call every setter before
     * getTextView.
     */
    private class TextViewBuilder {
        TextView mTextView;
        LayoutParams mLayoutParams;

        public TextViewBuilder(Context context) {
            mTextView = new TextView(context);
            // Text is white on every row built here.
            mTextView.setTextColor(Color.parseColor("#FFFFFF"));
            // Defaults to full parent width and content height; setWidth and setGravity change
            // these same params.
            mLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);

        }

        /**
         * Attaches the accumulated layout params to the view, so margins, width and gravity take
         * effect here.
         */
        public TextView getTextView() {
            mTextView.setLayoutParams(mLayoutParams);
            return mTextView;
        }

        /**
         * All four margins are given in dp and each is converted separately.
         */
        public TextViewBuilder setMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
            mLayoutParams.setMargins(Utils.dip2px(mContext, leftMargin),
                                    Utils.dip2px(mContext, topMargin),
                                    Utils.dip2px(mContext, rightMargin),
                                    Utils.dip2px(mContext, bottomMargin));
            return this;
        }

        public TextViewBuilder setText(CharSequence text) {
            mTextView.setText(text);
            return this;
        }

        public TextViewBuilder setFakeBoldText() {
            mTextView.getPaint().setFakeBoldText(true);
            return this;
        }

        /**
         * Taken as-is, without dp conversion, so callers pass layout constants such as
         * WRAP_CONTENT.
         */
        public TextViewBuilder setWidth(int width) {
            mLayoutParams.width = width;
            return this;
        }

        /**
         * Sets the row's layout gravity inside its parent, not the alignment of its text.
         */
        public TextViewBuilder setGravity(int gravity) {
            mLayoutParams.gravity = gravity;
            return this;
        }
        /**
         * Given in dp and converted before it is set on the view.
         */
        public TextViewBuilder setMinHeight(int minHeight) {
            mTextView.setMinHeight(Utils.dip2px(mContext, minHeight));
            return this;
        }

        public TextViewBuilder setDrawablePadding(int pad) {
            mTextView.setCompoundDrawablePadding(Utils.dip2px(mContext, pad));
            return this;
        }

        /**
         * setCompoundDrawables draws only drawables that already have bounds; addSslError sets
         * them before calling this.
         */
        public TextViewBuilder setCompoundDrawable(Drawable left, Drawable top,
                                            Drawable right, Drawable bottom) {
            mTextView.setCompoundDrawables(left, top, right, bottom);
            return this;
        }

        /**
         * Uses the outer mContext, not the context given to the constructor.
         */
        public TextViewBuilder setTextAppearance(int resid) {
            mTextView.setTextAppearance(mContext, resid);
            return this;
        }
    }

     /**
      * Appends one row to parent: errInfo with the bad-security icon on its left.
      */
     private void addSslError(Context context, LinearLayout parent, String errInfo) {
            Drawable badIcon = Utils.getDrawable(mContext,
                    "ic_dialog_security_bad.png");
            // Bounds are needed because setCompoundDrawables does not size the drawable; without
            // them the icon would not be drawn.
            badIcon.setBounds(0, 0,
                    badIcon.getMinimumWidth(), badIcon.getMinimumHeight());

            // Width wraps the text, and the 32 dp minimum height with vertical centring keeps the
            // icon and text level.
            TextView textView = new TextViewBuilder(context)
                                        .setMargin(12, 4, 12, 4)
                                        .setWidth(LayoutParams.WRAP_CONTENT)
                                        .setDrawablePadding(6)
                                        .setMinHeight(32)
                                        .setGravity(Gravity.CENTER_VERTICAL)
                                        .setCompoundDrawable(badIcon, null, null, null)
                                        .setTextAppearance(android.R.attr.textAppearanceSmall)
                                        .setText(errInfo).getTextView();

            parent.addView(textView);
    }

    /**
     * Builds a scrollable view of the certificate's subject, issuer, validity dates and error
     * flags, and shows it in a dialog. Both ways of closing it return to onReceivedSslError, so
     * the handler is answered only from the warning dialog.
     */
    private void showSslCertificateOnError(
            final WebView view, final SslErrorHandler handler,
            final SslError error) {

        ScrollView certInfo;
        LinearLayout layoutBody;
        LinearLayout placeholder;
        View titleSeparator;
        TextView toCommonHeader;
        TextView toCommon;
        TextView toOrgHeader;
        TextView toOrg;
        TextView toOrgUnitHeader;
        TextView toOrgUnit;
        TextView issuedByHeader;
        TextView byCommonHeader;
        TextView byCommon;
        TextView byOrgHeader;
        TextView byOrg;
        TextView byOrgUnitHeader;
        TextView byOrgUnit;
        TextView validityHeader;
        TextView issuedOnHeader;
        TextView issuedOn;
        TextView expiresOnHeader;
        TextView expiresOn;


        // Scroll root, so the long certificate details stay reachable on small screens.
        certInfo = new ScrollView(mContext);
        certInfo.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        layoutBody = new LinearLayout(mContext);
        layoutBody.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layoutBody.setGravity(Gravity.LEFT);
        layoutBody.setOrientation(LinearLayout.VERTICAL);
        // The ScrollView's only child; every later row is added to layoutBody.
        certInfo.addView(layoutBody);

        // Holds only the error rows. Because nothing else goes in it, its child count later tells
        // whether any known flag was present.
        placeholder = new LinearLayout(mContext);
        LayoutParams placeholderParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        placeholderParams.setMargins(0, Utils.dip2px(mContext, 12), 0, 0);
        placeholder.setLayoutParams(placeholderParams);
        placeholder.setOrientation(LinearLayout.VERTICAL);
        layoutBody.addView(placeholder);

        // Thin grey rule between the error rows and the certificate details, inset 20 dp on each
        // side.
        titleSeparator = new View(mContext);
        LayoutParams titleSeparatorParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        titleSeparatorParams.gravity = Gravity.FILL_HORIZONTAL;
        titleSeparatorParams.rightMargin = Utils.dip2px(mContext, 20);
        titleSeparatorParams.leftMargin = Utils.dip2px(mContext, 20);

        titleSeparator.setLayoutParams(titleSeparatorParams);
        titleSeparator.setBackgroundColor(Color.parseColor("#CCCCCC"));
        layoutBody.addView(titleSeparator);

        // Each section has a bold title, then label/value pairs. Labels have no bottom margin and
        // values have 7 dp, so each value sits under its label.
        TextView issuedToHeader = new TextViewBuilder(mContext)
                                            .setMargin(20, 12, 20, 7)
                                            .setFakeBoldText()
                                            .setText(SDKStrings.getInstance().get_anyoffice_webapp_issued_to())
                                            .getTextView();
        layoutBody.addView(issuedToHeader);

        toCommonHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 0)
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_common_name())
                                .getTextView();
        layoutBody.addView(toCommonHeader);

        // Value rows start empty and are filled from the certificate after the whole layout
        // exists.
        toCommon = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 7)
                                .getTextView();
        layoutBody.addView(toCommon);

        toOrgHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 0)
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_org_name())
                                .getTextView();
        layoutBody.addView(toOrgHeader);

        toOrg = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 7)
                                .getTextView();
        layoutBody.addView(toOrg);

        toOrgUnitHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 0)
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_org_unit())
                                .getTextView();
        layoutBody.addView(toOrgUnitHeader);

        toOrgUnit = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 7)
                                .getTextView();
        layoutBody.addView(toOrgUnit);

        issuedByHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 12, 20, 7)
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_issued_by())
                                .setFakeBoldText()
                                .getTextView();
        layoutBody.addView(issuedByHeader);

        byCommonHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 0)
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_common_name())
                                .getTextView();
        layoutBody.addView(byCommonHeader);

        byCommon = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 7)
                                .getTextView();
        layoutBody.addView(byCommon);

        byOrgHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 0)
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_org_name())
                                .getTextView();
        layoutBody.addView(byOrgHeader);

        byOrg = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 7)
                                .getTextView();
        layoutBody.addView(byOrg);

        byOrgUnitHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 0)
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_org_unit())
                                .getTextView();
        layoutBody.addView(byOrgUnitHeader);

        byOrgUnit = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 7)
                                .getTextView();
        layoutBody.addView(byOrgUnit);

        validityHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 12, 20, 7)
                                .setFakeBoldText()
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_validity_period())
                                .getTextView();
        layoutBody.addView(validityHeader);

        issuedOnHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 0)
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_issued_on())
                                .getTextView();
        layoutBody.addView(issuedOnHeader);

        issuedOn = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 7)
                                .getTextView();
        layoutBody.addView(issuedOn);

        expiresOnHeader = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 0)
                                .setText(SDKStrings.getInstance().get_anyoffice_webapp_expires_on())
                                .getTextView();
        layoutBody.addView(expiresOnHeader);

        expiresOn = new TextViewBuilder(mContext)
                                .setMargin(20, 0, 20, 7)
                                .getTextView();
        layoutBody.addView(expiresOn);

        // The certificate whose check failed; its fields fill the empty value rows.
        SslCertificate certificate = error.getCertificate();
        SslCertificate.DName issuedTo = certificate.getIssuedTo();
        // With no subject name, the three value rows stay blank.
        if (null != issuedTo) {
            toCommon.setText(issuedTo.getCName());
            toOrg.setText(issuedTo.getOName());
            toOrgUnit.setText(issuedTo.getUName());
        }

        SslCertificate.DName issuedBy = certificate.getIssuedBy();
        if (null != issuedBy) {
            byCommon.setText(issuedBy.getCName());
            byOrg.setText(issuedBy.getOName());
            byOrgUnit.setText(issuedBy.getUName());
        }

        // Both dates appear in Date.toString's default format.
        Date issuedOnDate = certificate.getValidNotBeforeDate();
        issuedOn.setText(issuedOnDate.toString());

        Date expiresOnDate = certificate.getValidNotAfterDate();
        expiresOn.setText(expiresOnDate.toString());

        Drawable iconDrawable = Utils.getDrawable(mContext,
                "ic_certificate_partially_secure.png");

        // Flags are tested independently, and each one present adds a row. An error with both
        // SSL_IDMISMATCH and SSL_EXPIRED gets two rows, mismatch first, following the order of
        // these checks.
        if (error.hasError(SslError.SSL_UNTRUSTED)) {
            addSslError(mContext, placeholder, SDKStrings.getInstance().get_anyoffice_webapp_ssl_untrusted());
        }

        if (error.hasError(SslError.SSL_IDMISMATCH)) {
            addSslError(mContext, placeholder, SDKStrings.getInstance().get_anyoffice_webapp_ssl_mismatch());
        }

        if (error.hasError(SslError.SSL_EXPIRED)) {
            addSslError(mContext, placeholder, SDKStrings.getInstance().get_anyoffice_webapp_ssl_expired());
        }

        if (error.hasError(SslError.SSL_NOTYETVALID)) {
            addSslError(mContext, placeholder, SDKStrings.getInstance().get_anyoffice_webapp_ssl_not_yet_valid());
        }

        if (error.hasError(SslError.SSL_DATE_INVALID)) {
            addSslError(mContext, placeholder, SDKStrings.getInstance().get_anyoffice_webapp_ssl_date_invalid());
        }

        if (error.hasError(SslError.SSL_INVALID)) {
            addSslError(mContext, placeholder, SDKStrings.getInstance().get_anyoffice_webapp_ssl_invalid());
        }

        // No recognised flag added a row, so a single unknown-error row is shown instead.
        if (placeholder.getChildCount() == 0) {
            addSslError(mContext, placeholder, SDKStrings.getInstance().get_anyoffice_webapp_ssl_unknown());
        }

        // OK and cancel both call onReceivedSslError again, which shows the warning again so the
        // user still has to choose.
        new android.app.AlertDialog.Builder(mContext)
                .setTitle(SDKStrings.getInstance().get_anyoffice_webapp_ssl_certificate())
                .setIcon(iconDrawable)
                .setView(certInfo)
                .setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(),
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        onReceivedSslError(view, handler, error);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        onReceivedSslError(view, handler, error);
                    }
                }).show();
    }

    /**
     * Credential prompt for an HTTP authentication challenge. Holds the WebView, handler, host and
     * realm so the OK action can save credentials and answer the handler.
     */
    private class HttpAuthDialog {

        private EditText mEditTextUserName;
        private EditText mEditTextPassword;
        private HttpAuthHandler mHandler;
        private WebView mWebview;
        private String mHost;
        private String mRealm;

        public HttpAuthDialog(WebView view, HttpAuthHandler handler, String host, String realm) {
            this.mWebview = view;
            this.mHandler = handler;
            this.mHost = host;
            this.mRealm = realm;
            mEditTextUserName = new EditText(mContext);
            mEditTextUserName.setHint(SDKStrings.getInstance().get_anyoffice_login_username());
            mEditTextUserName.setSingleLine(true);
            mEditTextPassword = new EditText(mContext);
            mEditTextPassword.setHint(SDKStrings.getInstance().get_anyoffice_login_passward());
            mEditTextPassword.setSingleLine(true);
            // Password variation masks the typed characters.
            mEditTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

        public void show() {
            // Title is the login title, a space, the host and the realm in double quotes. For host
            // example.com and realm Files that gives: title example.com"Files".
            new AlertDialog.Builder(mContext).setTitle(SDKStrings.getInstance().get_anyoffice_login_title() + " " + this.mHost + '"' + this.mRealm + '"')
                    .setMessage(null).appendEditText(mEditTextUserName).appendEditText(mEditTextPassword)
                    .setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel(), new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            mHandler.cancel();
                        }
                    }).setNegativeButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(), new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            String username = mEditTextUserName.getText().toString();
                            String password = mEditTextPassword.getText().toString();
                            // Only when both fields are filled are the credentials stored,
                            // encrypted, on the WebView. The handler always receives the plain
                            // text.
                            if (!username.isEmpty() && !password.isEmpty()) {
                                String encUserName = EncryptTool.encryption(username);
                                String encPassword = EncryptTool.encryption(password);
                                // Saved encrypted; onReceivedHttpAuthRequest decrypts them with
                                // EncryptTool when this host and realm ask again.
                                mWebview.setHttpAuthUsernamePassword(mHost, mRealm,
                                        encUserName, encPassword);
                                mHandler.proceed(username, password);
                            } else {
                                // With an empty field nothing is saved, and the handler still
                                // proceeds with whatever was typed.
                                mHandler.proceed(username, password);
                            }
                        }
                    }).show();

            // Each edit writes the current time in milliseconds, as a string, to the KeySpace item
            // lockstart in group GESTURE. All three callbacks write it, so one keystroke writes it
            // three times.
            this.mEditTextUserName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    KeySpace.setGroupItemPrivate("GESTURE", "lockstart", String.valueOf(System.currentTimeMillis()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    KeySpace.setGroupItemPrivate("GESTURE", "lockstart", String.valueOf(System.currentTimeMillis()));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    KeySpace.setGroupItemPrivate("GESTURE", "lockstart", String.valueOf(System.currentTimeMillis()));
                }
            });
            // The password field records the same timestamp as the username field.
            this.mEditTextPassword.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    KeySpace.setGroupItemPrivate("GESTURE", "lockstart", String.valueOf(System.currentTimeMillis()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    KeySpace.setGroupItemPrivate("GESTURE", "lockstart", String.valueOf(System.currentTimeMillis()));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    KeySpace.setGroupItemPrivate("GESTURE", "lockstart", String.valueOf(System.currentTimeMillis()));
               }
            });
        }
    }

    /**
     * Description: HttpAuth WebView error handler
     * @param view: webapp WebView
     * @param handler: HttpAuthHandler handler
     * @param host: error host
     * @param realm: error realm
     */
    public void onReceivedHttpAuthRequest(final WebView view,
            final HttpAuthHandler handler, final String host,
            final String realm) {

        String acc = null;
        String pwd = null;
        // Android reports false here when the stored credentials were already rejected by the
        // server for this request, so they are not tried again.
        boolean reuseHttpAuth = handler.useHttpAuthUsernamePassword();
        if (reuseHttpAuth && null != view) {
            // Array holds the username then the password, encrypted as HttpAuthDialog saved them.
            String[] saved = view.getHttpAuthUsernamePassword(host, realm);
            if (saved != null && saved.length == 2) {
                acc = EncryptTool.decryption(saved[0]);
                pwd = EncryptTool.decryption(saved[1]);
            }
        }

        // Both values must decrypt to non-null to answer silently. If either is null, or nothing
        // was saved, the user is prompted.
        if (acc != null && pwd != null) {
            handler.proceed(acc, pwd);
        } else {
            // The dialog answers the handler itself, through its buttons.
            new HttpAuthDialog(view, handler, host, realm).show();
        }
    }
}
