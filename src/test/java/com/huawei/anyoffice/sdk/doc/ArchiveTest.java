/*
 * Drives the archive viewer the way a host app opens it: browse hands a path to
 * SecReader.openDocWithSDK and starts RarViewer from the intent that call launches, rows reads the
 * file names in its list, tap clicks one row, answer fills a password dialog, and opened reads the
 * temp file the viewer hands to SDKDocViewer. The rest tests the RarUtil and ZipUtil helpers
 * directly and the zip writers ZipUtil.compressFolderToZip and ZipCompressor. Rar samples come
 * from a shared folder next to the project; zips are built per test.
 */
package com.huawei.anyoffice.sdk.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.anyoffice.sdk.doc.ui.RarViewer;
import com.huawei.anyoffice.sdk.doc.ui.SDKDocViewer;
import com.huawei.anyoffice.sdk.doc.util.CompressObject;
import com.huawei.anyoffice.sdk.doc.util.RarUtil;
import com.huawei.anyoffice.sdk.doc.util.ZipCompressor;
import com.huawei.anyoffice.sdk.doc.util.ZipUtil;
import com.huawei.anyoffice.sdk.lockscreen.LockScreenTestBase;
import com.huawei.anyoffice.sdk.ui.SDKStrings;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Archives as a host app opens them: the rar/zip viewer, passwords, the helpers, compressing. */
public class ArchiveTest extends LockScreenTestBase {
    /**
     * Taken once for the class; resetSdk does not clear SDKStrings, so the same table serves every
     * test here.
     */
    private static final SDKStrings STR = SDKStrings.getInstance();

    /**
     * The path is relative to the working directory the tests run in.
     */
    private static String rar(String name) {
        return new File("../shared/testdata/rar/" + name).getAbsolutePath();
    }

