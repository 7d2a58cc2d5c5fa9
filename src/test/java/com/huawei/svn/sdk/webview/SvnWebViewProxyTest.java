/*
 * Tests the local HTTP proxy that a WebView is pointed at through the http and https proxy system
 * properties, and the VPN access rules. Origin is a loopback server that answers each request with
 * its request line and its own port. readHead, readBody and exchange form a minimal HTTP/1.1
 * reader and writer shared by Origin and the tests. Proxy tests send raw requests to the proxy's
 * port and check forwarding, CONNECT tunnels and error answers. They also read the SDK log for the
 * line showing whether the l4vpn path was taken, which depends on whether the app's uid owns the
 * test's sockets. The proxy properties are JVM-global and are cleared after each test.
 */
package com.huawei.svn.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;
import android.webkit.WebView;

import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.sun.security.auth.module.UnixSystem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.natives.Gateway;

/** The local proxy a WebView is pointed at, and the VPN rules it routes by. */
public class SvnWebViewProxyTest extends SdkTestBase {
    /** An origin server on 127.0.0.1: answers each request on a kept-alive connection with its request line and port. */
    public static final class Origin implements AutoCloseable {
        final ServerSocket socket;
        public final List<String> heads = new CopyOnWriteArrayList<>();

        public Origin() throws IOException {
            // Port 0 picks a free port, and backlog 0 means the default. Binding to loopback keeps
            // the server local to the machine.
            socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            // The accept loop runs on a daemon thread and gives each connection its own thread, so
            // a kept-alive connection does not block others. close() makes accept throw, which
            // ends the loop.
            Thread thread = new Thread(() -> {
                try {
                    while (true) {
                        Socket c = socket.accept();
                        new Thread(() -> serve(c)).start();
                    }
                } catch (IOException closed) {
                    // the test is done with it
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        private void serve(Socket c) {
            try (Socket s = c) {
                s.setSoTimeout(5000);
                // Serves request after request on one connection until readHead returns "" because
                // the client closed the stream.
                for (String head = readHead(s.getInputStream()); !head.isEmpty(); head = readHead(s.getInputStream())) {
                    heads.add(head + readBody(s.getInputStream(), head));
                    // The body is the request line without its CRLF, plus " @" and the port, for
                    // example "GET /page HTTP/1.1 @40123". This lets the tests tell which origin
                    // answered. In ISO-8859-1, body.length() equals the byte count.
                    String body = head.substring(0, head.indexOf('\r')) + " @" + port();
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body)
                        .getBytes(StandardCharsets.ISO_8859_1));
                }
            } catch (IOException gone) {
                // the client left
            }
        }

        public int port() {
            return socket.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /** Reads up to the blank line that ends a head; "" at the end of the stream. */
    static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        // Reads one byte at a time, so nothing past the blank line is consumed and the body stays
        // in the stream for readBody. If the stream ends mid-head, the partial head is returned.
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
            head.append((char) c);
        }
        return head.toString();
    }

    /** Reads the Content-Length body that follows the head. */
    static String readBody(InputStream in, String head) throws IOException {
        int at = head.indexOf("Content-Length: ");
        // The 16 skips "Content-Length: ", and the value runs up to the next CR. For example,
        // "Content-Length: 4\r\n" gives 4. Without the header, the length is 0.
        int length = at < 0 ? 0 : Integer.parseInt(head.substring(at + 16, head.indexOf('\r', at)));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            body.write(in.read());
        }
        return body.toString("ISO-8859-1");
    }

    /** Sends one request and reads the answer: head plus a Content-Length body. */
    public static String exchange(Socket s, String request) throws IOException {
        s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
        String head = readHead(s.getInputStream());
        return head + readBody(s.getInputStream(), head);
    }

    public static Socket client(int port) throws IOException {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
        // With a 5 s read timeout, a proxy that never answers fails the test with an exception
        // instead of hanging it.
        s.setSoTimeout(5000);
        return s;
    }

