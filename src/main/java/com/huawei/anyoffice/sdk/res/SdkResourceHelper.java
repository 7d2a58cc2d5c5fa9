/*
 * Loads localized string, color and dimension tables plus an SDK config table from the app's
 * assets once, inside a lazily built singleton, and serves lookups with fallback defaults. The
 * constructor resolves each XML path through loadRes, which picks a locale folder and checks it
 * with hasResourceFile, and then parses the file via loadAssetFile; the config file goes through
 * the same ParseXML path. A table that failed to load stays null, and every getter then returns
 * its default, so a missing asset never makes a lookup throw. The SDK app context must be
 * available on the first getInstance call, because loading happens only then.
 */
package com.huawei.anyoffice.sdk.res;

import android.content.Context;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.doc.util.ParseXML;
import com.huawei.anyoffice.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SdkResourceHelper {
    private final String TAG = getClass().getSimpleName();

    private Properties stringsProp = null;
    private Properties colorsProp = null;
    private Properties dimensProp = null;
    private Properties configsProp = null;

    /**
     * The holder class is initialized on the first call, so the instance and its asset loading are
     * created exactly once, and JVM class initialization keeps concurrent first calls from
     * building two.
     */
    public static SdkResourceHelper getInstance(){
        return SingletonWrapper.singlton;
    }


    private static class SingletonWrapper{
        public static SdkResourceHelper singlton = new SdkResourceHelper();
    }

    private SdkResourceHelper(){
        // The tables are read only here, so a locale change after the first getInstance call is
        // not reflected in lookups.
        this.stringsProp = this.loadRes("values", "strings.xml");
        this.colorsProp = this.loadRes("values", "color.xml");
        this.dimensProp = this.loadRes("values", "dimens.xml");
        this.configsProp = this.loadConfigs();
    }

    /**
     * Any I/O or parse failure is logged and yields null, which the getters treat as an absent
     * table.
     */
    private Properties loadAssetFile(String resPath){
        Context appContext = SDKContext.getInstance().getAppContext();

        try {
            InputStream inputStream = appContext.getAssets().open(resPath);

            ParseXML parser = new ParseXML();
            parser.parse(inputStream);
            return parser.getProps();

        } catch (IOException e) {
            Log.e(TAG, "Failed to load assets: " + resPath + ", e=" + e.toString());
        } catch (SAXException e) {
            Log.e(TAG, "Failed to load assets: " + resPath + ", e=" + e.toString());
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Failed to load assets: " + resPath + ", e=" + e.toString());
        }

        return null;
    }

    private Properties loadConfigs(){
        return this.loadAssetFile("sdkconfig.properties");
    }

    /**
     * Chooses a folder from the default locale, then falls back to the plain folder if the file is
     * not listed there. Examples: zh_TW, zh_HK or zh_MO gives "values-MO/"; zh_CN gives "values/";
     * tr_TR gives "values-tr/"; fr_FR gives "values-EN/", and if that folder has no strings.xml
     * the path becomes "values/strings.xml". The checks use contains rather than equality.
     */
    private Properties loadRes(String subDir, String xmlFilename) {
        String stringXmlPath = "";
        if (Locale.getDefault().getLanguage().contains("zh")) {
            if (Locale.getDefault().getCountry().contains("MO")
                || Locale.getDefault().getCountry().contains("TW")
                || Locale.getDefault().getCountry().contains("HK")) {

                stringXmlPath = subDir + "-MO/";
            }
            else {
                stringXmlPath = subDir + "/";
            }
        }
        else if (Locale.getDefault().getLanguage().contains("tr")) {
            stringXmlPath = subDir + "-tr/";
        }
        else {
            stringXmlPath = subDir + "-EN/";
        }

        if (!hasResourceFile(stringXmlPath, xmlFilename)) {
            stringXmlPath = subDir + "/";
        }

        stringXmlPath = stringXmlPath + xmlFilename;
        return this.loadAssetFile(stringXmlPath);
    }

    public String getString(String key){
        return this.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        // Properties.getProperty returns defaultValue when the key is absent, so callers see a
        // missing key and a missing table the same way.
        return (null == stringsProp) ? defaultValue : stringsProp.getProperty(key, defaultValue);
    }

    public String getColor(String key){
        return this.getColor(key, "0xFFFFFF");
    }

    public String getColor(String key, String defaultValue) {
        return (null == colorsProp) ? defaultValue : colorsProp.getProperty(key, defaultValue);
    }

    public String getDimen(String key){
        return this.getDimen(key, "0");
    }

    public String getDimen(String key, String defaultValue) {
        return (null == dimensProp) ? defaultValue : dimensProp.getProperty(key, defaultValue);
    }

    public String getConfig(String key) {
        return this.getConfig(key, "");
    }

    public String getConfig(String key, String defaultValue) {
        return (null == configsProp) ? defaultValue : configsProp.getProperty(key, defaultValue);
    }

    /**
     * Lists the folder and matches the file name ignoring case. An empty listing or an IOException
     * both report false, which sends loadRes to the plain folder.
     */
    private boolean hasResourceFile(String resPath, String resFilename) {
        Context appContext = SDKContext.getInstance().getAppContext();
        String[] resFiles;
        try {
            resFiles = appContext.getAssets().list(resPath);
            if (null != resFiles && resFiles.length > 0) {
                for (String resFile : resFiles) {
                    if (resFile.equalsIgnoreCase(resFilename)) {
                        return true;
                    }
                }
            }
        }
        catch (IOException e) {
            return false;
        }
        return false;
    }
}
