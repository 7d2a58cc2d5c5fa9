/*
 * Writes zip archives to disk in two ways: an instance bound to a destination path compresses one
 * file or a whole directory tree, and the static zipFiles packs a flat list of files. The instance
 * path goes through compress(String), which opens the output chain, then the private
 * compress(File, ...), which dispatches to compressDirectory for folders and to compressFile for
 * files, recursing with a growing entry-name prefix. Read and write failures on the instance path
 * are logged and rethrown to the caller, while zipFiles reports them as a false return.
 */
package com.huawei.anyoffice.sdk.doc.util;

import android.text.TextUtils;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {
    /**
     * Chunk size, in bytes, for each read from a source file in compressFile.
     */
    static final int BUFFER = 8192;
    
    /**
     * Destination archive; it is created or overwritten only when compress(String) opens its
     * output stream, not by the constructor.
     */
    private File zipFile;
    
    private static final String TAG = "ZipCompressor";
    
    public ZipCompressor(String pathName) {
        zipFile = new File(pathName);
    }
    
    public void compress(String srcPathName) throws IOException {
        File file = new File(srcPathName);
        
        // A missing source is logged and thrown to the caller; no output zip is written.
        if (!file.exists()) {
            try {
                throw new FileNotFoundException(srcPathName
                    + "is not exists!!!");
            } catch (IOException e) {
                Log.e(TAG, "compress FileNotFoundException");
                throw e;
            }
        }
        
        FileOutputStream fileOutputStream = null;
        CheckedOutputStream cos = null;
        ZipOutputStream out = null;
        try {
            fileOutputStream = new FileOutputStream(zipFile);
            cos = new CheckedOutputStream(fileOutputStream, new Adler32());
            out = new ZipOutputStream(cos);
            // Starting with an empty prefix makes the source's own name the root of the archive:
            // compressing "/data/logs" holding "a.txt" gives the entry "logs/a.txt", and
            // compressing "/data/f.txt" gives "f.txt".
            String basedir = "";
            
            compress(file, out, basedir);
            out.close();
        } catch (IOException e) {
            // Write errors, and read errors of a source file, are logged and thrown to the caller.
            try {
                // The original exception is kept as the cause of the wrapping IOException.
                throw new IOException(e);
            } catch (IOException e1) {
                Log.e(TAG, "compress IOException");
                throw e1;
            }
        } finally {
            // Each close is tried on its own and its failure only logged, so a failing close does
            // not stop the others.
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    Log.e(TAG, "compress IOException");
                }
            }
            
            if (null != cos) {
                try {
                    cos.close();
                } catch (IOException e1) {
                    Log.e(TAG, "compress IOException");
                }
            }
            
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e1) {
                    Log.e(TAG, "compress IOException");
                }
            }
        }
    }
    
    private void compress(File file, ZipOutputStream out, String basedir) throws IOException {
        /* 判断是目录还是文件 */
        if (file.isDirectory()) {
            Log.i(TAG, "compress：" + basedir + file.getName());
            compressDirectory(file, out, basedir);
        } else {
            Log.i(TAG, "compress：" + basedir + file.getName());
            compressFile(file, out, basedir);
        }
    }
    
    /** 压缩一个目录 */
    private void compressDirectory(File dir, ZipOutputStream out, String basedir) throws IOException {
        File[] files = null;
        
        if (!dir.exists()) {
            return;
        }
        
        // listFiles returns null on an I/O error and gives no fixed order, so entry order in the
        // archive can vary; an empty directory adds no entry at all, since only files create
        // entries.
        files = dir.listFiles();
        
        if (files == null) {
            return;
        }
        
        for (int i = 0; i < files.length; i++) {
            compress(files[i], out, basedir + dir.getName() + "/");
        }
    }
    
    private void compressFile(File file, ZipOutputStream out, String basedir) throws IOException {
        BufferedInputStream bis = null;
        
        if (!file.exists()) {
            return;
        }
        
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            // The name is the accumulated prefix plus the file name, e.g. "logs/sub/" + "b.txt";
            // putNextEntry also closes the previous entry, which is why no closeEntry is called
            // here.
            ZipEntry entry = new ZipEntry(basedir + file.getName());
            out.putNextEntry(entry);
            int count;
            byte[] data = new byte[BUFFER];
            
            // A read or write failure is logged and thrown, so the whole compress fails.
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            
        } catch (FileNotFoundException e) {
            Log.e(TAG, "compressFile: FileNotFoundException");
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "compressFile: IOException");
            throw e;
        } catch (IllegalArgumentException e) {
            // ZipEntry rejects names longer than 0xFFFF bytes with IllegalArgumentException; such
            // a file is only logged and skipped, and compression of the rest continues.
            Log.e(TAG, "compressFile: IllegalArgumentException");
        } finally {
            
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e(TAG, "compress IOException");
                }
            }
        }
    }
    
    /**
     * 压缩多个文件为一个zip包
     * @param srcfileList List 源文件列表
     * @param zipFilePath String 目的文件
     * @return 成功true，失败false
     */
    public static boolean zipFiles(ArrayList<File> srcfileList, String zipFilePath) {
        
        if (TextUtils.isEmpty(zipFilePath)) {
            Log.i("ZipCompressor", "zipFiles:zipFilePath is null or empty");
            return false;
        }
        
        // An existing file at the path is reused and truncated when the output stream opens; a
        // missing one is created first, and failing to create it returns false before any write.
        File zipFile = new File(zipFilePath);
        boolean isZipFileCreateSuccess = false;
        if (!zipFile.exists()) {
            try {
                isZipFileCreateSuccess = zipFile.createNewFile();
            } catch (IOException e) {
                isZipFileCreateSuccess = false;
                Log.i("ZipCompressor", "zipFiles:zipFile.createNewFile exception");
            }
            if (!isZipFileCreateSuccess) {
                Log.i("ZipCompressor", "zipFiles:isZipFileCreateSuccess=false");
                return false;
            }
        }
        
        FileInputStream in = null;
        ZipOutputStream out = null;
        byte[] buf = new byte[1024];
        int len;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFilePath));
            // A null list throws NullPointerException here, which is not caught; an empty list
            // yields an archive with no entries and returns true.
            int srcfileListSize = srcfileList.size();
            for (int i = 0; i < srcfileListSize; i++) {
                in = new FileInputStream(srcfileList.get(i));
                // Each entry takes only the bare file name, so folders are flattened, and two
                // sources with the same name make ZipOutputStream throw a duplicate-entry
                // ZipException, which returns false.
                out.putNextEntry(new ZipEntry(srcfileList.get(i).getName()));
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
                in.close();
            }
            
            Log.i("ZipCompressor", "ZipCompressor:zipFiles success");
        } catch (IOException e) {
            Log.i("ZipCompressor", "ZipCompressor:zipFiles exception");
            return false;
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d("zipcompressor", "close failed");
                }
            }
            
            // On success the last source stream was already closed in the loop; this close matters
            // when an exception left the current source open.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d("zipcompressor", "close failed");
                }
            }
        }
        return true;
    }
    
}
