package com.huawei.anyoffice.sdk.doc.util;

import java.util.ArrayList;

public class RarUtil implements CompressProcessor {
    
    /**
     * This is an unsynchronized lazy singleton. The lock is taken after the null check and the
     * check is not repeated, so two threads can each create an instance. The instance keeps no
     * fields, so callers see the same behavior either way.
     */
    private static RarUtil instance = null;
    
    public static RarUtil getInstance() {
        if (null == instance) {
            synchronized (RarUtil.class) {
                instance = new RarUtil();
            }
        }
        return instance;
    }
    
    /**
     * 将rar文件解析成文件列表,支持密码压缩文件解析
     * 解析文件文件列表
     * @param path rar压缩文件地址
     * @param passwd 解析所用的rar压缩文件密码
     * @param auxFlags 压缩包属性标记
     * @return 返回解压完成的文件列表
     */
    public native ArrayList<CompressObject> nativeGetFileList(String path, String passwd, int auxFlags); 
    
    /**
     * 将rar压缩包内的文件解析成二进制码流
     * @param rootPath rar压缩文件地址
     * @param passwd rar压缩文件密码
     * @param filePath rar压缩包文件路径
     * @return 解析完成的二级制码流
     */
    public native byte[] nativeExtract(String rootPath, String passwd, String filePath); 
    
    /**
     * rar压缩包内某文件大小
     * @param rootPath 压缩包路径（根路径）
     * @param passwd rar压缩文件密码
     * @param filePath rar压缩包文件路径
     * @return 返回rar压缩包内某文件大小
     */
    public native int nativeGetSize(String rootPath, String passwd, String filePath);
    
    /**
     * 判断解析rar文件列表是否需要密码
     * @param path rar压缩文件地址
     * @return true:  是否需要密码解析，需要密码
     *         false: 是否需要密码解析，不需要密码
     */
    public native boolean nativeIsFileListNeedPassword(String path);   
    
    /**
     * The auxFlags default is 0, but the four-argument overload passes no flags to the native call
     * anyway.
     */
    public byte[] extrace(String rootPath, String passwd, String filePath) {
        return extrace(rootPath, passwd, filePath, 0);
    }
    
    public ArrayList<CompressObject> getFileList(String path, String passwd, int auxFlags) {
        // This uses a fresh RarUtil rather than this instance; the native methods are instance
        // methods, so any receiver works.
        return new RarUtil().nativeGetFileList(path, passwd, auxFlags);
    }
    
    public boolean isFileListNeedPassword(String path) {
        return new RarUtil().nativeIsFileListNeedPassword(path);
    }
    
    public int getSize(String rootPath, String passwd, String filePath) {
        return getSize(rootPath, passwd, filePath, 0);
    }
    
    public byte[] extrace(String rootPath, String passwd, String filePath, int auxFlags) {
        // auxFlags is accepted to satisfy CompressProcessor, but the RAR native extract takes no
        // flags and ignores it.
        return new RarUtil().nativeExtract(rootPath, passwd, filePath);
    }
    
    public int getSize(String rootPath, String passwd, String filePath, int auxFlags) {
        // auxFlags is ignored here as well; per the interface contract, 0 means failure.
        return new RarUtil().nativeGetSize(rootPath, passwd, filePath);
    }
}
