package com.huawei.anyoffice.sdk.doc;

import android.content.Intent;

import com.huawei.anyoffice.sdk.exception.InvalidFileOpenRequest;

public class OpenDocIntent extends Intent {

    /**
     * A copy of the intent that SecReader sent to open a document.
     */
    public OpenDocIntent(Intent intent) {
        super(intent);
    }

    /**
     * The document's path, from the file URI of the intent.
     */
    public String getDocPath()throws InvalidFileOpenRequest{
        checkOpenDocRequest();
        return getData().getPath();
    }

    public String getUserName()throws InvalidFileOpenRequest{
        checkOpenDocRequest();
        return getStringExtra(SecReader.USER_NAME);
    }

    /** Only an intent that SecReader marked as a document-open request, with a document URI. */
    private void checkOpenDocRequest() throws InvalidFileOpenRequest {
        if (!"true".equals(getStringExtra(SecReader.SDK_INTENTTYPE_OPENDOC)) || null == getData()) {
            throw new InvalidFileOpenRequest("not a document-open request");
        }
    }


}
