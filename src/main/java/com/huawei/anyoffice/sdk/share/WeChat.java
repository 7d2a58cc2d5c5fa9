/*
 * Shares a link to a secured URL into a WeChat chat through the WeChat SDK, using one shared
 * instance. shareUrl validates the option and re-registers the SDK client whenever the app ID
 * differs from the last one. It then checks that WeChat is installed and builds a share-page link
 * from the login's gateway host, the package name, the encrypted target URL and the title. The
 * message carries a bundled thumbnail and a fixed description chosen by locale, and any failing
 * step returns false instead of throwing.
 */
package com.huawei.anyoffice.sdk.share;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.sandbox.EncryptTool;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Locale;

public class WeChat {
    private final String LOGTAG = "AnyOfficeShare2WeChat";
    private Context mContext;
    /**
     * Client, app ID and context are cached across calls and replaced together only when a
     * different app ID arrives.
     */
    private IWXAPI mApi;
    private String mAppID;
    private static final String SET_CONTENT_CN = "您有一条新的安全消息。";
    private static final String SET_CONTENT_EN = "You have got a new security message.";

    private static WeChat weChat = new WeChat();

    private WeChat() {
    }

    public static WeChat getInstance() {
        if (null == weChat) {
            weChat = new WeChat();
        }

        return weChat;
    }

    /**
     * Null-safe equality: two nulls count as equal, one null as different.
     */
    private boolean stringEqual(String str1, String str2) {
        if (null != str1 && null != str2) {
            return str1.equals(str2);
        } else {
            return null == str1 && null == str2;
        }
    }

    /**
     * Holder of share parameters. platformDomain is optional, and every other field must be set
     * before shareUrl.
     */
    public static class WeChatOption {
        String appID;
        String innertitle;
        String url;
        Context context;
        String platformDomain;

        private boolean isStringEmpty(String str) {
            return null == str || str.equals("");
        }

        /**
         * Checks the option passed in rather than this instance; an empty string fails the same
         * way as null.
         */
        public boolean checkOption(WeChatOption option) {
            return !isStringEmpty(option.appID) && !isStringEmpty(option.innertitle)
                    && !isStringEmpty(option.url) && null != option.context;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setInnerTitle(String title) {
            this.innertitle = title;
        }

        public void setPlatformDomain(String platformDomain) {
            this.platformDomain = platformDomain;
        }
    }

    public boolean shareUrl(WeChatOption option) {
        if (null != option && option.checkOption(option)) {

            // mAppID starts null, so the first valid call always creates and registers a client.
            // Later calls with the same ID keep the earlier client and context.
            if (!stringEqual(option.appID, mAppID)) {
                Log.i(LOGTAG, "shareUrl appid changed");
                mApi = WXAPIFactory.createWXAPI(option.context, option.appID, true);
                mApi.registerApp(option.appID);
                mAppID = option.appID;
                mContext = option.context;
            }

            if (null == mApi) {
                Log.i(LOGTAG, "shareUrl appid changed");
                return false;
            }
            if (!mApi.isWXAppInstalled()) {
                Utils.showToast(mContext, SDKStrings.getInstance().get_anyoffice_wechat_noinstall(),
                        Toast.LENGTH_SHORT);
                Log.e(LOGTAG, "shareUrl:Failure to share to wx: wechat not install");
                return false;
            }
            String wxUrl = null;

            try {
                if (null != option.url) {
                    String host = null;
                    InetSocketAddress address = null;
                    // The host comes from the internet address, falling back to the intranet
                    // address when that host is null or empty.
                    LoginParam param = LoginAgent.getInstance().nativeGetLoginParam();
					if(null != param && null != param.getInternetAddress()) {
						address = param.getInternetAddress();
						host = address.getHostString();
					}
					if(null == host || host.equals("")) {
						if(null != param && null != param.getIntranetAddress()) {
							address = param.getIntranetAddress();
							host = address.getHostString();
						}
					}
					// Without either address no share link can be made.
					if (null == address) {
						return false;
					}
                    // the port is added unless it is 0 or the default https port
                    if (address.getPort() != 0 && address.getPort() != 443) {
                        host = host + ":" + address.getPort();
                    }
                    String platformDomain = "share-platform.example";
                    // A caller-supplied domain replaces the built-in default only when it is
                    // non-empty.
                    if(null != option.platformDomain && !option.platformDomain.equals("")) {
                        platformDomain = option.platformDomain;
                    }
                    wxUrl = "http://" + platformDomain + "/webapp/share.jspx?domain=" + host
                            + "&os=android&id=" + mContext.getApplicationContext().getPackageName()
                            + "&url=" + URLEncoder.encode(EncryptTool.encryptAndEncode(option.url), "UTF-8") + "&title="
                            + URLEncoder.encode(option.innertitle, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            WXWebpageObject wxWebpage = new WXWebpageObject();
            wxWebpage.webpageUrl = wxUrl;
            WXMediaMessage wxMsg = new WXMediaMessage();
            try {
                // The thumbnail is read from the app's assets; if it cannot be opened, nothing is
                // sent.
                InputStream thumb = mContext.getResources().getAssets().open("drawable/wechat.png");
                wxMsg.setThumbImage(BitmapFactory.decodeStream(thumb));
                thumb.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            wxMsg.mediaObject = wxWebpage;

            String description = null;

            String languageCode = Locale.getDefault().getLanguage();
            // Matches by substring on the default locale's language, so zh gives the Chinese text
            // and any other language gives the English one.
            if (languageCode.contains("zh")) {
                description = SET_CONTENT_CN;
            } else {
                description = SET_CONTENT_EN;
            }

            wxMsg.title = option.innertitle;
            wxMsg.description = description;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = wxMsg;
            // The session scene sends to a single chat rather than to a timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // sendReq's result is returned unchanged to the caller.
            boolean result = mApi.sendReq(req);
            Log.i(LOGTAG, "shareUrl -> WXUrl:" + wxUrl + "+title:" + option.innertitle + "+description:" + description);
            Log.i(LOGTAG, "shareUrl -> sendReq:" + result);
            return result;

        } else {
            Log.e(LOGTAG, "shareUrl param err");
            return false;
        }
    }
}
