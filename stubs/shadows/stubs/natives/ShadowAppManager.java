/*
 * Stand-in for AppManager's natives (the update check the native layer asks the gateway for):
 * answers from the gateway stand-in's update table (see Gateway.update).
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.app.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppManager.class)
public class ShadowAppManager {

    /** {"canUpdate":0|1,"items":[{packageName,versionCode,versionName,downloadUrl}]}, or null. */
    @Implementation
    protected static String nativeCheckUpdateWithAppid(String packagename, String versionCode, int appType) {
        String newest = Gateway.update(packagename + ".versionCode");
        if (null == newest || null == versionCode) {
            return null;
        }
        try {
            boolean newer = Long.parseLong(newest) > Long.parseLong(versionCode.trim());
            JSONObject item = new JSONObject().put("packageName", packagename).put("versionCode", newest)
                    .put("versionName", Gateway.update(packagename + ".versionName"))
                    .put("downloadUrl", Gateway.update(packagename + ".download"));
            return new JSONObject().put("canUpdate", newer ? 1 : 0)
                    .put("items", new JSONArray().put(item)).toString();
        } catch (NumberFormatException | JSONException e) {
            return null;
        }
    }

    @Implementation
    protected static boolean nativeCanDoSelfInstall() {
        return Boolean.parseBoolean(Gateway.update("selfInstall"));
    }
}
