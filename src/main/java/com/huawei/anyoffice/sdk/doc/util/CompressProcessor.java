package com.huawei.anyoffice.sdk.doc.util;

import java.util.ArrayList;

/**
 * 
 * 压缩处理接口
 */
public interface CompressProcessor {
    
    /**
     * 通过压缩包解析压缩文件
     * @param path 压缩包路径
     * @param passwd 压缩文件密码
     * @param auxFlags 压缩包属性标记
     * @return 返回文件列表
     */
    ArrayList<CompressObject> getFileList(String path, String passwd, int auxFlags);
    
    /**
     * 解压的二进制码流
     * @param rootPath 压缩包路径（根路径）
     * @param passwd 压缩文件密码
     * @param filePath 内部文件路径
     * @param auxFlags 压缩包属性标记
     * @return 解压成功返回二级制码流，失败返回null
     */
    byte[] extrace(String rootPath, String passwd, String filePath, int auxFlags);
    
    /**
     * 压缩包内某文件大小
     * @param rootPath 压缩包路径（根路径）
     * @param passwd 压缩文件密码
     * @param filePath 内部文件路径
     * @param auxFlags 压缩包属性标记
     * @return 解压成功返回文件大小，失败返回0
     */
    int getSize(String rootPath, String passwd, String filePath, int auxFlags);
    
}
