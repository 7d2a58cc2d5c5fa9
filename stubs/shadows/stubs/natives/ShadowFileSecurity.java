/*
 * Stand-in for FileSecurity's natives, the native layer's sandboxed file system: here plain files
 * at the paths given, one open file per FileSecurity.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.sandbox.FileSecurity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

@Implements(FileSecurity.class)
public class ShadowFileSecurity {
    private RandomAccessFile openFile;

    @Implementation
    protected boolean isExist(String path) {
        return null != path && new File(path).exists();
    }

    @Implementation
    protected int fsGetFileLength(String path) {
        File file = new File(path);
        return file.isFile() ? (int) file.length() : -1;
    }

    @Implementation
    protected boolean fsOpenFile(String path, String mode) {
        closeOpenFile();
        try {
            if ("w".equals(mode)) {
                openFile = new RandomAccessFile(path, "rw");
                openFile.setLength(0);
            } else {
                openFile = new RandomAccessFile(path, "r");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected boolean fsReadFile(byte[] buffer) {
        try {
            openFile.readFully(buffer);
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }

    @Implementation
    protected boolean fsWriteFile(byte[] data) {
        try {
            openFile.write(data);
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }

    @Implementation
    protected boolean fsCloseFile() {
        return closeOpenFile();
    }

    private boolean closeOpenFile() {
        if (null == openFile) {
            return false;
        }
        try {
            openFile.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            openFile = null;
        }
    }

    @Implementation
    protected boolean fsRemove(String path) {
        return new File(path).delete();
    }

    @Implementation
    protected boolean fsCreateDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
