/*
 * Tests how SecReader opens documents under Robolectric, using files written into a folder under
 * the app's files directory. Each test writes its inputs with file(), then opens them with open(),
 * openFile() or openDocWithSDK(). It then checks the next started activity, the latest toast, a
 * showing dialog, or what the viewer's WebViewClient serves. The reader's settings are static, so
 * freshDocs clears the recommended apps and refused extensions and remounts storage before each
 * test, and defaultLook resets the title bar colours after each. The helpers openStarted, find,
 * dialogShowing, waitFor, login, openHost, idle and nextStarted are inherited, not defined here.
 */
package com.huawei.anyoffice.sdk.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.doc.impl.SecReaderImpl;
import com.huawei.anyoffice.sdk.doc.ui.SDKDocViewer;
import com.huawei.anyoffice.sdk.doc.util.EncodingDetect;
import com.huawei.anyoffice.sdk.doc.util.FileConvertUtil;
import com.huawei.anyoffice.sdk.doc.util.FileSecurityUtil;
import com.huawei.anyoffice.sdk.doc.widget.MyWebView;
import com.huawei.anyoffice.sdk.doc.widget.SDKDocTitleBar;
import com.huawei.anyoffice.sdk.exception.InvalidFileOpenRequest;
import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;
import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;
import com.huawei.anyoffice.sdk.lockscreen.LockScreenTestBase;
import com.huawei.anyoffice.sdk.ui.SDKStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Collections;

/** Documents as a host app opens them: the internal viewer, other apps, RMS, the receiving side. */
public class SecReaderTest extends LockScreenTestBase {
    /**
     * The MIME type SecReader gives office and text documents; the fake viewer apps also declare
     * it, so intents of this type resolve to them.
     */
    private static final String DOC = SecReader.SDK_MIMETYPE_DOCUMENT;
    /**
     * Mixed multibyte and ASCII text, long enough for the encoding detector to tell UTF-8 bytes
     * from GBK bytes; it is the default file content.
     */
    private static final String TEXT = "安全文档 secure document, 第二行内容用于检测编码。";
    private static final SDKStrings STR = SDKStrings.getInstance();
    /**
     * Recreated for each test; the space in its name makes url() and the image page's query string
     * show their encoding.
     */
    private File docs;

    @Before
    public void freshDocs() {
        // fileHelpers leaves storage unmounted, so each test starts mounted again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        docs = new File(app.getFilesDir(), "my docs");
        docs.mkdirs();
        // The recommended app list is a static field and outlives a test; clearing it stops apps
        // set in recommendedAppsGetTheFile... from steering later opens.
        ReflectionHelpers.setStaticField(SecReaderImpl.class, "recommendedApps", null);
        // Also static: refusedMissingAndUnknownFiles sets "txt" here, and a leftover value would
        // refuse every later .txt.
        SecReader.setNonsupportFileExtensions(null);
    }

    @After
    public void defaultLook() {
        // The colour setters are static and textAndHtml... sets blue, yellow and red, so these
        // three values are put back for the next viewer.
        SecReader.setNavigationBarBackgroundColor(Color.WHITE);
        SecReader.setNavigationBarTitleColor(0xff333333);
        SecReader.setSeparatorColor(Color.parseColor("#CCCCCC"));
    }

