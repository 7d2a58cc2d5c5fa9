/*
 * Keeps one hidden manager behind a static proxy that callers reach through asInterface, and uses
 * it to pick the temporary directory a reader should work in. The caller first passes a Context
 * through the proxy's setContext. updataTempDirWithIsEnc then rebuilds both temp paths under the
 * app's external-storage working folder and stores one of them as the work path, which getWorkPath
 * returns.
 */
package com.huawei.anyoffice.sdk.doc.impl;

import android.content.Context;

import com.huawei.anyoffice.sdk.doc.api.FileCryptAPI;
import com.huawei.anyoffice.sdk.doc.api.SInterface;
import com.huawei.anyoffice.sdk.doc.util.FileSecurityUtil;
import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;

import java.io.File;

public class FileCryptManager {
    private String fullDc = "";
    private String fullDcEnc = "";
    /**
     * Built once from a throwaway outer instance, so every proxy call shares that one manager's
     * paths, context and work path.
     */
    private static FileCryptManagerProxy sProxy = new FileCryptManager().new FileCryptManagerProxy();
    private String workPath;
    private Context context;
    public static final String DC_DIR = "tmp/dc/";
    public static final String DC_DIR_ENC = "tmp/dcEnc/";

    public class FileCryptManagerProxy implements FileCryptAPI, SInterface<FileCryptManagerProxy> {
        @Override
        public FileCryptManagerProxy asInterface() {
            return this;
        }

        public void setContext(Context context) {
            FileCryptManager.this.setCryptContext(context);
        }

        @Override
        public void updataTempDirWithIsEnc(boolean isDcFile) throws SDCardUnmountedException {
            initTempDirectory();
            // True selects the encrypted directory. For a working folder W the stored path becomes
            // W/tmp/dcEnc/, otherwise W/tmp/dc/, and both end in a separator.
            String pathForReader = isDcFile ? FileCryptManager.this.fullDcEnc
                : FileCryptManager.this.fullDc;
            setDcCacheDir(pathForReader);
        }
    }

    public static FileCryptManagerProxy asInterface() {
        return sProxy;
    }

    private void setDcCacheDir(String dirPath) {
        setWorkPath(dirPath);
    }

    private void initTempDirectory() throws SDCardUnmountedException {
        String workingDir = FileSecurityUtil.fsGetWorkingPath(context);
        this.fullDcEnc = workingDir + File.separator + DC_DIR_ENC;
        this.fullDc = workingDir + File.separator + DC_DIR;
    }

    private void setCryptContext(Context context) {
        this.context = context;
    }

    private FileCryptManager() {
    }

    public String getWorkPath() {
        return workPath;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }
}
