package com.huawei.anyoffice.sdk.doc.util;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Guesses the charset of text bytes. svn_detectEncoding gives an index into svn_javaname, the
 * Java names of the charsets; the guess itself is juniversalchardet's.
 */
public class BytesEncodingDetect {
    /**
     * Order matters: svn_detectEncoding returns positions in this array, and ASCII must stay last
     * because OTHER is its index.
     */
    public static final String[] svn_javaname = {"GB18030", "BIG5", "UTF-8", "UTF-16BE", "UTF-16LE",
        "EUC-KR", "SHIFT_JIS", "EUC-JP", "WINDOWS-1252", "ASCII"};
    /** Pure ASCII, or a charset not named above. */
    private static final int OTHER = svn_javaname.length - 1;

    public int svn_detectEncoding(byte[] rawtext) {
        UniversalDetector detector = new UniversalDetector();
        detector.handleData(rawtext, 0, rawtext.length);
        detector.dataEnd();
        String found = detector.getDetectedCharset();
        // A null result from the detector skips the loop and gives OTHER; names are matched
        // ignoring case.
        for (int i = 0; null != found && i < svn_javaname.length; i++) {
            if (svn_javaname[i].equalsIgnoreCase(found)) {
                return i;
            }
        }
        return OTHER;
    }
}