    private String file(String name, byte[] content) throws IOException {
        File f = new File(docs, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f.getAbsolutePath();
    }

    private String file(String name) throws IOException {
        // Content is TEXT in UTF-8, so a text file is expected to be served with UTF-8 encoding.
        return file(name, TEXT.getBytes("UTF-8"));
    }

    private boolean open(String path) throws Exception {
        // Opens as a host app with a fixed package and "ReadOnly" mode; true means the request was
        // taken on, even when a failure toast follows (report.docx with no office app).
        return new SecReader().openDocWithSDK(app, path, "com.example.host", "ReadOnly");
    }

    /** An installed app whose activity views the type (versionName when given). */
    private ComponentName installViewer(String pkg, String version, String type) {
        // The PackageInfo holds the versionName that the recommended-app check compares against.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName viewer = new ComponentName(pkg, pkg + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The checked exception becomes an AssertionError, so callers need not declare it.
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        return viewer;
    }

    private static String toastText() throws InterruptedException {
        // Waits for any toast; callers reset ShadowToast between checks so an earlier toast can't
        // satisfy this.
        waitFor(() -> null != ShadowToast.getLatestToast());
        // Reads the first TextView in the toast's view and trims the whitespace around the message
        // before comparing.
        return find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString().trim();
    }

    private WebResourceResponse served(WebView web, String url) {
        // Calls the viewer's own WebViewClient directly, as the page would for that url; a null
        // result leaves the WebView to load the url itself.
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
    }

    private static void idleFor(long ms) {
        // Moves the main looper clock forward, running every delayed message due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void textAndHtmlOpenInTheViewerWithItsTitleBar() throws Exception {
        // Set before opening, because the viewer reads these colours when it builds its title bar.
        SecReader.setNavigationBarBackgroundColor(Color.BLUE);
        SecReader.setNavigationBarTitleColor(Color.YELLOW);
        SecReader.setSeparatorColor(Color.RED);
        String txt = file("note.txt");
        file("page.html", "<html><body>page</body></html>".getBytes("UTF-8"));
        assertTrue(open(txt));
        SDKDocViewer viewer = openStarted(SDKDocViewer.class);
        MyWebView web = find(viewer, MyWebView.class);
        assertEquals("file://" + txt, shadowOf(web).getLastLoadedUrl());
        WebResourceResponse text = served(web, "file://" + txt);
        assertEquals("text/plain", text.getMimeType());
        assertEquals("UTF-8", text.getEncoding());
        // url() percent-encodes the space in "my docs", so the client has to decode the path to
        // find the file.
        WebResourceResponse html = served(web, url("page.html"));
        assertEquals("text/html", html.getMimeType());
        // the SDK's own page loads from the assets; a missing or outside file is not served
        assertNull(served(web, "file:///android_asset/doc/image.html?x=1"));
        // style.css is not in the folder, and /etc/hosts is outside it; both get a 404 response
        // instead of null.
        assertEquals(404, served(web, url("style.css")).getStatusCode());
        assertEquals(404, served(web, "file:///etc/hosts").getStatusCode());

        // the title bar: name and look, hidden, shown by a tap, hidden again after 3 s
        SDKDocTitleBar bar = find(viewer, SDKDocTitleBar.class);
        assertEquals("note.txt", bar.findTitleView().getText().toString());
        assertEquals(Color.YELLOW, bar.findTitleView().getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) bar.getBackground()).getColor());
        // The divider is the second child of the bar's first child.
        View divider = ((ViewGroup) bar.getChildAt(0)).getChildAt(1);
        assertEquals(Color.RED, ((ColorDrawable) divider.getBackground()).getColor());
        View titleLayout = (View) bar.getParent();
        assertEquals(View.INVISIBLE, titleLayout.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A tap at one point: down, then up 50 ms later.
        web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        web.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // 700 ms lets the tap be handled and the title layout shown.
        idleFor(700);
        assertEquals(View.VISIBLE, titleLayout.getVisibility());
        // 3500 ms passes the 3 s after which the bar hides itself again.
        idleFor(3500);
        assertEquals(View.INVISIBLE, titleLayout.getVisibility());
    }

    private String url(String name) {
        // Uri.encode keeps "/" but encodes the space as %20, matching the url the WebView would
        // request.
        return "file://" + android.net.Uri.encode(new File(docs, name).getAbsolutePath(), "/");
    }

    @Test
    public void imagesOpenThroughImagePage() throws Exception {
        // A real 8×8 PNG, so the file has image content and not text.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String pic = file("a pic.png", png.toByteArray());
        assertTrue(open(pic));
        SDKDocViewer viewer = openStarted(SDKDocViewer.class);
        MyWebView web = find(viewer, MyWebView.class);
        // The image page gets the folder URL-encoded (space becomes +), the name without its
        // extension ("a pic" → "a+pic") and the suffix "png".
        assertEquals("file:///android_asset/doc/image.html?filePath=" + java.net.URLEncoder.encode(docs.getPath(), "UTF-8")
                + "&fileName=a+pic&suffix=png", shadowOf(web).getLastLoadedUrl());
        // The png itself is served with the type image/jpeg.
        assertEquals("image/jpeg", served(web, url("a pic.png")).getMimeType());
    }

