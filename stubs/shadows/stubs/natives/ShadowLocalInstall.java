/*
 * Stand-in for LocalInstall's native download of an update: fetches the package's download named
 * in the gateway stand-in's update table (a file in stubs/resources/stubs/) on a worker thread,
 * writes it where LocalInstall looks for the APK and reports the progress through
 * LocalInstall.updateInstallProgress (0..99, then 100; -1 when the download fails). As over the
 * network, nothing is reported before nativeInstallApp has returned: the download starts from the main looper.
 */
package stubs.natives;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.huawei.anyoffice.sdk.app.LocalInstall;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(LocalInstall.class)
public class ShadowLocalInstall {
    private static final int STEPS = 10;

    /** Starts the download of the package's update; false when the table has none. */
    @Implementation
    protected boolean nativeInstallApp(String packageName) {
        final String download = Gateway.update(packageName + ".download");
        if (null == download) {
            return false;
        }
        final File target = new File(Environment.getExternalStorageDirectory(), "sandbox/"
                + RuntimeEnvironment.getApplication().getPackageName() + "/updateAPK/" + packageName);
        new Handler(Looper.getMainLooper()).post(
                () -> new Thread(() -> fetch(download, target), "update-download").start());
        return true;
    }

    private static void fetch(String download, File target) {
        try (InputStream in = Gateway.class.getResourceAsStream("/stubs" + download)) {
            if (null == in) {
                throw new IOException("no download at " + download);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
                buffer.write(chunk, 0, n);
            }
            byte[] data = buffer.toByteArray();
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                int step = Math.max(1, data.length / STEPS);
                for (int done = 0; done < data.length; done += step) {
                    LocalInstall.updateInstallProgress((int) (100L * done / data.length));
                    out.write(data, done, Math.min(step, data.length - done));
                    Thread.sleep(10); // the transfer takes its time, as over the network
                }
            }
            LocalInstall.updateInstallProgress(100);
        } catch (IOException | InterruptedException e) {
            LocalInstall.updateInstallProgress(-1);
        }
    }
}
