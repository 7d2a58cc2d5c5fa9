/*
 * Stand-in for the native log writer: lines go to <logPath>/sdk.log, filtered by the level given
 * to init (a line is written when its level is at most that level).
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.log.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Implements(Log.class)
public class ShadowLog {
    public static final String LOG_FILE = "sdk.log";
    private static final String[] LEVELS = {"", "ERROR", "WARN", "INFO", "DEBUG"};
    private static File logFile = null;
    private static int level = 0;

    @Implementation
    protected static boolean nativeInit(String logPath, int logLevel) {
        if (null == logPath || logLevel < Log.LOG_TYPE_ERR || logLevel > Log.LOG_TYPE_DEBUG) {
            return false;
        }
        File dir = new File(logPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        logFile = new File(dir, LOG_FILE);
        level = logLevel;
        return true;
    }

    @Implementation
    protected static int writeLogToFile(int logLevel, String tag, String msg) {
        if (null == logFile || logLevel < Log.LOG_TYPE_ERR || logLevel > Log.LOG_TYPE_DEBUG) {
            return Log.VOS_ERR;
        }
        if (logLevel > level) {
            return Log.VOS_OK;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + LEVELS[logLevel] + " " + tag + ": " + msg + "\n";
        try (OutputStream out = new FileOutputStream(logFile, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
            return Log.VOS_OK;
        } catch (IOException e) {
            return Log.VOS_ERR;
        }
    }

    public static void resetState() {
        logFile = null;
        level = 0;
    }
}
