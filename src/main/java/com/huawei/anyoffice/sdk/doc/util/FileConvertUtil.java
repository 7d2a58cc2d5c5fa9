/*
 * Classifies file paths as image or HTML types by looking for known extensions anywhere in the
 * path, checks existence and length through the sandbox FileSecurity class, and serializes objects
 * to byte arrays. Every method is static and keeps no state, so calls can come in any order.
 */
package com.huawei.anyoffice.sdk.doc.util;

import com.huawei.anyoffice.sdk.sandbox.FileSecurity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 文档转换工具类
 */
public class FileConvertUtil {
    
    /**
     * 判断图片
     * @param filePath 文件路径
     * @return 是图片则返回true, 否则返回false
     */
    public static boolean isImageType(final String filePath) {
        // Only JPEG, PNG and BMP count as images here; a path matched only by isGifType or
        // isTifType returns false.
        if (isJpgType(filePath) || isPngType(filePath) || isBmpType(filePath)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 判断jpg图片
     * @param filePath 文件路径
     * @return 是jpg图片则返回true, 否则返回false
     */
    public static boolean isJpgType(final String filePath) {
        // lastIndexOf matches the extension anywhere in the path, not only at its end, and only in
        // all-lower or all-upper case: "a.jpg.txt" returns true, "a.Jpg" returns false. A null
        // path throws NullPointerException.
        if ((-1 != filePath.lastIndexOf(".jpeg")) || (-1 != filePath.lastIndexOf(".JPEG")) 
                || (-1 != filePath.lastIndexOf(".jpg")) || (-1 != filePath.lastIndexOf(".JPG")) 
                || (-1 != filePath.lastIndexOf(".jpz")) || (-1 != filePath.lastIndexOf(".JPZ")) 
                || (-1 != filePath.lastIndexOf(".jpe")) || (-1 != filePath.lastIndexOf(".JPE"))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 判断png图片
     * @param filePath 文件路径
     * @return 是png图片则返回true, 否则返回false
     */
    public static boolean isPngType(final String filePath) {
        if ((-1 != filePath.lastIndexOf(".png")) || (-1 != filePath.lastIndexOf(".PNG")) 
                || (-1 != filePath.lastIndexOf(".pnz")) || (-1 != filePath.lastIndexOf(".PNZ"))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 判断gif图片
     * @param filePath 文件路径
     * @return 是gif图片则返回true, 否则返回false
     */
    public static boolean isGifType(final String filePath) {
        if ((-1 != filePath.lastIndexOf(".gif")) || (-1 != filePath.lastIndexOf(".GIF"))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 判断bmp图片
     * @param filePath 文件路径
     * @return 是bmp图片则返回true, 否则返回false
     */
    public static boolean isBmpType(final String filePath) {
        if ((-1 != filePath.lastIndexOf(".bmp")) || (-1 != filePath.lastIndexOf(".BMP"))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 判断tif图片
     * @param filePath 文件路径
     * @return 是tif图片则返回true, 否则返回false
     */
    public static boolean isTifType(final String filePath) {
        // Only lowercase spellings are checked, so "A.TIF" returns false; any path containing
        // ".tiff" also contains ".tif".
        if ((-1 != filePath.lastIndexOf(".tif")) || (-1 != filePath.lastIndexOf(".tiff"))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 判断html文件
     * @param filePath 文件路径
     * @return 是html文件则返回true, 否则返回false
     */
    public static boolean isHtmlType(final String filePath) {
        // ".html" contains ".htm", so the ".htm" checks alone already decide the result;
        // "page.htm" and "PAGE.HTML" both return true.
        if ((-1 != filePath.lastIndexOf(".html")) || (-1 != filePath.lastIndexOf(".HTML")) 
                || (-1 != filePath.lastIndexOf(".htm")) || (-1 != filePath.lastIndexOf(".HTM"))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 文件存在性判断
     * @param filePath 文件名称,含绝对路径
     * @return 存在返回true,不存在返回false
     */
    public static boolean isExist(final String filePath) {
        // A new FileSecurity is created on each call; no instance is kept between calls.
        FileSecurity fs = new FileSecurity();
        return fs.isExist(filePath);
    }
    
    /**
     * 获取文件信息
     * @param filePath 文件名称,含绝对路径
     * @return 指定文件的长度
     */
    public static int fsGetFileLength(final String filePath) {
        FileSecurity fs = new FileSecurity();
        return fs.fsGetFileLength(filePath);
    }
    
    /**
     * 将对象转换成二级制码流
     * @param obj 对象实例，需要实现Serializable接口
     * @return 转换完成返回二级制码流
     * @throws IOException IO异常
     */
    public static byte[] objTobytes(final Object obj) throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // writeObject throws NotSerializableException, an IOException, when the object graph holds
        // a type that does not implement Serializable.
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(obj);
        // The object stream is closed before toByteArray so its buffered block data is flushed
        // into byteOut; reading the array first could miss the tail.
        out.close();
        byte[] bytes = byteOut.toByteArray();
        byteOut.close();
        
        return bytes;      
    }
    
}
