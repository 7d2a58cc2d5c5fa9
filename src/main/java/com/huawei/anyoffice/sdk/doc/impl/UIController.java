/*
 * Singleton that takes UI callbacks from the file operation manager and starts the requested
 * activity through a stored Context; init must run first, since it sets both that Context and the
 * FileOperAPI that getFileOperManagerProxy returns.
 */
package com.huawei.anyoffice.sdk.doc.impl;

import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.doc.api.FileOperAPI;

public class UIController implements FileOperManager.UICallback {

    /**
     * Created eagerly, so all callers share one instance and its state.
     */
    private static UIController sInstance = new UIController();
    private Context context;
    private FileOperAPI fileOperManagerProxy;

    public static UIController getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        this.context = context;
        fileOperManagerProxy = FileOperManager.asInterface();
    }

    public FileOperAPI getFileOperManagerProxy() {
        return fileOperManagerProxy;
    }

    @Override
    public void onActivityStart(final Intent intent) {
        performActivityStart(intent);
    }

    @Override
    public void onActivityFinish() {

    }

    private void performActivityStart(Intent intent) {
        // Throws NullPointerException if init has not yet set the context.
        context.startActivity(intent);
    }

}
