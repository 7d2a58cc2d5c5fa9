/*
 * Works out a display file name for a download and returns a file's suffix. getFileName takes the
 * name from a Content-Disposition value, or else from the last URL segment. getEncodingType and
 * getEnc read its percent-escapes to choose "utf-8", "gbk" or "ascii", and decodeStr decodes with
 * that charset. Query, fragment and directory parts are then cut away.
 */
package com.huawei.anyoffice.sdk.download;

import android.text.TextUtils;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/****
 * 描述： 文件名和地址相关操作工具类.
 * 
 */
public class DownloadUtil {

	/** utf-8. */
	private static final String UTF_8 = "utf-8";
	/** gbk. */
	private static final String GBK = "gbk";
	
	/** ascii. */
	private static final String ASCII = "ascii";
	
	/** 数字. */
	private static final char[] UPPER_CASE_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
			'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
			'Y', 'Z' };
	
	/**
	 * Only runs of two or more escapes are scanned, so a lone "%20" never decides the charset. The
	 * first run judged non-ASCII wins, and no runs at all give "ascii".
	 */
	private static String getEncodingType(final String targetStr) {
		Pattern pattern = Pattern.compile("(%[0-9|A-F|a-f]{2}){2,}");
		Matcher matcher = pattern.matcher(targetStr);
		while (matcher.find()) {
			String escapes = matcher.group();
			String escapesType = getEnc(escapes);
			if (!escapesType.equals(ASCII)) {
				return escapesType;
			}
		}
		return ASCII;
	}

	/**
	 * Reads the escapes as bytes: a lead byte of 0x80..0xBF (never a UTF-8 lead) gives "gbk" at
	 * once, a higher lead byte gives "utf-8" unless a later byte says "gbk". Only the first
	 * multi-byte sequence is examined.
	 */
	private static String getEnc(final String targetStr) {
		Pattern pattern = Pattern.compile("%[0-9|A-F|a-f]{2}");
		Matcher matcher = pattern.matcher(targetStr);
		boolean secondByteFlag = false;
		boolean thirdByteFlag = false;
		boolean containsGBKFlag = false;
		String leadByteType = null;
		while (matcher.find()) {
			String hexByte = matcher.group();
			// Drops the '%' and upper-cases the digits so convertToInteger finds them in its
			// table.
			hexByte = hexByte.substring(1).toUpperCase(Locale.getDefault());
			int singleGroupValue = convertToInteger(hexByte);
			if (!thirdByteFlag) {
				if (!secondByteFlag) {
					if (singleGroupValue >= 0x80) {
						containsGBKFlag = true;
						secondByteFlag = true;
						if (singleGroupValue < 0xc0) {
							return GBK;
						} else {
							leadByteType = UTF_8;
						}
					}
				} else {
					thirdByteFlag = true;
					// A second byte outside 0x80..0xBF (no UTF-8 continuation) gives "gbk" here.
					if (singleGroupValue < 0x80 || singleGroupValue > 0xbf) {
						return GBK;
					}
				}
			} else {
				// A third byte of 0x80 or more ends the scan as "utf-8", so "%E4%B8%AD" gives
				// "utf-8" while "%E4%B8%41" gives "gbk".
				if (singleGroupValue < 0x80) {
					return GBK;
				} else {
					break;
				}
			}
		}
		// Only a lead byte of 0xC0 or more sets the flag, since lower ones have already returned,
		// so this yields "utf-8".
		if (containsGBKFlag) {
			return leadByteType;
		}
		return ASCII;
	}
	
	private static int convertToInteger(final String targetStr) {
		char[] charArray = targetStr.toCharArray();
		int sum = 0;
		int j = 0;
		// Each digit's value is its index in the sorted table, weighted by 16^j through a 4*j-bit
		// shift, so "B8" gives 8 + 11*16 = 184.
		for (int i = charArray.length - 1; i >= 0; i--) {
			int index = Arrays.binarySearch(UPPER_CASE_DIGITS, charArray[i]);
			sum = sum + (1 << 4 * j) * index;
			j++;
		} 
		return sum;
	}

	private static String clipUrl(final String url) {
		if (null == url) {
			return null;
		}
		// With no '/' the index is -1 and the whole string is kept.
		int index = url.lastIndexOf("/");
		return url.substring(index + 1);
	}

	
	private static String decodeStr(final String fileName, final String charsetName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}
		// A charset the platform lacks, or a malformed escape, is logged and returns the name
		// undecoded.
		try {
			return URLDecoder.decode(fileName, charsetName);
		} catch (UnsupportedEncodingException e) {
			Log.e("SecReader", "Download -> decodeStr " + e.getMessage());
			return fileName;
		} catch (IllegalArgumentException e) {
			Log.e("SecReader", "Download -> decodeStr " + e.getMessage());
			return fileName;
		}
	}

	/**
	 * Takes the value after the first "filename=". A quoted value stops at its closing quote and
	 * an unclosed quote gives null; an unquoted value stops at the first ',' or ';'.
	 */
	private static String clipFileName(final String targetStr) {
		String key = "filename=";
		int index = targetStr.indexOf(key);
		if (index == -1) {
			return null;
		}
		String value = targetStr.substring(index + key.length());
		if (value.startsWith("\"")) {
			Pattern pattern = Pattern.compile("\"[^\"]*\"");
			Matcher matcher = pattern.matcher(value);
			if (matcher.find()) {
				String quoted = matcher.group();
				return quoted.substring(1, quoted.length() - 1);
			}
			return null;
		} else {
			return value.split("[,;]")[0].trim();
		}
	}

	/**
	 * 获取下载文件名.
	 * 
	 * @param url
	 *            下载地址
	 * @param contentDisposition
	 *            下载地址中上带的content-disposition
	 * @return String 文件名
	 */
	public static String getFileName(final String url, final String contentDisposition) {
		String fileName = null;
		// An empty URL gives null even when the disposition carries a name.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (!TextUtils.isEmpty(contentDisposition)) {
			String dispositionName = clipFileName(contentDisposition);
			if (dispositionName != null) {
				String dispositionCharset = getEncodingType(dispositionName);
				fileName = decodeStr(dispositionName, dispositionCharset);
			}
		}

		// The URL is used only when no disposition name was found; filename="" decodes to "" and
		// is kept.
		if (null == fileName) {
			String urlFile = clipUrl(url);
			String urlFileCharset = getEncodingType(urlFile);
			fileName = decodeStr(urlFile, urlFileCharset);
		}

		// The cut happens after decoding, so an escaped '?' or '#' also cuts; "report.txt?v=2"
		// ends as "report.txt".
		if (fileName.contains("?") || fileName.contains("#")) {
			fileName = fileName.split("\\?|#")[0];
		}
		return stripPath(fileName);
	}

	private static String stripPath(final String fileName) {
		// Cuts after whichever of '/' or '\' comes last, so "..\a.doc" gives "a.doc".
		int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String name = fileName.substring(index + 1);
		if (".".equals(name) || "..".equals(name)) {
			return "";
		}
		return name;
	}

	/**
	 * 获取文件后缀名.
	 * 
	 * @param fileName
	 *            文件名
	 * @return 文件后缀名
	 */
	public static String getSuffix(final String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}
		// With no '.' the whole name comes back, so "a.tar.gz" gives "gz" and "README" gives
		// "README".
		int index = fileName.lastIndexOf('.');
		return fileName.substring(index + 1);
	}
}
