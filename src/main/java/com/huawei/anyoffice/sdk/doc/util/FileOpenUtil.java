package com.huawei.anyoffice.sdk.doc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.huawei.anyoffice.sdk.doc.SecReader;
import com.huawei.anyoffice.sdk.doc.api.FileOperAPI.SizeLimit;
import com.huawei.anyoffice.sdk.exception.FileOpenFailedException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.sandbox.FileSecurity;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文档打开工具类: file types, the SDK MIME types, the size limits of the internal viewer and the
 * RMS (rights-protected) documents.
 */
public class FileOpenUtil {
    private static final String TAG = "SecReader";
    /** The RMS app that opens rights-protected documents. */
    public static final String RMS_APP_PACKAGE = "com.gigatrust.GTAndroidClient";
    /** Largest text or html file the internal viewer opens without asking. */
    private static final long MAX_TEXT_SIZE = 2L * 1024 * 1024;
    /** Largest image the internal viewer opens without asking. */
    private static final long MAX_IMAGE_SIZE = 10L * 1024 * 1024;

    /** Extension -> SDK MIME type; html keeps its standard type, which goes to the internal viewer. */
    private static final String[][] MIME_TABLE = {
        {"mp4", SecReader.SDK_MIMETYPE_MULTIMEDIA}, {"avi", SecReader.SDK_MIMETYPE_MULTIMEDIA},
        {"3gp", SecReader.SDK_MIMETYPE_MULTIMEDIA}, {"mp3", SecReader.SDK_MIMETYPE_MULTIMEDIA},
        {"wav", SecReader.SDK_MIMETYPE_MULTIMEDIA}, {"m4a", SecReader.SDK_MIMETYPE_MULTIMEDIA},
        {"amr", SecReader.SDK_MIMETYPE_MULTIMEDIA},
        {"rar", SecReader.SDK_MIMETYPE_COMPRESSED_RAR}, {"zip", SecReader.SDK_MIMETYPE_COMPRESSED_ZIP},
        {"7z", SecReader.SDK_MIMETYPE_COMPRESSED}, {"tar", SecReader.SDK_MIMETYPE_COMPRESSED},
        {"gz", SecReader.SDK_MIMETYPE_COMPRESSED},
        {"doc", SecReader.SDK_MIMETYPE_DOCUMENT}, {"docx", SecReader.SDK_MIMETYPE_DOCUMENT},
        {"xls", SecReader.SDK_MIMETYPE_DOCUMENT}, {"xlsx", SecReader.SDK_MIMETYPE_DOCUMENT},
        {"ppt", SecReader.SDK_MIMETYPE_DOCUMENT}, {"pptx", SecReader.SDK_MIMETYPE_DOCUMENT},
        {"pdf", SecReader.SDK_MIMETYPE_DOCUMENT}, {"txt", SecReader.SDK_MIMETYPE_DOCUMENT},
        {"rtf", SecReader.SDK_MIMETYPE_DOCUMENT}, {"wps", SecReader.SDK_MIMETYPE_DOCUMENT},
        {"et", SecReader.SDK_MIMETYPE_DOCUMENT}, {"dps", SecReader.SDK_MIMETYPE_DOCUMENT},
        {"rpmsg", SecReader.SDK_MIMETYPE_DOCUMENT},
        {"jpg", SecReader.SDK_MIMETYPE_IMAGE}, {"jpeg", SecReader.SDK_MIMETYPE_IMAGE},
        {"png", SecReader.SDK_MIMETYPE_IMAGE}, {"gif", SecReader.SDK_MIMETYPE_IMAGE},
        {"bmp", SecReader.SDK_MIMETYPE_IMAGE},
        {"htm", "text/html"}, {"html", "text/html"},
    };

    /** The types opened by a recommended or third-party app rather than the internal viewer. */
    private static final String[] SDK_MIME_MAPTABLE = {SecReader.SDK_MIMETYPE_DOCUMENT};

    /** What the internal viewer shows: file types (extensions) and the MIME types a caller may give. */
    private static final List<String> VIEWER_TYPES = Arrays.asList("txt", "htm", "html", "jpg", "jpeg",
            "png", "gif", "bmp", "text/plain", "text/html", "image/jpeg", "image/png", "image/gif", "image/bmp",
            SecReader.SDK_MIMETYPE_IMAGE);
    /**
     * Extensions only; isSimpleImgType decides which limit getAllowSize applies.
     */
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