    @Test
    public void viewerAsksAboutEmptyOversizeAndUnsupportedFiles() throws Exception {
        openHost();
        // A zero-byte text file still opens, but the viewer shows the empty-file dialog, which is
        // closed with OK.
        assertTrue(open(file("empty.txt", new byte[0])));
        SDKDocViewer empty = openStarted(SDKDocViewer.class);
        withText(dialogShowing(STR.get_anyoffice_doc_null_info()).getWindow().getDecorView(),
                STR.get_anyoffie_dialog_nomal_ok()).performClick();
        // Back reaches the closing viewer, which never made its WebView
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.isFinishing());

        // 3 MB of zeros triggers the size dialog; after OK the viewer still loads the file.
        assertTrue(open(file("big.txt", new byte[3 * 1024 * 1024])));
        SDKDocViewer viewer = openStarted(SDKDocViewer.class);
        assertNotNull(dialogShowing(STR.get_anyoffice_doc_size_info()));
        withText(dialogShowing(STR.get_anyoffice_doc_size_info()).getWindow().getDecorView(),
                STR.get_anyoffie_dialog_nomal_ok()).performClick();
        idle();
        assertNotNull(shadowOf(find(viewer, MyWebView.class)).getLastLoadedUrl());

        // a type the viewer can't show, sent there by the caller's own type
        OpenDocOption option = new OpenDocOption();
        option.context = app;
        option.filePath = file("server.log");
        // openFileType overrides the .log extension and routes the file to the viewer; the call
        // returns 0, then the viewer shows its unsupported-type dialog.
        option.openFileType = "text/plain";
        assertEquals(0, new SecReader().openFile(option));
        openStarted(SDKDocViewer.class);
        assertNotNull(dialogShowing(STR.get_anyoffice_doc_supply_info()));
    }

    @Test
    public void refusedMissingAndUnknownFiles() throws Exception {
        // Four open() outcomes: a refused extension and an unknown .xyz give false with the
        // unsupported toast, and a missing file gives false with the open-failed toast.
        SecReader.setNonsupportFileExtensions(new String[] {"txt"});
        assertFalse(open(file("no.txt")));
        assertEquals(STR.get_anyoffice_doc_supply_info(), toastText());
        SecReader.setNonsupportFileExtensions(null);
        ShadowToast.reset();
        assertFalse(open(new File(docs, "gone.txt").getPath()));
        assertEquals(STR.get_anyoffice_doc_open_failed(), toastText());
        ShadowToast.reset();
        assertFalse(open(file("data.xyz")));
        assertEquals(STR.get_anyoffice_doc_supply_info(), toastText());
        ShadowToast.reset();
        // A .docx with no office app installed returns true, yet a toast reports the open failed.
        assertTrue(open(file("report.docx")));
        assertEquals(STR.get_anyoffice_msg_openfile_failed(), toastText());

        OpenDocOption option = new OpenDocOption();
        option.context = app;
        option.filePath = new File(docs, "gone.txt").getPath();
        // openFile codes as this test shows them: -1 for a missing file, 1 for an office file with
        // no app, 0 when the SDK viewer takes it.
        assertEquals(-1, new SecReader().openFile(option));
        option.filePath = file("report.docx");
        assertEquals(1, new SecReader().openFile(option));
        // an upper-case .TXT goes to the SDK's viewer as a .txt does
        option.filePath = file("THIRD.TXT");
        assertEquals(0, new SecReader().openFile(option));
        assertEquals(SDKDocViewer.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** An office file sent to the app that views the type, as SecReader sends it. */
    private Intent sentToOfficeApp() throws Exception {
        // Logs in first, so the sent intent carries the session user name.
        assertEquals(0, login("alice", "alice-pass"));
        installViewer("com.example.office", "1.0", DOC);
        OpenDocOption option = new OpenDocOption();
        option.context = app;
        option.filePath = file("plan.docx");
        option.openMode = "ReadOnly";
        // A host extra, expected to be copied into the sent intent.
        option.extras = new Bundle();
        option.extras.putString("from", "host");
        assertTrue(new SecReader().openDocWithSDK(option));
        return nextStarted();
    }

    @Test
    public void officeFilesGoToAnAppWithTheSdkExtras() throws Exception {
        Intent sent = sentToOfficeApp();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(DOC, sent.getType());
        assertEquals("alice", sent.getStringExtra("username"));
        // The watermark text begins with the logged-in user name, a space and "20".
        assertTrue(sent.getStringExtra("WaterMaskText").startsWith("alice 20"));
        // Watermark colour is a light green at alpha 50.
        assertEquals(Color.argb(50, 199, 237, 204), sent.getIntExtra("WaterMaskColor", 0));
        assertTrue(sent.getBooleanExtra("isScreenshotForbid", false));
        assertEquals("ReadOnly", sent.getStringExtra("OpenMode"));
        assertEquals("host", sent.getStringExtra("from"));
    }

    @Test
    public void receivingAppReadsTheRequest() throws Exception {
        Intent sent = sentToOfficeApp();
        // The receiving app rebuilds the request from the same intent SecReader sent.
        OpenDocIntent request = new OpenDocIntent(sent);
        assertEquals(new File(docs, "plan.docx").getPath(), request.getDocPath());
        assertEquals("alice", request.getUserName());
        assertEquals("alice", new SecReader().getUserName(sent));
        // True because installViewer registered an activity for this intent; an action nothing
        // handles gives false.
        assertTrue(new SecReader().isIntentAvailable(app, sent));
        assertFalse(new SecReader().isIntentAvailable(app, new Intent("com.example.NOTHING")));
        try {
            // A bare ACTION_VIEW without the SDK's extras is refused with InvalidFileOpenRequest.
            new OpenDocIntent(new Intent(Intent.ACTION_VIEW)).getDocPath();
            fail("not a document request");
        } catch (InvalidFileOpenRequest expected) {
            // an intent that SecReader did not send
        }
    }

    @Test
    public void recommendedAppsGetTheFileOrAreOfferedForInstallOrUpdate() throws Exception {
        openHost();
        SecReader reader = new SecReader();
        String docx = file("plan.docx");
        ComponentName other = installViewer("com.example.other", "1.0", DOC);
        // versions compare by number: 10.1 is newer than 9.0
        ComponentName reader10 = installViewer("com.example.reader", "10.1", DOC);
        // Minimum version "9.0" against the installed "10.1": 10 > 9 as numbers (as strings "10.1"
        // < "9.0"), so the recommended app is launched directly.
        assertTrue(reader.setRecommendedApp("com.example.reader", "Reader", "9.0", DOC));
        assertTrue(open(docx));
        assertEquals(reader10, nextStarted().getComponent());
        // Raising the minimum to "11" leaves "10.1" too old, so an update dialog names the app
        // instead of launching it.
        assertTrue(reader.setRecommendedApp("com.example.reader", "Reader", "11", DOC));
        assertTrue(open(docx));
        waitFor(() -> null != dialogShowing(String.format(STR.get_anyoffice_msg_need_update_recommend_app(), "Reader")));

        // A recommended package that is not installed gives the install dialog, even though
        // another viewer is installed.
        assertTrue(reader.setRecommendedApp("com.example.missing", "Missing", DOC));
        assertTrue(open(docx));
        waitFor(() -> null != dialogShowing(String.format(STR.get_anyoffice_msg_doc_office_Type(), "Missing")));

        SecReader.RecommendedAppInfo info = new SecReader.RecommendedAppInfo();
        info.packageName = other.getPackageName();
        // The list form with only a package name set sends the file to that app.
        assertTrue(reader.setRecommendedApp(Collections.singletonList(info)));
        assertTrue(open(docx));
        assertEquals(other, nextStarted().getComponent());
        // An empty package name is refused.
        assertFalse(reader.setRecommendedApp("", DOC));
        assertTrue(reader.setRecommendedApp("com.example.reader", DOC));
    }

    @Test
    public void mimeTypes() {
        // The extension is matched case-insensitively after the path, and .txt counts as a
        // document too.
        assertEquals(DOC, SecReader.getMIMEType("/a/Plan.DOCX"));
        assertEquals(DOC, SecReader.getMIMEType("note.txt"));
        assertEquals(SecReader.SDK_MIMETYPE_IMAGE, SecReader.getMIMEType("a.png"));
        assertEquals(SecReader.SDK_MIMETYPE_MULTIMEDIA, SecReader.getMIMEType("clip.mp4"));
        assertEquals(SecReader.SDK_MIMETYPE_COMPRESSED_RAR, SecReader.getMIMEType("a.rar"));
        assertEquals(SecReader.SDK_MIMETYPE_COMPRESSED_ZIP, SecReader.getMIMEType("a.zip"));
        assertEquals(SecReader.SDK_MIMETYPE_COMPRESSED, SecReader.getMIMEType("a.7z"));
        assertEquals("*/*", SecReader.getMIMEType("a.xyz"));
        assertEquals("*/*", SecReader.getMIMEType("/dir.v2/README"));
    }

    @Test
    public void rmsDocuments() throws Exception {
        Charset utf16 = Charset.forName("UTF-16LE");
        // Two fixed bytes, then a stream name in UTF-16LE; ISO-8859-1 maps each char to one byte,
        // so the UTF-16LE bytes are written unchanged.
        String irm = file("secret.docx", ("\u00d0\u00cf" + new String("DRMEncryptedDataSpace".getBytes(utf16), "ISO-8859-1"))
                .getBytes("ISO-8859-1"));
        assertTrue(SecReader.isRMSDoc(irm));
        assertFalse(SecReader.isRMSDoc(file("plain.docx")));
        // A .rpmsg counts as RMS by its extension alone.
        assertTrue(SecReader.isRMSDoc("/a/mail.rpmsg"));
        // A PDF counts when the given bytes contain this filter entry.
        assertTrue(SecReader.isRMSDoc("/a/b.pdf", "<</Filter /MicrosoftIRMServices>>".getBytes("UTF-8")));
        try {
            // With no RMS client installed, openRMSDoc throws; open() instead shows the install
            // dialog.
            SecReader.openRMSDoc(app, irm, "ReadOnly");
            fail("no RMS app");
        } catch (NoRMSAppFoundException expected) {
            // nothing installed
        }
        openHost();
        assertTrue(open(irm));
        waitFor(() -> null != dialogShowing(STR.get_anyoffice_msg_need_install_gigatrust()));

        // Registers the RMS client package as a viewer of the document type.
        installViewer("com.gigatrust.GTAndroidClient", "1.0", DOC);
        assertTrue(SecReader.openRMSDoc(app, irm, "ReadOnly"));
        Intent sent = nextStarted();
        // The intent is pinned to the client package and carries the open mode.
        assertEquals("com.gigatrust.GTAndroidClient", sent.getPackage());
        assertEquals("ReadOnly", sent.getStringExtra("OpenMode"));
    }

    @Test
    public void fileHelpers() throws Exception {
        // Type checks go by extension, ignoring case and the directory.
        assertTrue(FileConvertUtil.isImageType("/a/b.jpg"));
        assertTrue(FileConvertUtil.isGifType("b.GIF"));
        assertTrue(FileConvertUtil.isHtmlType("index.htm"));
        assertFalse(FileConvertUtil.isImageType("note.txt"));
        String txt = file("note.txt");
        assertTrue(FileConvertUtil.isExist(txt));
        // The length is the UTF-8 byte count written by file().
        assertEquals(TEXT.getBytes("UTF-8").length, FileConvertUtil.fsGetFileLength(txt));

        File work = new File(FileSecurityUtil.fsGetWorkingPath(app));
        assertTrue(work.isDirectory());
        // The working folder is named after the app's label and is created when asked for.
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), work.getName());
        // With external storage unmounted the call throws; freshDocs remounts it for the next
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        try {
            FileSecurityUtil.fsGetWorkingPath(app);
            fail("unmounted");
        } catch (SDCardUnmountedException expected) {
            // no external storage
        }

        assertEquals("UTF-8", EncodingDetect.getEncode(TEXT.getBytes("UTF-8")));
        byte[] gbk = TEXT.getBytes("GBK");
        // GBK bytes round-trip to TEXT when decoded with the detected charset.
        assertEquals(TEXT, new String(gbk, EncodingDetect.getEncode(gbk)));
    }
}
