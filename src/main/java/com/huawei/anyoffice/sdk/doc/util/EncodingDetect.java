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
        BytesEncodingDetect s = new BytesEncodingDetect();
        String fileCode = BytesEncodingDetect.svn_javaname[s.svn_detectEncoding(rawtext)];
        
        return fileCode;
    }
}
