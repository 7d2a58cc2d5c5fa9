/*
 * Stand-in for DownloadTask's native download (libanyofficesdk): a plain HTTP GET of the url with
 * the given user agent and cookie line into the given file. The tunnel is not rebuilt, so vpnFlag
 * changes nothing. As the real layer does, it reports progress through the task's
 * onProgressChange and stops when that answers cancel. Returns 0 when done, 1 when cancelled, -1
 * when the server asks for a log-in (the task then retries with its own client), -2 on failure.
 * It extends the AsyncTask shadow, as Robolectric wants for a shadowed AsyncTask.
 */
package stubs.natives;

import com.huawei.anyoffice.sdk.download.DownloadTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(DownloadTask.class)
public class ShadowDownloadTask extends ShadowPausedAsyncTask<Void, Integer, Integer> {
    @RealObject
    private DownloadTask task;

    @Implementation
    protected int nativeStartDownload(String url, String userAgent, String cookie, String filePath, int vpnFlag) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", userAgent);
            if (null != cookie && cookie.startsWith("Cookie:")) {
                connection.setRequestProperty("Cookie", cookie.substring(7).trim());
            }
            int status = connection.getResponseCode();
            if (HttpURLConnection.HTTP_UNAUTHORIZED == status) {
                return -1;
            }
            if (HttpURLConnection.HTTP_OK != status) {
                return -2;
            }
            long done = 0;
            byte[] buffer = new byte[4096];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (0 != task.onProgressChange(done)) {
                        return 1;
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            return -2;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }
}
