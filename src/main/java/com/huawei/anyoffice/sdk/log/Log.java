package com.huawei.anyoffice.sdk.log;

public class Log {
    public static final int VOS_OK = 0;
    
    public static final int VOS_ERR = 1;
    
    public static final int LOG_TYPE_ERR = 1;
    
    public static final int LOG_TYPE_WARNING = 2;
    
    public static final int LOG_TYPE_INFO = 3;
    
    public static final int LOG_TYPE_DEBUG = 4;
    
    /**
     * init the Log
     * 
     * @param logPath
     *            log file path
     * @param logLevel
     *            log level
     * @return result of the native init
     */
    public static boolean init(String logPath, int logLevel) {
        // Must succeed before writes are useful; writes before init depend on the native side.
        boolean ret = nativeInit(logPath, logLevel);
        if (ret) {
            Log.logPath = logPath;
        }
        return ret;
    }

    private static String logPath = null;

    /**
     * @return the path given to the last successful init, null before it
     */
    public static String getLogPath() {
        return logPath;
    }

    /**
     * change the log level, keeping the path of the last successful init
     * 
     * @param logLevel
     *            LOG_TYPE_ERR..LOG_TYPE_DEBUG
     * @return false before init
     */
    public static boolean setLogLevel(int logLevel) {
        return null != logPath && nativeInit(logPath, logLevel);
    }

    private native static boolean nativeInit(String logPath, int logLevel);

    /**
     * VERBOSE level log, written at INFO level
     * 
     * @param tag
     *            tag
     * @param msg
     *            msg
     * @return VOS_OK or VOS_ERR
     */
    public static int v(String tag, String msg) {

        // Verbose has no level of its own in the native writer, so it shares LOG_TYPE_INFO with
        // i().
        return callNativeToWriteLog(LOG_TYPE_INFO, tag, msg);
    }

    /**
     * DEBUG level log
     * 
     * @param tag
     *            tag
     * @param msg
     *            msg
     * @return VOS_OK or VOS_ERR
     */
    public static int d(String tag, String msg) {

        return callNativeToWriteLog(LOG_TYPE_DEBUG, tag, msg);
    }

    /**
     * DEBUG level log
     * 
     * @param tag
     *            tag
     * @param msg
     *            msg
     * @param tr
     *            exception
     * @return VOS_OK or VOS_ERR
     */
    public static int d(String tag, String msg, Throwable tr) {

        // The stack trace is appended after a newline, so one native write carries both message
        // and trace.
        return callNativeToWriteLog(LOG_TYPE_DEBUG, tag,
                msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    /**
     * INFO level log
     * 
     * @param tag
     *            tag
     * @param msg
     *            msg
     * @return VOS_OK or VOS_ERR
     */
    public static int i(String tag, String msg) {

        return callNativeToWriteLog(LOG_TYPE_INFO, tag, msg);
    }

    /**
     * INFO level log
     * 
     * @param tag
     *            tag
     * @param msg
     *            msg
     * @param tr
     *            exception
     * @return VOS_OK or VOS_ERR
     */
    public static int i(String tag, String msg, Throwable tr) {

        return callNativeToWriteLog(LOG_TYPE_INFO, tag,
                msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    /**
     * WARNING level log
     * 
     * @param tag
     *            tag
     * @param msg
     *            msg
     * @return VOS_OK or VOS_ERR
     */
    public static int w(String tag, String msg) {

        return callNativeToWriteLog(LOG_TYPE_WARNING, tag, msg);
    }

    /**
     * WARNING level log
     * 
     * @param tag
     *            tag
     * @param msg
     *            msg
     * @param tr
     *            exception
     * @return VOS_OK or VOS_ERR
     */
    public static int w(String tag, String msg, Throwable tr) {

        return callNativeToWriteLog(LOG_TYPE_WARNING, tag,
                msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    /**
     * ERROR level log
     * 
     * @param tag
     *            tag
     * @param msg
     *            msg
     * @return VOS_OK or VOS_ERR
     */
    public static int e(String tag, String msg) {

        return callNativeToWriteLog(LOG_TYPE_ERR, tag, msg);
    }

    /**
     * ERROR level log
     * 
     * @param tag
     *            tag
     * @param msg
     *            msg
     * @param tr
     *            exception
     * @return VOS_OK or VOS_ERR
     */
    public static int e(String tag, String msg, Throwable tr) {

        return callNativeToWriteLog(LOG_TYPE_ERR, tag,
                msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    /**
     * write log
     * 
     * @param level
     *            log level
     * @param tag
     *            log tag
     * @param msg
     *            log msg body
     * @return VOS_OK or VOS_ERR
     */
    public static int writeLog(int level, String tag, String msg) {

        // The level is passed through unchecked; callers should use one of the LOG_TYPE_*
        // constants.
        return callNativeToWriteLog(level, tag, msg);
    }
    
    /**
     * All public writers funnel here; the lock serialises calls into the native writer, so log
     * lines from different threads never interleave inside writeLogToFile.
     */
    private static synchronized int callNativeToWriteLog(int level,
            String tag, String msg) {
    	// A null tag or message, or an empty message, is rejected with VOS_ERR before any native
    	// call, so blank lines are never written.
    	if (null == tag || null == msg || msg.equals("")) {
    		return VOS_ERR;
    	}
    	
    	 // If the native library is not loaded, the native call throws UnsatisfiedLinkError; it is
    	 // caught so logging never crashes the caller, and the failure goes to the platform log
    	 // instead.
    	 try {
    		 return writeLogToFile(level, tag, msg);
    	 } catch (UnsatisfiedLinkError e) {
    		 android.util.Log.e("ERROR", "__@@log write log catch!");
    	 }
    	 
    	 // Reached only after the native call failed to link; the caller sees the same VOS_ERR as
    	 // for invalid input.
    	 return VOS_ERR;
    }
    
    private native static int writeLogToFile(int level,
            String tag, String msg);
}
