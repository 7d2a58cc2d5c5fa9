package com.huawei.anyoffice.sdk.doc.util;

/**
 * One entry of an archive listing: its full path inside the archive ('/' separated, folders end
 * with '/'), whether it is encrypted, and its index in the archive.
 */
public class CompressObject {
    /**
     * A trailing '/' marks a folder entry, so telling files from folders goes by the last
     * character.
     */
    private String fileName;
    private boolean encrypt;
    private int index;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
