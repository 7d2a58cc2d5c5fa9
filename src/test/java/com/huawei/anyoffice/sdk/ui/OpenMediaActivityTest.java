package com.huawei.anyoffice.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.huawei.anyoffice.sdk.SdkTestBase;
import com.huawei.anyoffice.sdk.media.SvnMediaProxy;
import com.huawei.svn.sdk.webview.SvnWebViewProxyTest.Origin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.URL;
import java.net.Socket;
import java.nio.file.Files;

import static com.huawei.svn.sdk.webview.SvnWebViewProxyTest.client;
import static com.huawei.svn.sdk.webview.SvnWebViewProxyTest.exchange;

/** Media playback through the local media proxy. */
public class OpenMediaActivityTest extends SdkTestBase {
    /**
     * The search is depth-first with the view itself checked first, and it returns the first view
     * of the requested type. The loop condition stops at views that are not groups.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    private ActivityController<OpenMediaActivity> play(String filePath, String fileType) {
        Intent intent = new Intent(app, OpenMediaActivity.class).putExtra("filePath", filePath).putExtra("fileType", fileType);
        // setup() runs the screen up to resumed, and the idle afterwards runs the work it posted
        // while starting.
        ActivityController<OpenMediaActivity> screen = Robolectric.buildActivity(OpenMediaActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The player's request for part of the media at the url the screen gave it. */
    private static String fetch(String url, String range) throws Exception {
        // A raw GET is sent to the URL's port with the URL's path and the given Range header. The
        // reply is returned as text.
        try (Socket c = client(new URL(url).getPort())) {
            return exchange(c, "GET " + new URL(url).getFile() + " HTTP/1.1\r\nHost: 127.0.0.1\r\nRange: " + range + "\r\n\r\n");
        }
    }

    @Test
    public void videoFilePlaysThroughTheProxyAndKeepsItsPlaceAcrossPause() throws Exception {
        assertTrue(startSdk());
        // The file name contains a space, so the proxy has to serve a path that includes one.
        File clip = new File(app.getFilesDir(), "clip one.mp4");
        // The file holds ten bytes. "bytes=4-" therefore covers bytes 4 to 9, giving
        // "Content-Range: bytes 4-9/10" and the body "456789".
        Files.write(clip.toPath(), "0123456789".getBytes("US-ASCII"));
        ActivityController<OpenMediaActivity> screen = play("file://" + clip.getPath(), ".mp4");
        VideoView video = find(screen.get().getWindow().getDecorView(), VideoView.class);
        ShadowVideoView player = shadowOf(video);
        String url = player.getVideoPath();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + SvnMediaProxy.getInstance().getPort() + "/"));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        String answer = fetch(url, "bytes=4-");
        assertTrue(answer, answer.startsWith("HTTP/1.1 206 Partial Content"));
        assertTrue(answer, answer.contains("Content-Range: bytes 4-9/10") && answer.endsWith("\r\n\r\n456789"));
        // Byte 10 is past the last index, 9, so the proxy answers 416.
        assertTrue(fetch(url, "bytes=10-").startsWith("HTTP/1.1 416"));

        video.seekTo(1234);
        screen.pause();
        assertEquals(ShadowVideoView.SUSPEND, player.getCurrentVideoState());
        // The position changes while the player is suspended, but resume restores 1234, the
        // position saved at pause.
        video.seekTo(0);
        screen.resume();
        assertEquals(1234, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void audioUrlShowsTheMusicImageAndStreamsWithItsRange() throws Exception {
        assertTrue(startSdk());
        try (Origin origin = new Origin()) {
            ActivityController<OpenMediaActivity> screen = play("http://127.0.0.1:" + origin.port() + "/song.mp3", ".mp3");
            View content = screen.get().findViewById(android.R.id.content);
            VideoView video = find(content, VideoView.class);
            // The music image is the first child of the player's parent, and it must carry a
            // bitmap background.
            View image = ((ViewGroup) video.getParent()).getChildAt(0);
            assertNotNull(((BitmapDrawable) image.getBackground()).getBitmap());

            String answer = fetch(shadowOf(video).getVideoPath(), "bytes=5-");
            // The answer ends with the request line and port, which shows the origin received a
            // GET for /song.mp3.
            assertTrue(answer, answer.endsWith("GET /song.mp3 HTTP/1.1 @" + origin.port()));
            // The client's Range header reaches the origin unchanged.
            assertTrue(origin.heads.get(0).contains("Range: bytes=5-"));
        }
    }
}