    @After
    public void clearProxyProperties() {
        for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    /** As SDKWebview does it. Returns the proxy's port from the properties the WebView reads. */
    private int pointWebViewAtProxy() {
        assertTrue(startSdk());
        assertTrue(SvnWebViewProxy.getInstance().setWebViewUseSVN(new WebView(app)));
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        // HTTP and HTTPS traffic go to the same local port.
        assertEquals(System.getProperty("http.proxyPort"), System.getProperty("https.proxyPort"));
        return Integer.parseInt(System.getProperty("http.proxyPort"));
    }

    @Test
    public void webViewGoesThroughTheLocalProxyStartedOnce() throws Exception {
        int port = pointWebViewAtProxy();
        assertEquals(SvnProxyServer.getInstance().getPort(), port);
        assertTrue(port > 0);
        // A second WebView reuses the running proxy, so the port stays the same.
        assertTrue(SvnWebViewProxy.getInstance().setWebViewUseSVN(new WebView(app)));
        assertEquals(String.valueOf(port), System.getProperty("http.proxyPort"));
    }

    /** Sets the app's uid. On a device it owns the app's sockets; here the JVM's user owns the test's sockets. */
    private void appUid(long uid) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.uid =
            (int) uid;
    }

    @Test
    public void proxyFetchesTunnelsAndAnswersErrors() throws Exception {
        // The app's uid equals the JVM user's, so the proxy treats the test's sockets as the app's
        // and routes them through the tunnel.
        appUid(new UnixSystem().getUid());
        int port = pointWebViewAtProxy();
        try (Origin a = new Origin(); Origin b = new Origin(); Socket c = client(port)) {
            // An absolute-form URL, as clients send to a proxy. The origin must receive the
            // origin-form request line, without the Proxy-Connection header.
            String answer = exchange(c, "GET http://127.0.0.1:" + a.port() + "/page HTTP/1.1\r\nHost: 127.0.0.1\r\n"
                + "Proxy-Connection: keep-alive\r\n\r\n");
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.endsWith("GET /page HTTP/1.1 @" + a.port()));
            assertFalse(a.heads.get(0).contains("Proxy-Connection"));
            // the same client connection, another port of the same host: the other origin answers
            answer = exchange(c, "GET http://127.0.0.1:" + b.port() + "/next HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
            assertTrue(answer, answer.endsWith("GET /next HTTP/1.1 @" + b.port()));

            try (Socket tunnel = client(port)) {
                answer = exchange(tunnel, "CONNECT 127.0.0.1:" + a.port() + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
                // After the 200 answer the socket is a raw tunnel to origin a, so the next request
                // is sent in origin form.
                assertTrue(answer, answer.startsWith("HTTP/1.1 200 Connection established\r\nProxy-Agent: SvnHttpProxy"));
                assertTrue(exchange(tunnel, "GET /inner HTTP/1.1\r\n\r\n").endsWith("GET /inner HTTP/1.1 @" + a.port()));
            }
        }
        int closed;
        // Binding and then closing a socket yields a port that nothing listens on. The proxy
        // answers a request to it with 404.
        try (ServerSocket gone = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            closed = gone.getLocalPort();
        }
        try (Socket c = client(port)) {
            assertTrue(exchange(c, "GET http://127.0.0.1:" + closed + "/ HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 404 Not Found"));
        }
        // a name the tunnel cannot resolve comes back as 255.255.255.255
        try (Socket c = client(port)) {
            assertTrue(exchange(c, "GET http://no-such-host.invalid/ HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 500 "));
        }
        // The proxy's decision to use the tunnel is visible only in the SDK log, so the test reads
        // the log file.
        String log = new String(Files.readAllBytes(new File(Log.getLogPath(), "sdk.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("connect remote: use l4vpn"));
    }

    @Test
    public void anotherUidsClientGoesDirectAndLateSegmentsStayWithTheirRequest() throws Exception {
        // A uid one higher than the JVM user's, so the test's socket does not belong to the app.
        appUid(new UnixSystem().getUid() + 1);
        int port = pointWebViewAtProxy();
        try (Origin a = new Origin(); Socket c = client(port)) {
            OutputStream out = c.getOutputStream();
            // The request line, the headers and the body go out in three writes with pauses, so
            // the proxy sees separate segments. The origin must still receive them as one request
            // with its body.
            out.write(("POST http://127.0.0.1:" + a.port() + "/late HTTP/1.1\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Thread.sleep(200);
            out.write("Content-Length: 4\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Thread.sleep(200);
            // exchange sends the 4-byte body announced above and then reads the answer.
            String answer = exchange(c, "body");
            assertTrue(answer, answer.endsWith("POST /late HTTP/1.1 @" + a.port()));
            // Each entry in heads is the request head followed by the body that Origin read.
            assertTrue(a.heads.get(0), a.heads.get(0).endsWith("Content-Length: 4\r\n\r\nbody"));
        }
        // the test's socket is another app's: no tunnel for it
        String log = new String(Files.readAllBytes(new File(Log.getLogPath(), "sdk.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("connect remote: not use l4vpn") && !log.contains("connect remote: use l4vpn"));
    }

    @Test
    public void vpnRulesFollowThePolicyAndTheLists() throws Exception {
        assertTrue(startSdk());
        Gateway.setPolicy("useSecureTransfer", "false");
        assertFalse(SvnWebViewProxy.getInstance().isVpnAccess("c.com"));
        // Clearing the singleton makes the next getInstance build a new instance under the changed
        // policy.
        ReflectionHelpers.setStaticField(SvnWebViewProxy.class, "instance", null);
        Gateway.setPolicy("useSecureTransfer", "true");

        SvnWebViewProxy proxy = SvnWebViewProxy.getInstance();
        // Null, blank and about:blank never count as VPN access.
        assertFalse(proxy.isVpnAccess(null) || proxy.isVpnAccess(" ") || proxy.isVpnAccess("about:blank"));
        // Entries are separated by semicolons, and "*.b.com" covers subdomains. The check below
        // shows that matching ignores case.
        assertTrue(proxy.setExceptionAddressList(true, "a.com;*.b.com"));
        assertFalse(proxy.isVpnAccess("A.com") || proxy.isVpnAccess("x.b.com"));
        assertTrue(proxy.isVpnAccess("c.com"));

        // the gateway pushes its lists with the login; then they decide, and a white list turns the default off
        Gateway.setPolicy("vpnBlackList", "*.out.com");
        Gateway.setPolicy("vpnWhiteList", "in.com");
        // The login runs on a worker thread and must return 0 within 5 seconds. Otherwise get
        // throws and the test fails.
        FutureTask<Integer> login = new FutureTask<>(() -> LoginAgent.getInstance()
            .loginSync(app, silentLoginParam("gw.corp.example", "alice", "alice-pass")));
        new Thread(login).start();
        assertEquals(0, (int) login.get(5, TimeUnit.SECONDS));
        assertTrue(proxy.isVpnAccess("in.com"));
        assertFalse(proxy.isVpnAccess("x.out.com") || proxy.isVpnAccess("c.com"));
    }

    /** A receiver as Chromium's proxy listener registers it: it holds a ProxyChangeListener. */
    static final class ProxyChangeListener {
    }

    static final class ListenerReceiver extends BroadcastReceiver {
        ProxyChangeListener listener;
        Intent received;
        /**
         * When set, onReceive throws after recording the intent, which exercises
         * setProxyForChrome's failure path.
         */
        boolean fails;

        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent;
            if (fails) {
                throw new IllegalStateException("listener failed");
            }
        }
    }

    @Test
    public void chromeProxySetsThePropertiesAndTellsTheListener() {
        ListenerReceiver receiver = new ListenerReceiver();
        // The receiver is placed straight into the LoadedApk's receiver map for the app instead of
        // going through registerReceiver. setProxyForChrome reaches it through this map.
        Object loadedApk = ReflectionHelpers.getField(app, "mLoadedApk");
        Map<Context, Map<BroadcastReceiver, Object>> receivers = ReflectionHelpers.getField(loadedApk, "mReceivers");
        ArrayMap<BroadcastReceiver, Object> registered = new ArrayMap<>();
        // Only the receiver key is needed, so the value is left null.
        registered.put(receiver, null);
        receivers.put(app, registered);

        // Returns true after setting the https properties and delivering a PROXY_CHANGE intent to
        // the planted receiver.
        assertTrue(SvnWebViewProxy.setProxyForChrome(app, "127.0.0.1", "8123"));
        assertEquals("8123", System.getProperty("https.proxyPort"));
        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
        assertEquals("android.intent.action.PROXY_CHANGE", receiver.received.getAction());
        // a listener that fails is a failure, not success
        receiver.fails = true;
        assertFalse(SvnWebViewProxy.setProxyForChrome(app, "127.0.0.1", "8123"));
    }
}
