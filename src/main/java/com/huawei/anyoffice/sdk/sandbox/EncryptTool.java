/*
 * Wraps native encryption calls in string and byte helpers, and adds SHA-256 and MD5 hex digests.
 * For text, encryption runs encrypt(String) and then Base64-encodes the result with getEncText.
 * Its counterpart decryption Base64-decodes with getEncData and passes the bytes to decrypt. The
 * helpers differ when the native call fails: encrypt(byte[]) and decryptByte hand back their input
 * unchanged, decrypt returns the input bytes read as UTF-8, and encrypt(String) and the encode
 * helpers return null. All methods are static and keep no state beyond constants.
 */
package com.huawei.anyoffice.sdk.sandbox;

import android.util.Base64;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptTool {
	private static final boolean Encryptswitch = true; // 加密开关，false为不加密
	private static final String LOGTAG = "ENCTOOL";

	private static native byte[] nativeEncrypt(byte[] src);

	private static native long nativeGetEncryptLen(long srclen);

	private static native byte[] nativeDecrypt(byte[] encData);

	private static native byte[] nativeEncryptAndEncode(byte[] input);

	private static native byte[] nativeDecodeAndDecrypt(byte[] input);

    private static native byte[] nativeEncryptshare2WeChat(byte[] input);

	private static native byte[] nativeDecryptshare2WeChat(byte[] input);

	/**
	 * Encryption interface for WeChat shared files
	 * 
	 * @param str
	 *            String input
	 * @return Encrypted string
	 */
	public static String encryptAndEncodeWeChat(String str) {
		// Converts the text to UTF-8, passes it to the native routine and reads the native result
		// back as UTF-8 text. A null native result is logged and makes the method return null.
		byte[] idata = null;
        byte[] odata = null;
        try{
            idata = str.getBytes("UTF-8");
            odata = nativeEncryptshare2WeChat(idata);            
        }catch(UnsupportedEncodingException e){
            Log.e("Security","Failure to Cencrypt text "+e.getMessage());
        }

		if (null == odata) {
			Log.e("Security", "Failure to Cencrypt text!");
			return null;
		}
        
        String output = null;
        try{
            output =  new String(odata, "UTF-8");           
        }catch(UnsupportedEncodingException e){
            Log.e("Security","Failure to Cencrypt text "+e.getMessage());
        }
        
        return output;
	}

	/**
	 * Decryption interface for WeChat shared files
	 * 
	 * @param str
	 *            String input
	 * @return Decrypted string
	 */
	public static String decodeAndDecryptWeChat(String str) {
		// Returns null, and logs the input, when the native routine gives no result.
		String result = null;
	      try{
	            byte[] idata = str.getBytes("UTF-8");
	            byte[] odata =  nativeDecryptshare2WeChat(idata);
	            if (odata != null) {
	                result = new String(odata, "UTF-8");
	            }
	      }catch(UnsupportedEncodingException e){
	            Log.e("Security","DecodeAndDecrypt "+" "+e.getMessage());
	     }
        
	      if (result == null){
	            Log.e(LOGTAG, "DecodeAndDecrypt param err:" + str);
	      }  
	      
        return result;

	}

	/**
	 * Encryption interface
	 * 
	 * @param str
	 *            String input
	 * @return Encrypted string
	 */
	public static String encryptAndEncode(String str) {
	    // Same shape as the WeChat variant but calls nativeEncryptAndEncode; a null native result
	    // returns null rather than the input.
	    byte[] idata = null;
	    byte[] odata = null;
	    try{
	        idata = str.getBytes("UTF-8");
	        odata = nativeEncryptAndEncode(idata);            
	    }catch(UnsupportedEncodingException e){
	        Log.e("Security","DecodeAndDecrypt "+" "+e.getMessage());
	    }

		if (null == odata) {
			Log.e("Security", "Failure to Cencrypt text!");
			return null;
		}
        String output = null;
        try{
            output =  new String(odata, "UTF-8");        
        }catch(UnsupportedEncodingException e){
            Log.e("Security","DecodeAndDecrypt "+" "+e.getMessage());
        }
        
        return output;
	}

	/**
	 * Decryption interface
	 * 
	 * @param str
	 *            String input
	 * @return Decrypted string
	 */
	public static String decodeAndDecrypt(String str) {
		// A null from nativeDecodeAndDecrypt leaves result null, which is logged with the input
		// and returned.
		String result = null;
	      try{
	            byte[] idata = str.getBytes("UTF-8");
	            byte[] odata =  nativeDecodeAndDecrypt(idata);
	            if (odata != null) {
	                result = new String(odata, "UTF-8");
	            }
	      }catch(UnsupportedEncodingException e){
	            Log.e("Security","DecodeAndDecrypt "+" "+e.getMessage());
	     }
        
	      if (result == null){
	            Log.e(LOGTAG, "DecodeAndDecrypt param err:" + str);
	      }  
	      
        return result;
	}

    /**
     * Encryption interface: calls the JNI interface on the input data
     * 
     * @param input
     *            Original data to encrypt
     * @return Original data if encryption fails; otherwise, returns the
     *         encrypted data
     */
    // encrypt
	public static byte[] encrypt(byte[] input) {
		// The value from nativeGetEncryptLen is used only as a gate. A non-positive value returns
		// the input untouched without calling nativeEncrypt, and a null from nativeEncrypt also
		// returns the input, so the result is never null.
		int encDataLen = (int) nativeGetEncryptLen(input.length);
		if (0 >= encDataLen) {
			Log.e("Security", "Failure to get enc data len!");
			return input;
		}

		byte[] encData = nativeEncrypt(input);
		if (null == encData) {
			encData = input;
		}
		return encData;
	}
	// encrypt
	public static byte[] encrypt(String org) {
		// Null or empty text returns an empty array rather than null, so encryption("") reaches
		// getEncText and yields "".
		if (null == org || org.isEmpty()) {
			Log.e("Security", "Failure to encrypt text: illegal parameter!");
			return new byte[0];
		}

		int encDataLen = 0;
		try {
			// If UTF-8 encoding fails the length stays 0, which sends the method to the early null
			// return below.
			encDataLen = (int) nativeGetEncryptLen(org.getBytes("UTF-8").length);
		} catch (UnsupportedEncodingException e) {
		    Log.e("Security","DecodeAndDecrypt "+" "+e.getMessage());
		}
		// A non-positive length estimate returns null early, and nativeEncrypt is skipped.
		if (0 >= encDataLen) {
			Log.e("Security", "Failure to get enc data len!");
			return null;
		}

		byte[] encData = null;
        try {
            encData = nativeEncrypt(org.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {

            Log.e("Security","DecodeAndDecrypt "+" "+e.getMessage());
        }
		// A native failure gives null, never the plain text.
		Log.i("Security", "enc end!");
		return encData;
	}

	/**
	 * Gets the encrypted text
	 * 
	 * @param data
	 *            Encrypted data
	 * @return
	 */
	public static String getEncText(byte[] data) {
		// Null or empty data gives "" without encoding. Otherwise Base64.DEFAULT is used, which,
		// unlike NO_WRAP, puts line terminators in the output.
		if (null == data || 0 == data.length) {
			Log.e("Security", "Failure to getEncText: illegal parameter");
			return "";
		}

		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	// decrypt
	public static byte[] decryptByte(byte[] encData) {
		// Null or empty input returns an empty array, and a null from nativeDecrypt returns the
		// encrypted bytes unchanged, so the result is never null.
		if ((null == encData) || (0 == encData.length)) {
			Log.e("Security", "Failure to decrypt text: illegal parameters");
			return new byte[0];
		}

		byte[] decData = nativeDecrypt(encData);
		if (null == decData) {
			decData = encData;
		}

		return decData;
	}

	/**
	 * Decrypts the text
	 * 
	 * @param encData
	 *            String Encrypted text to decrypt
	 * @return
	 */
	public static String decrypt(byte[] encData) {
		// Null or empty input returns null here, unlike decryptByte. When nativeDecrypt fails, the
		// encrypted bytes themselves are returned read as UTF-8 text.
		if ((null == encData) || (0 == encData.length)) {
			Log.e("Security", "Failure to decrypt text: illegal parameters");
			return null;
		}

		Log.i("Security", "Decrypt: " + encData.length + " bytes");
		byte[] decData = nativeDecrypt(encData);
		if (null == decData) {
		    String str = null;
            try {
                str = new String(encData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("Security","decrypt "+" "+e.getMessage());
            }
			Log.e("Security", "Failure to dec data!");
			return str;
		}

		String str = null;
        try {
            str = new String(decData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Security","decrypt "+" "+e.getMessage());
        }
		return str;
	}

	/**
	 * Gets the encrypted data from encrypted text
	 * 
	 * 
	 * @param encText
	 *            String encrypted text
	 * @return
	 */
	public static byte[] getEncData(String encText) {
		// Null gives an empty array, which makes decryption return its input. Text that is not
		// valid Base64 falls back to its raw UTF-8 bytes, which then go to nativeDecrypt as they
		// are.
		if (null == encText) {
			return new byte[0];
		}
		byte[] encData = null;
		try {
			encData =Base64.decode(encText, Base64.DEFAULT);
		} catch (IllegalArgumentException ex) {
			Log.e("Security",
					"Failure to decode encrypted data: " + ex.toString());
            try {
                encData = encText.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("Security","getEncData "+" "+e.getMessage());
            }
		}
		return encData;
	}

	/**
	 * Encrypts the string and returns it Base64-encoded
	 * 
	 * @param str
	 *            String text
	 * @return Encrypted string
	 */
	public static String encryption(String str) {
		// Null comes back from encrypt(String) when its length check fails or nativeEncrypt gives
		// null.
		byte[] encData = encrypt(str);
		if (null == encData) {
			Log.e("Security", "Failure to encrypt text: ");
			return null;
		}

		return getEncText(encData);
	}

	/**
	 * Decrypted string
	 * 
	 * @param str
	 *            String text
	 * @return Decrypted string
	 */
	public static String decryption(String str) {
		// For null or "" the input is returned unchanged: decryption(null) gives null, and
		// decryption("") gives "" because the Base64 decode yields zero bytes.
		byte[] encData = getEncData(str);
		if (null == encData || 0 == encData.length) {
			Log.e("Security", "Failure to decrypt text!");
			return str;
		}

		return decrypt(encData);
	}

    /**
     * SHA-256 hash algorithm interface
     * @param originalStr Original string
     * @return hex string hash value
     */
    public static String digestSHA256(String originalStr) {
        // A missing algorithm is rethrown unchecked, while a UTF-8 encoding failure is logged and
        // gives null.
        byte[] bytes = null;
        byte[] resultbytes;
        String resultStr = null;
        try {
            bytes = originalStr.getBytes("UTF-8");
            MessageDigest algorithm = MessageDigest.getInstance("SHA-256"); // 创建一个MessageDigest对象，通过getInstance方法中传递一个摘要算法名称
            algorithm.reset(); // 重置，作用是清空MessageDigest对象中的值，防止脏数据影响结果。
            algorithm.update(bytes); // 开始进行摘要运算
            resultbytes = algorithm.digest(); // 等待运算结果，返回的是byte数组

            // 转换为字符串
            StringBuffer sBuf = new StringBuffer();
            // b & 255 turns the signed byte into 0..255, and values below 16 get a leading zero,
            // so each byte becomes two lowercase hex digits. For example, byte 0x0A gives i = 10
            // and appends "0a", and byte -1 gives 255 and appends "ff". The SHA-256 result is 64
            // characters.
            for (byte b : resultbytes) {
                int i = b & 255;
                if (i < 16) {
                    sBuf.append(0);
                }
                sBuf.append(Integer.toHexString(i));
            }
            resultStr = sBuf.toString();
        } catch (UnsupportedEncodingException e) {
            Log.e("Security","getEncData "+" "+e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("Security", "toSHA256(): " + e.getMessage());
            throw new RuntimeException(e);
        }

        return resultStr;
    }
    /**
     * MD5 hash algorithm interface
     * @param originalStr string
     * @return hex string hash value
     */
    public static String digestMD5(String originalStr) {
        byte[] bytes = null;
        byte[] resultbytes;
        String resultStr = null;
        try {
            bytes = originalStr.getBytes("UTF-8");
            // Algorithm names are matched case-insensitively by the security providers, so "md5"
            // selects MD5.
            MessageDigest algorithm = MessageDigest.getInstance("md5");
            algorithm.reset();
            algorithm.update(bytes);
            resultbytes = algorithm.digest();

            // 转换为字符串
            StringBuffer sBuf = new StringBuffer();
            // Same two-digit hex conversion as digestSHA256, giving a 32-character string for the
            // 16-byte MD5 digest.
            for (byte b : resultbytes) {
                int i = b & 255;
                if (i < 16) {
                    sBuf.append(0);
                }
                sBuf.append(Integer.toHexString(i));
            }
            resultStr = sBuf.toString();
            
        } catch (UnsupportedEncodingException e) {
            Log.e("Security","digestMD5 "+" "+e.getMessage());
        }catch (NoSuchAlgorithmException e) {
            Log.e("Security", "toMD5(): " + e);
            throw new RuntimeException(e);
        }

        return resultStr;
    }
    
}
