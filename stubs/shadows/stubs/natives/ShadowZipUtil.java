/*
 * Stand-in for ZipUtil's natives, the native layer's zip reader: lists and extracts zip files
 * (with passwords, ZipCrypto or AES) through zip4j. A list comes in pages of 100 from the offset
 * given as auxFlags, each entry with its index in the archive; extract and size take that index
 * as auxFlags (or the entry's name). null or 0 means a failure or a wrong password.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.doc.util.CompressObject;
import com.huawei.anyoffice.sdk.doc.util.ZipUtil;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(ZipUtil.class)
public class ShadowZipUtil {

    private static FileHeader entry(ZipFile zip, String filePath, int index) throws Exception {
        List<FileHeader> headers = zip.getFileHeaders();
        FileHeader byName = null == filePath ? null : zip.getFileHeader(filePath);
        if (null != byName) {
            return byName;
        }
        return index >= 0 && index < headers.size() ? headers.get(index) : null;
    }

    @Implementation
    public ArrayList<CompressObject> nativeGetFileList(String path, int auxFlags) {
        try (ZipFile zip = new ZipFile(path)) {
            if (!zip.isValidZipFile()) {
                return null;
            }
            List<CompressObject> all = new ArrayList<CompressObject>();
            for (FileHeader header : zip.getFileHeaders()) {
                CompressObject object = new CompressObject();
                object.setFileName(header.getFileName());
                object.setEncrypt(header.isEncrypted());
                object.setIndex(all.size());
                all.add(object);
            }
            return ShadowRarUtil.page(all, auxFlags);
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    public byte[] nativeExtract(String rootPath, String passwd, String filePath, int auxFlags) {
        try (ZipFile zip = new ZipFile(rootPath, null == passwd ? null : passwd.toCharArray())) {
            FileHeader header = entry(zip, filePath, auxFlags);
            if (null == header || header.isDirectory()) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipInputStream in = zip.getInputStream(header)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    public int nativeGetSize(String rootPath, String passwd, String filePath, int auxFlags) {
        try (ZipFile zip = new ZipFile(rootPath)) {
            FileHeader header = entry(zip, filePath, auxFlags);
            return null == header ? 0 : (int) Math.min(Integer.MAX_VALUE, header.getUncompressedSize());
        } catch (Exception e) {
            return 0;
        }
    }
}
