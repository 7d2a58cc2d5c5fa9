package com.huawei.anyoffice.sdk.doc.util;

/**
 * <p>
 * Title: EncodingDetect.java
 * </p>
 * <p>
 * Description: 编码检测
 * 
 */
public class EncodingDetect {

    public EncodingDetect() {
    }

    /**
     * 根据字节数据获取该内容的编码格式
     * 
     * @param rawtext
     *            字节数据
     * 
     * @return String 字符编码名称
     */
    public static String getEncode(byte[] rawtext) {
        BytesEncodingDetect detector = new BytesEncodingDetect();
        // The detector's result indexes svn_javaname directly, so it must lie within that array's
        // bounds.
        return BytesEncodingDetect.svn_javaname[detector.svn_detectEncoding(rawtext)];
    }
}