    /** The lower-case extension of the last path segment, "" when it has none. */
    private static String getSuffix(String path) {
        // The dot is searched only in the last segment: "a.b/c" has no extension, "archive.tar.gz"
        // gives "gz".
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Locale.US keeps lower-casing the same whatever the device locale.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getMIMEType(String fileName) {
        // A null name, like an unknown extension, gives the wildcard type.
        if (null == fileName) {
            return "*/*";
        }
        String suffix = getSuffix(fileName);
        // The first row with the extension wins, so a later duplicate row is never reached.
        for (String[] row : MIME_TABLE) {
            if (row[0].equals(suffix)) {
                return row[1];
            }
        }
        return "*/*";
    }

    public static String[] getSdkMimeMaptable() {
        // The array itself is returned, so writing into it changes the table for every later
        // caller.
        return SDK_MIME_MAPTABLE;
    }

    /** The title of a document: the last path segment, extension kept. */
    public static String getFileName(String filePath) {
        // With no '/' the whole string is returned, a trailing '/' gives "", and null throws
        // NullPointerException.
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /** The viewer's type key: the lower-case extension. */
    public static String getFileType(String filePath) throws FileOpenFailedException {
        // Null and a name without extension both throw; "report." with a trailing dot also has an
        // empty extension.
        String suffix = null == filePath ? "" : getSuffix(filePath);
        if (suffix.isEmpty()) {
            throw new FileOpenFailedException("no file type: " + filePath);
        }
        return suffix;
    }

    /** True for what the internal viewer renders, given as a file type or a MIME type. */
    public static boolean canOpenWithSDK(String fileType) {
        // Lower-cased first, so "PNG" and "Image/PNG" match; null and unknown types give false.
        return null != fileType && VIEWER_TYPES.contains(fileType.toLowerCase(Locale.US));
    }

    public static boolean isSimpleImgType(String fileType) {
        return null != fileType && IMAGE_TYPES.contains(fileType.toLowerCase(Locale.US));
    }

    public static int getFileLength(String filePath) {
        // Read through FileSecurity, so the length is that of the file in the sandbox.
        return new FileSecurity().fsGetFileLength(filePath);
    }

    public static SizeLimit getAllowSize(String filePath, String fileType, long fileLen) {
        // Any length below 1 reads as empty, checked before the size limit.
        if (fileLen <= 0) {
            return SizeLimit.EMPTY_SIZE;
        }
        // Images get 10 MiB, everything else 2 MiB: a 3,000,000-byte png is allowed, a txt of that
        // size is over size.
        long limit = isSimpleImgType(fileType) ? MAX_IMAGE_SIZE : MAX_TEXT_SIZE;
        // A file of exactly the limit is still allowed.
        return fileLen > limit ? SizeLimit.OVER_SIZE : SizeLimit.ALLAW_SIZE;
    }

    public static boolean isOverSize(SizeLimit size) {
        return SizeLimit.OVER_SIZE == size;
    }

    public static boolean isEmptySize(SizeLimit size) {
        return SizeLimit.EMPTY_SIZE == size;
    }

    /** An RMS document, judged by its name and by its content read from the sandbox. */
    public static boolean isRMSDoc(String filePath) {
        if (null == filePath) {
            return false;
        }
        FileSecurity fs = new FileSecurity();
        // The whole file is read into memory, so memory use grows with the file size.
        int len = fs.fsGetFileLength(filePath);
        byte[] content = null;
        // A missing, empty or unreadable file leaves content null, so only the name check can
        // succeed.
        if (len > 0 && fs.fsOpenFile(filePath, "r")) {
            content = new byte[len];
            if (!fs.fsReadFile(content)) {
                content = null;
            }
            // Closed only on the path where the open succeeded.
            fs.fsCloseFile();
        }
        return isRMSDoc(filePath, content);
    }

    /**
     * Protected mail and files (.rpmsg, .pfile, .ppdf), IRM-protected Office files (a compound
     * file whose data space is "DRMEncryptedDataSpace") and IRM-protected PDF files
     * ("MicrosoftIRMServices" in their encryption dictionary).
     */
    public static boolean isRMSDoc(String filePath, byte[] fileContent) {
        String suffix = null == filePath ? "" : getSuffix(filePath);
        // These extensions count as RMS without looking at the content.
        if ("rpmsg".equals(suffix) || "pfile".equals(suffix) || "ppdf".equals(suffix)) {
            return true;
        }
        if (null == fileContent) {
            return false;
        }
        // ISO-8859-1 maps each byte to one char, so the String search is a byte search and never
        // fails on invalid sequences.
        Charset latin = Charset.forName("ISO-8859-1");
        String text = new String(fileContent, latin);
        // The Office marker is stored as UTF-16LE, so it is turned into those bytes, then into the
        // same one-char-per-byte form as text.
        String dataSpace = new String("DRMEncryptedDataSpace".getBytes(Charset.forName("UTF-16LE")), latin);
        return text.contains(dataSpace) || text.contains("MicrosoftIRMServices");
    }

    /** Hands the document to the RMS app; false when no RMS app can open it. */
    public static boolean openRMSDoc(Context context, String filePath, String openMode) {
        if (null == context || null == filePath) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.encode keeps '/' and escapes the rest, e.g. a space becomes %20.
        intent.setDataAndType(Uri.parse("file://" + Uri.encode(filePath, "/")), getMIMEType(filePath));
        // Only the RMS app can answer this intent.
        intent.setPackage(RMS_APP_PACKAGE);
        if (null != openMode) {
            intent.putExtra("OpenMode", openMode);
        }
        // Checked before starting, so no matching app gives false instead of
        // ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            Log.i(TAG, "FileOpenUtil -> openRMSDoc no RMS app");
            return false;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** 0 when the RMS app opened it, 1 when the installed RMS app cannot, 2 when it is not installed. */
    public static int shouldOpenRmsFile(Context context, String filePath) {
        // Opening is tried first; only when it fails is the install state read, to tell "installed
        // but cannot open" from "not installed".
        if (openRMSDoc(context, filePath, null)) {
            return 0;
        }
        try {
            context.getPackageManager().getPackageInfo(RMS_APP_PACKAGE, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 2;
        }
    }

    /** A standard MIME type's file suffix with its leading ".", "" when unknown. */
    public static String getSuffixByMIMEType(String mimeType) {
        // Null and unknown types give ""; e.g. "application/pdf" gives ".pdf".
        String extension = null == mimeType ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return null == extension ? "" : "." + extension;
    }
}