    /** A zip of the given entries (name, content); a password encrypts the entries named "secret*". */
    private String zip(String name, Object... entries) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // Deleted first because zip4j adds to an existing archive, which would keep entries from
        // an earlier run.
        file.delete();
        // Every entry shares the password "pw", but only those flagged below are encrypted.
        try (ZipFile zip = new ZipFile(file, "pw".toCharArray())) {
            for (int i = 0; i < entries.length; i += 2) {
                ZipParameters params = new ZipParameters();
                params.setFileNameInZip((String) entries[i]);
                // For example "secret.txt" is encrypted while "plain.txt" and "docs/a0.txt" are
                // stored plain.
                params.setEncryptFiles(((String) entries[i]).startsWith("secret"));
                params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                // Entries are read as name and content pairs, so an odd count of arguments throws
                // when the last content is read.
                zip.addStream(new java.io.ByteArrayInputStream((byte[]) entries[i + 1]), params);
            }
        }
        return file.getAbsolutePath();
    }

    /** Opens the archive as a host does and waits until the viewer shows a list or a dialog. */
    private ActivityController<RarViewer> browse(String path) throws Exception {
        // Cleared so that getLatestDialog below can only return a dialog of this viewer.
        ShadowDialog.reset();
        assertTrue(new SecReader().openDocWithSDK(app, path, "com.example.host", "ReadOnly"));
        Intent intent = nextStarted();
        ActivityController<RarViewer> viewer = start(RarViewer.class, intent);
        ListView list = find(viewer.get(), ListView.class);
        // Listing runs off the main thread; the wait ends when a list is set or a dialog appears,
        // such as a password prompt or the empty-archive message.
        waitFor(() -> null != list.getAdapter() || null != ShadowDialog.getLatestDialog());
        return viewer;
    }

    private static List<String> rows(RarViewer viewer) {
        ListView list = find(viewer, ListView.class);
        List<String> rows = new ArrayList<>();
        // Reads nothing when no adapter is set, so an archive still waiting for its password gives
        // an empty list.
        for (int i = 0; null != list.getAdapter() && i < list.getAdapter().getCount(); i++) {
            rows.add(((CompressObject) list.getAdapter().getItem(i)).getFileName());
        }
        return rows;
    }

    private static void tap(RarViewer viewer, String row) {
        // A missing row fails with the row name as the message.
        int pos = rows(viewer).indexOf(row);
        assertTrue(row, pos >= 0);
        // The click passes no view and uses the position as id; idle then runs what the click
        // posted.
        find(viewer, ListView.class).performItemClick(null, pos, pos);
        idle();
    }

    private static EditText shownEdit(View view) {
        // Only a shown EditText counts, so a hidden field in the dialog is skipped by the
        // depth-first search.
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = shownEdit(((ViewGroup) view).getChildAt(i));
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    /** Answers the password prompt, which must show the text. */
    private static void answer(String prompt, String password) {
        // The prompt text selects the dialog, so asking with the error prompt checks that a wrong
        // password was reported.
        View dialog = dialogShowing(prompt).getWindow().getDecorView();
        shownEdit(dialog).setText(password);
        withText(dialog, STR.get_anyoffie_dialog_nomal_ok()).performClick();
        idle();
    }

    /** The text of the temp file the SDK's document viewer was started on. */
    private String opened() throws Exception {
        Intent sent = nextStarted();
        // The sent intent must target SDKDocViewer; its data path names the temp file, which is
        // read as UTF-8.
        assertEquals(SDKDocViewer.class.getName(), sent.getComponent().getClassName());
        return new String(Files.readAllBytes(new File(sent.getData().getPath()).toPath()), "UTF-8");
    }

    @Test
    public void browseRarFoldersAndOpenAnEntryInTheViewer() throws Exception {
        RarViewer viewer = browse(rar("rar4-ext_time.rar")).get();
        // The root holds "." and a single folder; entry names keep their full path below it.
        assertEquals(Arrays.asList(".", "files/"), rows(viewer));
        tap(viewer, "files/");
        tap(viewer, "files/test/");
        // Inside a folder the first row is "..", then the entries with full paths.
        assertEquals(Arrays.asList("..", "files/test/short-text.txt"), rows(viewer));
        // ".." goes up one level, to files/, and not back to the root.
        tap(viewer, "..");
        assertEquals(Arrays.asList("..", "files/test/"), rows(viewer));
        tap(viewer, "files/test/");
        tap(viewer, "files/test/short-text.txt");
        assertEquals("Short text for example", opened());
    }

    @Test
    public void zipPagesFoldersTooLargeEntriesAndTempFiles() throws Exception {
        List<Object> entries = new ArrayList<>();
        // 120 small text entries in one folder, and one 20 MiB entry of zeros beside it.
        for (int i = 0; i < 120; i++) {
            entries.add("docs/a" + i + ".txt");
            entries.add(("text " + i).getBytes("UTF-8"));
        }
        entries.add("big.bin");
        entries.add(new byte[20 * 1024 * 1024]);
        ActivityController<RarViewer> controller = browse(zip("many.zip", entries.toArray()));
        RarViewer viewer = controller.get();
        // The 121 entries are grouped: the root shows the folder once and the large file.
        assertEquals(Arrays.asList(".", "docs/", "big.bin"), rows(viewer));
        tap(viewer, "big.bin");
        // The 20 MiB entry is not opened; the viewer shows the raropen dialog instead.
        assertNotNull(dialogShowing(STR.get_anyoffice_sdk_raropen()));
        tap(viewer, "docs/");
        // ".." plus all 120 entries, so the whole folder is listed.
        assertEquals(121, rows(viewer).size());
        tap(viewer, "docs/a0.txt");
        assertEquals("text 0", opened());
        // The private openFileString field holds the path of the temp file last opened, which lies
        // on external storage.
        File first = new File((String) ReflectionHelpers.getField(viewer, "openFileString"));
        assertTrue(first.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        tap(viewer, "docs/a119.txt");
        assertEquals("text 119", opened());
        File second = new File((String) ReflectionHelpers.getField(viewer, "openFileString"));
        // Opening a second entry deletes the first temp file, and destroying the viewer deletes
        // the last one.
        assertFalse(first.exists());
        assertTrue(second.exists());
        controller.pause().stop().destroy();
        assertFalse(second.exists());
    }

    @Test
    public void zipWithARootFileFirstShowsItsFolders() throws Exception {
        // "lib/" is an explicit folder entry, but "docs/" and "docs/a/" exist only as path
        // prefixes of "docs/a/b.txt"; the viewer still lists both as folders.
        RarViewer viewer = browse(zip("loose.zip", "readme.txt", new byte[1], "lib/", new byte[0],
                "lib/x.txt", new byte[1], "docs/a/b.txt", new byte[1])).get();
        assertEquals(Arrays.asList(".", "readme.txt", "lib/", "docs/"), rows(viewer));
        tap(viewer, "docs/");
        tap(viewer, "docs/a/");
        assertEquals(Arrays.asList("..", "docs/a/b.txt"), rows(viewer));
    }

    @Test
    public void passwordsForTheListAndForEntries() throws Exception {
        // the list itself needs the password: a wrong one says so and asks again
        RarViewer viewer = browse(rar("rar4-encrypted-junrar.rar")).get();
        answer(STR.get_anyoffice_compress_password(), "bad");
        answer(STR.get_anyoffice_compress_passworderror(), "junrar");
        // The listing after the password runs in the background, hence the wait.
        waitFor(() -> rows(viewer).size() > 0);
        assertEquals(Arrays.asList(".", "file1.txt"), rows(viewer));
        tap(viewer, "file1.txt");
        assertTrue(opened().startsWith("file1"));

        // a readable list whose entry needs the password
        RarViewer entry = browse(rar("rar4-password-junrar.rar")).get();
        tap(entry, "file1.txt");
        answer(STR.get_anyoffice_compress_password(), "nope");
        answer(STR.get_anyoffice_compress_passworderror(), "junrar");
        assertTrue(opened().startsWith("file1"));

        // zip: a plain entry opens, an encrypted one asks
        RarViewer zip = browse(zip("secret.zip", "plain.txt", "open".getBytes("UTF-8"),
                "secret.txt", "hidden".getBytes("UTF-8"))).get();
        // The plain entry opens without a prompt although the archive holds an encrypted one.
        tap(zip, "plain.txt");
        assertEquals("open", opened());
        tap(zip, "secret.txt");
        answer(STR.get_anyoffice_compress_password(), "wrong");
        answer(STR.get_anyoffice_compress_passworderror(), "pw");
        assertEquals("hidden", opened());
    }

    @Test
    public void emptyArchiveSaysSoAndCloses() throws Exception {
        File empty = new File(app.getFilesDir(), "empty.zip");
        // A stream closed with no entries still writes a valid, empty zip.
        new ZipOutputStream(new FileOutputStream(empty)).close();
        RarViewer viewer = browse(empty.getAbsolutePath()).get();
        View dialog = dialogShowing(STR.get_anyoffice_doc_null_info()).getWindow().getDecorView();
        // Confirming the empty-archive message finishes the viewer.
        withText(dialog, STR.get_anyoffice_common_confirm()).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void archiveHelpers() throws Exception {
        RarUtil rar = RarUtil.getInstance();
        ArrayList<CompressObject> list = rar.getFileList(rar("rar5.rar"), "", 0);
        // In rar5.rar the second listed entry is FILE2.TXT.
        assertEquals("FILE2.TXT", list.get(1).getFileName());
        assertEquals(1, rar.getFileList(rar("rar14-solid.rar"), "", 2).size());
        // With no password the size of BIG.TXT in the solid archive is read as 79404 bytes.
        assertEquals(79404, rar.getSize(rar("rar14-solid.rar"), null, "BIG.TXT"));
        // True only when the list itself is locked; an archive whose entries alone are encrypted
        // gives false.
        assertTrue(rar.isFileListNeedPassword(rar("rar4-encrypted-junrar.rar")));
        assertFalse(rar.isFileListNeedPassword(rar("rar4-password-junrar.rar")));
        // A locked list gives null for both an empty and a wrong password.
        assertNull(rar.getFileList(rar("rar4-encrypted-junrar.rar"), "", 0));
        assertNull(rar.getFileList(rar("rar4-encrypted-junrar.rar"), "bad", 0));
        // The readable list still marks its encrypted entries.
        assertTrue(rar.getFileList(rar("rar4-password-junrar.rar"), "", 0).get(0).isEncrypt());
        // Extracting with a wrong password gives null instead of throwing; the right one gives the
        // content bytes.
        assertNull(rar.extrace(rar("rar4-password-junrar.rar"), "bad", "file1.txt"));
        assertTrue(new String(rar.extrace(rar("rar4-password-junrar.rar"), "junrar", "file1.txt"), "UTF-8").startsWith("file1"));

        ZipUtil zip = ZipUtil.getInstance();
        String path = zip("h.zip", "a.txt", "aa".getBytes("UTF-8"), "secret.txt", "sss".getBytes("UTF-8"));
        list = zip.getFileList(path, null, 0);
        // The index is the entry's position in the zip: secret.txt, the second entry, has index 1.
        assertEquals(1, list.get(1).getIndex());
        assertTrue(list.get(1).isEncrypt());
        // Two extract forms: by name and index with no password for the plain entry, by index
        // alone with "pw" for the encrypted one.
        assertArrayEquals("aa".getBytes("UTF-8"), zip.extrace(path, null, "a.txt", 0));
        assertArrayEquals("sss".getBytes("UTF-8"), zip.extrace(path, "pw", 1));
        // A wrong password gives null.
        assertNull(zip.extrace(path, "bad", "secret.txt", 1));
        // 3 is the length of "sss", read without a password.
        assertEquals(3, zip.getSize(path, null, 1));
    }

    private static List<String> names(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            for (ZipEntry e; null != (e = in.getNextEntry());) {
                names.add(e.getName());
            }
        }
        // Sorted, so the asserts do not depend on the order in which entries were written.
        names.sort(null);
        return names;
    }

    @Test
    public void compressFoldersAndFiles() throws Exception {
        File logs = new File(app.getFilesDir(), "logs");
        new File(logs, "old").mkdirs();
        Files.write(new File(logs, "a.log").toPath(), "a".getBytes("UTF-8"));
        Files.write(new File(logs, "old/b.log").toPath(), "b".getBytes("UTF-8"));
        File out = new File(app.getFilesDir(), "out");
        out.mkdirs();
        // The output folder needs its trailing slash; the entries keep the source folder name as
        // prefix and keep subfolders.
        assertTrue(ZipUtil.compressFolderToZip(logs.getPath(), "logs.zip", out.getPath() + "/"));
        assertEquals(Arrays.asList("logs/a.log", "logs/old/b.log"), names(new File(out, "logs.zip")));
        // A single compressed file is stored under its bare name.
        new ZipCompressor(out + "/one.zip").compress(logs + "/a.log");
        assertEquals(Arrays.asList("a.log"), names(new File(out, "one.zip")));
        // a missing source or an output that can't be written fails
        assertFalse(ZipUtil.compressFolderToZip(logs + "/gone", "gone.zip", out.getPath()));
        // A failed call leaves no partial file behind.
        assertFalse(new File(out, "gone.zip").exists());
        assertFalse(ZipUtil.compressFolderToZip(logs.getPath(), "logs.zip", out + "/no/such/dir"));

        ArrayList<File> files = new ArrayList<>(Arrays.asList(new File(logs, "a.log"), new File(logs, "old/b.log")));
        // Paths are flattened: old/b.log is stored as b.log.
        assertTrue(ZipCompressor.zipFiles(files, out + "/files.zip"));
        assertEquals(Arrays.asList("a.log", "b.log"), names(new File(out, "files.zip")));
        files.add(new File(logs, "gone.log"));
        // One missing file makes the whole call return false, as does an empty output path.
        assertFalse(ZipCompressor.zipFiles(files, out + "/files2.zip"));
        assertFalse(ZipCompressor.zipFiles(files, ""));
    }
}
