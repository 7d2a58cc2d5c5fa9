package com.huawei.anyoffice.sdk.doc.util;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * zip文件解压
 */
public class ZipUtil implements CompressProcessor {
    
    /**
     * This has the same unguarded lazy initialization as RarUtil; concurrent first calls may
     * create separate instances.
     */
    private static ZipUtil instance = null;
    
    public static ZipUtil getInstance() {
        if (null == instance) {
            synchronized (ZipUtil.class) {
                instance = new ZipUtil();
            }
        }
        return instance;
    }
    
    /**
     * 将zip文件解析成文件列表
     * 解析文件文件列表
     * @param path zip压缩文件地址
     * @param auxFlags 压缩包属性标记
     * @return 返回解压完成的文件列表
     */
    public native ArrayList<CompressObject> nativeGetFileList(String path, int auxFlags); 
    
    /**
     * 将zip压缩包内的文件解析成二进制码流
     * @param rootPath zip压缩文件地址
     * @param passwd zip压缩文件密码
     * @param filePath zip压缩包内某文件路径
     * @param auxFlags 压缩包属性标记
     * @return 解析完成的二级制码流
     */
    public native byte[] nativeExtract(String rootPath, String passwd, String filePath, int auxFlags); 
    
    /**
     * zip压缩包内文件大小
     * @param rootPath zip压缩包路径（根路径）
     * @param passwd zip压缩文件密码
     * @param filePath zip压缩包内某文件路径
     * @param auxFlags 压缩包属性标记
     * @return 返回zip压缩包内某文件大小
     */
    public native int nativeGetSize(String rootPath, String passwd, String filePath, int auxFlags);
    
    public byte[] extrace(String rootPath, String passwd, int auxFlags) {
        // A null inner path is handed to the native side; what it extracts then depends on the
        // native code.
        return extrace(rootPath, passwd, null, auxFlags);
    }
    
    public ArrayList<CompressObject> getFileList(String path, String passwd, int auxFlags) {
        // The password is dropped because listing a zip takes no password here.
        return new ZipUtil().nativeGetFileList(path, auxFlags);
    }
    
    public int getSize(String rootPath, String passwd, int auxFlags) {
        return getSize(rootPath, passwd, null, auxFlags);
    }
    
    public byte[] extrace(String rootPath, String passwd, String filePath, int auxFlags) {
        return new ZipUtil().nativeExtract(rootPath, passwd, filePath, auxFlags);
    }
    
    public int getSize(String rootPath, String passwd, String filePath, int auxFlags) {
        return new ZipUtil().nativeGetSize(rootPath, passwd, filePath, auxFlags);
    }
    
    /** 
     * 将文件夹压缩成一个zip包
     * @param folderToZipPath String 文件目录
     * @param zipFileName String 压缩包名称
     * @param zipFilePath String 压缩路径
     * @return 成功true，失败false
     */
    public static boolean compressFolderToZip(String folderToZipPath, String zipFileName,  String zipFilePath) {
        boolean result = false;
        String zipLogAbsolutePath;

        int index = zipFilePath.lastIndexOf("/");
        
        // This prevents a doubled slash. For example, "/sdcard/log/" plus "a.zip" gives
        // "/sdcard/log/a.zip", and "/sdcard/log" plus "a.zip" gives the same. A null zipFilePath
        // throws NullPointerException.
        if (zipFilePath.length() - 1 == index) {
            zipLogAbsolutePath = zipFilePath + zipFileName;
        } else {
            zipLogAbsolutePath = zipFilePath + "/" + zipFileName; 
        } 
        
        ZipCompressor zipCompressor = new ZipCompressor(zipLogAbsolutePath);
        try {
            zipCompressor.compress(folderToZipPath);            
            // ZipCompressor.compress throws when the source is missing or writing failed.
            result = true;
        } catch (IOException e) {
            Log.e("ZipUtil", "compressLogToZip compress zip error!");
        }
        return result;
    }
}
