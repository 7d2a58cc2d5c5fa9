/*
 * Tests DownloadManager and FileOpenView by downloading from a local HttpServer on a free port.
 * jcifs builds the NTLM challenge and checks the client's reply. answer() logs each request it
 * serves, as "METHOD path User-Agent" plus " user=NAME" after NTLM, and the tests compare that
 * log. fetch() starts a download and waits for the listener to report finished or failed; target()
 * gives where the file should land. The gate latch holds a response after its first 4096 bytes so
 * a test can cancel mid-transfer, and stop() releases it before shutting the server.
 */
package com.huawei.anyoffice.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.doc.ui.SDKDocViewer;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.sandbox.EncryptTool;
import com.huawei.anyoffice.sdk.ui.SDKStrings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Downloads from a web page as a host app starts them, against an HTTP server on 127.0.0.1. */
public class DownloadTest extends SdkTestBase {
    /**
     * 9000 bytes, more than the 4096 sent before the gate, so a held body still has 4904 bytes to
     * send; it shows as 9000 / 1024 = 8.79KB.
     */
    private static final byte[] BODY = new byte[9000];
    private static final SDKStrings STR = SDKStrings.getInstance();
    private HttpServer server;
    /**
     * Written by server threads and read by the test thread.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** Holds back all but the first 4 KB of a "slow" body until counted down. */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    /** Records the listener's calls: "pre", "progress <bytes>", "finished", "failed". */
    static final class Events implements DownloadTaskListener {
        /**
         * Listener calls can come from worker threads, so the list has to be thread-safe.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        public void onPreStart(DownloadTask task) { seen.add("pre"); }

        public void onProgressChanged(long size) { seen.add("progress " + size); }

        public void onDownloadFinished(DownloadTask task) { seen.add("finished"); }

        public void onDownlodFailed(DownloadTask task) { seen.add("failed"); }
    }

    @Before
    public void serve() throws IOException {
        for (int i = 0; i < BODY.length; i++) {
            // Repeating letters, so bytes written at a wrong offset change the file and fail
            // assertArrayEquals.
            BODY[i] = (byte) ('a' + i % 26);
        }
        // Port 0 takes any free port; url() reads back the chosen one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        assertTrue(startSdk());
    }

    @After
    public void stop() {
        // Frees any handler still held by the gate, so stop doesn't leave it blocked.
        gate.countDown();
        server.stop(0);
    }

    private static Type2Message challenge() {
        // Fixed flags and fixed challenge bytes, so answer() can rebuild the same challenge later
        // to check the client's reply.
        Type2Message challenge = new Type2Message(0x201, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, "CORP");
        challenge.setTargetInformation(new byte[4]);
        return challenge;
    }

    /**
     * /fail answers 500; /ntlm/ asks for an NTLM log-in first; /slow/ holds back the rest of the body;
     * /moved/PORT/rest redirects to /rest on that port.
     */
    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/moved/")) {
            ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + path.substring(7));
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String line = ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("User-Agent");
        if (path.startsWith("/ntlm/")) {
            // substring(5) drops the "NTLM " prefix; byte 8 of an NTLM message is its type, and 1
            // is the negotiate message.
            byte[] msg = null == auth ? null : Base64.decode(auth.substring(5));
            if (null == msg || 1 == msg[8]) {
                Type2Message challenge = challenge();
                // With no header, a bare "NTLM" offers the scheme; a negotiate message gets the
                // Type 2 challenge.
                ex.getResponseHeaders().add("WWW-Authenticate", null == msg ? "NTLM"
                    : "NTLM " + Base64.encode(challenge.toByteArray()));
                ex.sendResponseHeaders(401, -1);
                ex.close();
                return;
            }
            Type3Message reply = new Type3Message(msg);
            byte[] lm = reply.getLMResponse();
            // the server checks the LMv2 answer against the password of the account
            if (!Arrays.equals(lm, Type3Message.getLMv2Response(challenge(), reply.getDomain(), reply.getUser(),
                    "alice-pass", Arrays.copyOfRange(lm, 16, 24)))) {
                ex.sendResponseHeaders(403, -1);
                ex.close();
                return;
            }
            // Shows which account logged in; the 401 and 403 replies are never logged.
            line += " user=" + reply.getUser();
        }
        requests.add(line);
        if (path.equals("/fail")) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        // The length is sent up front; the first 4096 bytes are flushed, so the client can report
        // "progress 4096" while the rest is held.
        ex.sendResponseHeaders(200, BODY.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(BODY, 0, 4096);
            out.flush();
            if (path.contains("/slow/")) {
                // Waits at most 5 s; on timeout the rest of the body is still written.
                gate.await(5, TimeUnit.SECONDS);
            }
            out.write(BODY, 4096, BODY.length - 4096);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static File target(String url, String name) {
        // Each url gets its own folder, named by the MD5 digest of the whole url, so equal file
        // names from different urls don't collide.
        return new File(DownloadManager.getInstance().getDownloadPath() + "/" + EncryptTool.digestMD5(url), name);
    }

    private void login() throws Exception {
        // loginSync blocks, so it runs on its own thread; the test gives it 5 s and expects 0.
        FutureTask<Integer> login = new FutureTask<>(() -> LoginAgent.getInstance()
            .loginSync(app, silentLoginParam("gw.corp.example", "alice", "alice-pass")));
        new Thread(login).start();
        assertEquals(0, (int) login.get(5, TimeUnit.SECONDS));
    }

    private Events fetch(String url, String disposition, String mime) throws InterruptedException {
        Events events = new Events();
        // "UA/1" must appear in the request log; the expected length is the full body.
        DownloadManager.getInstance().startDownload(app, url, "UA/1", disposition, mime, BODY.length, events);
        waitFor(() -> events.seen.contains("finished") || events.seen.contains("failed"));
        return events;
    }

    /** The first view of the type under v with the text (any when null), shown on screen when asked. */
    private static <T extends View> T find(View v, Class<T> type, String text, boolean onScreen) {
        // Depth-first search. A text check casts to TextView, so pass a text only for TextView
        // types; isShown also needs every ancestor visible.
        if (type.isInstance(v) && (!onScreen || v.isShown())
                && (null == text || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text, onScreen);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    private static TextView shown(View root, String text) {
        return find(root, TextView.class, text, true);
    }

    @Test
    public void downloadsIntoTheCacheFolderThenFindsItThere() throws Exception {
        String url = url("/files/get?id=7");
        // The name "get.txt" comes from the last path segment and the text/plain type; the query
        // is left out.
        Events events = fetch(url, null, "text/plain");
        assertEquals("pre", events.seen.get(0));
        assertTrue(events.seen.contains("progress " + BODY.length));
        assertEquals("finished", events.seen.get(events.seen.size() - 1));
        assertArrayEquals(BODY, Files.readAllBytes(target(url, "get.txt").toPath()));
        assertEquals("[GET /files/get UA/1]", requests.toString());

        // the same url again: the cached file, at once and without asking the server
        Events again = new Events();
        // The same url again: the file is already cached, so only "finished" is reported, at once,
        // and the server gets no second request.
        DownloadManager.getInstance().startDownload(app, url, "UA/1", null, "text/plain", BODY.length, again);
        assertEquals("[finished]", again.seen.toString());
        assertEquals(1, requests.size());

        // a name from Content-Disposition
        String other = url("/files/x");
        // A Content-Disposition filename sets the saved name instead of the url.
        assertTrue(fetch(other, "attachment; filename=\"plan.doc\"", "text/plain").seen.contains("finished"));
        assertTrue(target(other, "plan.doc").isFile());
    }

    @Test
    public void httpsAndServerErrorsFail() throws Exception {
        // https is refused before any connection; the toast text ends in two spaces, and the toast
        // view is searched off screen.
        assertEquals("[pre, failed]", fetch("https://127.0.0.1/a.txt", null, "text/plain").seen.toString());
        assertNotNull(find(ShadowToast.getLatestToast().getView(), TextView.class,
            STR.anyoffice_not_support_https_download() + "  ", false));
        String url = url("/fail");
        assertEquals("[pre, failed]", fetch(url, null, "text/plain").seen.toString());
        // A 500 leaves no file behind.
        assertFalse(target(url, "fail.txt").exists());
    }

    @Test
    public void fallsBackToTheNtlmClientWithTheSessionUser() throws Exception {
        login();
        String url = url("/ntlm/plan.doc");
        // The 401 replies are not logged, so one logged request with the session user shows that
        // the NTLM exchange succeeded.
        List<String> seen = fetch(url, null, "application/msword").seen;
        assertEquals("finished", seen.get(seen.size() - 1));
        assertEquals("[GET /ntlm/plan.doc UA/1 user=alice]", requests.toString());
        assertArrayEquals(BODY, Files.readAllBytes(target(url, "plan.doc").toPath()));
    }

    @Test
    public void ntlmLogInGoesOnlyToTheDownloadsServer() throws Exception {
        login();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", this::answer);
        other.start();
        try {
            String url = url("/moved/" + other.getAddress().getPort() + "/ntlm/plan.doc");
            // The redirect leads to another server, so the log-in is not sent there and the
            // download fails; neither server logs a request.
            assertEquals("[pre, failed]", fetch(url, null, "application/msword").seen.toString());
            assertEquals("[]", requests.toString());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void cancelStopsThenRestartAndClearCache() throws Exception {
        login();
        // Run once plain and once behind NTLM, each with a fresh closed gate.
        for (String path : new String[] {"/slow/big.txt", "/ntlm/slow/big.txt"}) {
            gate = new CountDownLatch(1);
            String url = url(path);
            Events events = new Events();
            DownloadTask task = DownloadManager.getInstance().startDownload(app, url, "UA/1", null, null, 0, events);
            waitFor(() -> events.seen.contains("progress 4096"));
            // Cancelled after the first 4096 bytes; the gate opens afterwards so the server thread
            // can finish.
            task.cancel();
            gate.countDown();
            waitFor(() -> events.seen.contains("failed"));
            // A cancelled download leaves no partial file.
            assertFalse(path, target(url, "big.txt").exists());

            // Restarting the same task reports to the same listener, so "finished" lands in the
            // same events list.
            DownloadManager.getInstance().reStartDownload(task);
            waitFor(() -> events.seen.contains("finished"));
            assertTrue(path, target(url, "big.txt").isFile());
        }
        DownloadManager.getInstance().clearCache();
        File folder = new File(DownloadManager.getInstance().getDownloadPath());
        // The cache folder is removed in the background, so the test waits for it to disappear.
        waitFor(() -> !folder.exists());
    }

    @Test
    public void progressBarShowsNameSizeThenOpensTheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        String url = url("/files/page.html");
        // FileOpenView shows the name and a Cancel button right away, then an Open button once the
        // file is done.
        DownloadTask task = DownloadManager.getInstance().startDownload(activity, url, "UA/1", null, "text/html",
            BODY.length, new FileOpenView());
        assertNotNull(shown(decor, "page.html"));
        assertNotNull(shown(decor, STR.get_anyoffie_dialog_nomal_cancel()));
        waitFor(() -> null != shown(decor, STR.get_download_open()));
        // 9000 bytes / 1024 = 8.789, shown as 8.79KB of 8.79KB.
        assertNotNull(shown(decor, "8.79KB/8.79KB"));
        // Open removes the bar and then starts the SDK viewer on the file.
        shown(decor, STR.get_download_open()).performClick();
        assertNull(shown(decor, "page.html"));
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return null != next && SDKDocViewer.class.getName().equals(next.getComponent().getClassName());
        });

        // unknown length: the moving strip instead of the bar; Cancel removes the bar
        gate = new CountDownLatch(1);
        task = DownloadManager.getInstance().startDownload(activity, url("/slow/s.txt"), "UA/1", null, null, 0,
            new FileOpenView());
        // With a length of 0 no ProgressBar is on screen.
        assertNull(find(decor, ProgressBar.class, null, true));
        shown(decor, STR.get_anyoffie_dialog_nomal_cancel()).performClick();
        assertNull(shown(decor, "s.txt"));
        // Cancel has removed the bar; opening the gate lets the held response end and the task
        // reach FINISHED.
        gate.countDown();
        DownloadTask cancelled = task;
        waitFor(() -> cancelled.getStatus() == AsyncTask.Status.FINISHED);

        // a failure shows its text
        DownloadManager.getInstance().startDownload(activity, url("/fail"), "UA/1", null, null, 10, new FileOpenView());
        waitFor(() -> null != shown(decor, STR.get_download_failed()));
        shown(decor, STR.get_anyoffie_dialog_nomal_cancel()).performClick();
        assertNull(shown(decor, STR.get_download_failed()));
    }

    @Test
    public void fileNamesDecodeUtf8AndGbk() {
        // The name comes from the percent-decoded last path segment or the Content-Disposition
        // filename, quoted or not; the bytes may be UTF-8 or GBK, and the query is dropped.
        assertEquals("报告.doc", DownloadUtil.getFileName("http://h/a/%E6%8A%A5%E5%91%8A.doc?x=1", null));
        assertEquals("报告.xls", DownloadUtil.getFileName("http://h/x", "attachment; filename=\"%B1%A8%B8%E6.xls\""));
        assertEquals("中文.txt", DownloadUtil.getFileName("http://h/%D6%D0%CE%C4.txt", ""));
        assertEquals("退.txt", DownloadUtil.getFileName("http://h/%E9%80%80.txt", null));
        assertEquals("café.txt", DownloadUtil.getFileName("http://h/caf%C3%A9.txt", null));
        assertEquals("a.doc", DownloadUtil.getFileName("http://h/x", "attachment; filename=a.doc; size=1"));
        // The suffix is what follows the last dot; null gives an empty string.
        assertEquals("docx", DownloadUtil.getSuffix("a.b.docx"));
        assertEquals("", DownloadUtil.getSuffix(null));
    }
}
