package com.huawei.anyoffice.sdk.doc;

import android.content.Intent;

import com.huawei.anyoffice.sdk.exception.InvalidFileOpenRequest;

public class OpenDocIntent extends Intent {

    /**
     * The given intent is not copied into this object.
     */
    public OpenDocIntent(Intent intent) {}

    /**
     * Returns null in every case.
     */
    public String getDocPath()throws InvalidFileOpenRequest{
        return null;
    }

    public String getUserName()throws InvalidFileOpenRequest{
        return null;
    }


}
