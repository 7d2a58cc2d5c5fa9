/*
 * Serves media to a player over loopback HTTP, one request per connection. getInstance creates the
 * single server. Its constructor binds a free port and starts a daemon accept loop in run, which
 * hands each connection to serve on its own thread. serve parses the request line and the Range
 * header, then either streams a local file (sendFile) or relays an origin server's raw response
 * (fetchUrl). Every response ends the connection: headers say "Connection: close" and the client
 * socket is closed in serve's finally block.
 */
package com.huawei.anyoffice.sdk.media;

import android.webkit.MimeTypeMap;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.socket.SvnSocket;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

/**
 * Local HTTP server on 127.0.0.1 that hands media to the player. The request path is the media's
 * path or url, URL-encoded once. A local file is streamed from disk; an http(s) url is fetched
 * through the tunnel (SvnSocket). Both honour the player's Range header. The server starts with
 * the first getInstance().
 */
public final class SvnMediaProxy implements Runnable {
    private static final String TAG = "SvnMediaProxy";
    private static final int CONNECT_TIMEOUT = 60000;
    /**
     * Created lazily under getInstance's class lock, so only one server and port exist per
     * process.
     */
    private static SvnMediaProxy instance;
    private ServerSocket listenSocket;

    private SvnMediaProxy() {
        try {
            listenSocket = new ServerSocket(0, 0, InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1}));
            Thread thread = new Thread(this, TAG);
            // A daemon thread, so the blocking accept loop does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            Log.e(TAG, "start failed: " + e.getMessage());
        }
    }

    public static synchronized SvnMediaProxy getInstance() {
        if (null == instance) {
            instance = new SvnMediaProxy();
        }
        return instance;
    }

    /** The local port, or 0 when the server could not start. */
    public int getPort() {
        return null == listenSocket ? 0 : listenSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Blocks until a player connects. An IOException here ends the loop for good, and
                // later requests are no longer accepted.
                final Socket client = listenSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }).start();
            } catch (IOException e) {
                Log.e(TAG, "accept: " + e.getMessage());
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            // A request line such as "GET /%2Fsdcard%2Fa.mp4 HTTP/1.1" splits into method, path
            // and version. Only index 1 is used.
            String[] request = readLine(in).split(" ");
            String range = null;
            // Headers end at the first empty line. readLine also returns "" at the end of the
            // stream, so a client that closes early ends the loop too.
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    // Drops the 6-character "range:" prefix, so "Range: bytes=0-" leaves
                    // "bytes=0-".
                    range = line.substring(6).trim();
                }
            }
            if (request.length < 2 || !request[1].startsWith("/")) {
                sendHeader(out, "400 Bad Request", null, 0, null);
            } else {
                // Strips the leading "/" and decodes once, so "/%2Fsdcard%2Fa.mp4" becomes
                // "/sdcard/a.mp4". A bad escape throws IllegalArgumentException, which is caught
                // below.
                String media = URLDecoder.decode(request[1].substring(1), "UTF-8");
                if (media.startsWith("http://") || media.startsWith("https://")) {
                    fetchUrl(new URL(media), range, out);
                } else {
                    sendFile(new File(media), range, out);
                }
            }
            out.flush();
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "serve: " + e.getMessage());
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e.getMessage());
            }
        }
    }

    /** Reads one header line without its line end; "" at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Reads one byte at a time so no bytes after the header block are consumed. Each byte
        // becomes one char, and CR is dropped.
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void sendHeader(OutputStream out, String status, String type, long length, String contentRange)
        throws IOException {
        StringBuilder header = new StringBuilder("HTTP/1.1 " + status + "\r\n");
        if (null != type) {
            header.append("Content-Type: ").append(type).append("\r\n");
        }
        if (null != contentRange) {
            header.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        // Content-Length is always sent, 0 for error replies, so the player knows where the body
        // ends.
        header.append("Accept-Ranges: bytes\r\nContent-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
        out.write(header.toString().getBytes("ISO-8859-1"));
    }

    /** Streams a local file: all of it, or the part a "bytes=first-[last]" or "bytes=-suffix" range names. */
    private static void sendFile(File file, String range, OutputStream out) throws IOException {
        if (!file.isFile()) {
            sendHeader(out, "404 Not Found", null, 0, null);
            return;
        }
        long size = file.length();
        long first = 0;
        // last is inclusive. For an empty file it is -1, so any explicit range gives first > last.
        long last = size - 1;
        if (null != range && range.startsWith("bytes=")) {
            // The limit -1 keeps a trailing empty part, so "bytes=100-" splits into ["100", ""].
            String[] bounds = range.substring(6).split("-", -1);
            if (bounds[0].trim().isEmpty()) {
                // Suffix range: with size 1000, "bytes=-200" gives first 800 and last 999. A
                // suffix larger than the file starts at 0.
                first = Math.max(0, size - Long.parseLong(bounds[1].trim()));
            } else {
                first = Long.parseLong(bounds[0].trim());
                if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                    // An end past the file is clamped. "bytes=0-5000" on 1000 bytes gives last
                    // 999.
                    last = Math.min(last, Long.parseLong(bounds[1].trim()));
                }
            }
            if (first > last) {
                sendHeader(out, "416 Range Not Satisfiable", null, 0, "bytes */" + size);
                return;
            }
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.US));
        if (null == range) {
            sendHeader(out, "200 OK", null == type ? "application/octet-stream" : type, size, null);
        } else {
            // With size 1000 and "bytes=100-199", Content-Length is 100 and Content-Range is
            // "bytes 100-199/1000".
            sendHeader(out, "206 Partial Content", null == type ? "application/octet-stream" : type,
                last - first + 1, "bytes " + first + "-" + last + "/" + size);
        }
        RandomAccessFile data = new RandomAccessFile(file, "r");
        try {
            data.seek(first);
            byte[] buffer = new byte[8192];
            long left = last - first + 1;
            int read;
            // Each read is capped at the bytes still owed, so no more than the header promised is
            // sent. The loop stops early if the file ends first.
            while (left > 0 && (read = data.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, read);
                left -= read;
            }
        } finally {
            data.close();
        }
    }

    /** Fetches an http(s) url through the tunnel and hands the origin's answer on as it comes. */
    private static void fetchUrl(URL url, String range, OutputStream out) throws IOException {
        // URL.getDefaultPort gives 80 for http and 443 for https.
        int port = -1 == url.getPort() ? url.getDefaultPort() : url.getPort();
        Socket remote = new SvnSocket();
        try {
            // The host is resolved through SvnSocket rather than the device's resolver before
            // connecting through the tunnel socket.
            remote.connect(new InetSocketAddress(SvnSocket.getHostbyName(url.getHost()), port), CONNECT_TIMEOUT);
        } catch (IOException e) {
            Log.e(TAG, "connect " + url.getHost() + ": " + e.getMessage());
            remote.close();
            // A failed connect is reported to the player as 404, with no body.
            sendHeader(out, "404 Not Found", null, 0, null);
            return;
        }
        if ("https".equals(url.getProtocol())) {
            // TLS is layered over the already connected tunnel socket. With autoClose true,
            // closing the TLS socket also closes the tunnel socket.
            remote = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(remote, url.getHost(), port, true);
        }
        try {
            // getFile gives path plus query; an empty one is sent as "/". The Host header carries
            // a port only when the url named one. The player's Range is passed on so the origin
            // can answer 206 itself.
            String request = "GET " + (url.getFile().isEmpty() ? "/" : url.getFile()) + " HTTP/1.1\r\nHost: "
                + url.getHost() + (-1 == url.getPort() ? "" : ":" + port) + "\r\n"
                + (null == range ? "" : "Range: " + range + "\r\n") + "Connection: close\r\n\r\n";
            remote.getOutputStream().write(request.getBytes("ISO-8859-1"));
            InputStream in = remote.getInputStream();
            byte[] buffer = new byte[8192];
            // The origin's status line, headers and body are copied unparsed until it closes the
            // stream, which "Connection: close" asks it to do.
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        } finally {
            remote.close();
        }
    }
}
