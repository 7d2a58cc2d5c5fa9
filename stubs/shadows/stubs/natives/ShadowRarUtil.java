/*
 * Stand-in for RarUtil's natives, the native layer's rar reader: lists and extracts rar archives
 * (RAR 1.5-4 and 5, with passwords) through junrar. A list comes in pages of 100 from the offset
 * given as auxFlags; names use '/' and folders end with '/'. null or 0 means a failure or a wrong
 * password, as the callers expect.
 */
package stubs.natives;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.huawei.anyoffice.sdk.doc.util.CompressObject;
import com.huawei.anyoffice.sdk.doc.util.RarUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Implements(RarUtil.class)
public class ShadowRarUtil {
    static final int PAGE = 100;

    private static Archive openRar(String path, String passwd) throws Exception {
        return new Archive(new File(path), null == passwd || passwd.isEmpty() ? null : passwd);
    }

    /** The archive's entry name in the SDK's form: '/' separated, a folder ending with '/'. */
    private static String sdkName(FileHeader header) {
        String name = header.getFileName().replace('\\', '/');
        return header.isDirectory() && !name.endsWith("/") ? name + "/" : name;
    }

    private static FileHeader entry(Archive archive, String filePath) {
        for (FileHeader header : archive.getFileHeaders()) {
            if (sdkName(header).equals(filePath) || sdkName(header).equals("/" + filePath)) {
                return header;
            }
        }
        return null;
    }

    /** The page of entries that starts at offset. */
    static <T> ArrayList<T> page(List<T> all, int offset) {
        int from = Math.max(0, Math.min(offset, all.size()));
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    @Implementation
    public ArrayList<CompressObject> nativeGetFileList(String path, String passwd, int auxFlags) {
        try (Archive archive = openRar(path, passwd)) {
            // a wrong password reads the encrypted headers as broken ones (or throws)
            if (archive.isEncrypted() && null == archive.getPassword() || archive.hasBrokenHeaders()) {
                return null;
            }
            List<CompressObject> all = new ArrayList<CompressObject>();
            for (FileHeader header : archive.getFileHeaders()) {
                CompressObject object = new CompressObject();
                object.setFileName(sdkName(header));
                object.setEncrypt(header.isEncrypted());
                object.setIndex(all.size());
                all.add(object);
            }
            return page(all, auxFlags);
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    public byte[] nativeExtract(String rootPath, String passwd, String filePath) {
        try (Archive archive = openRar(rootPath, passwd)) {
            FileHeader header = entry(archive, filePath);
            if (null == header || header.isDirectory()) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            archive.extractFile(header, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    public int nativeGetSize(String rootPath, String passwd, String filePath) {
        try (Archive archive = openRar(rootPath, passwd)) {
            FileHeader header = entry(archive, filePath);
            return null == header ? 0 : (int) Math.min(Integer.MAX_VALUE, header.getFullUnpackSize());
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    public boolean nativeIsFileListNeedPassword(String path) {
        try (Archive archive = openRar(path, null)) {
            return archive.isEncrypted();
        } catch (Exception e) {
            return false;
        }
    }
}
