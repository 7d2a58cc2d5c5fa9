/*
 * Shows the entries of a rar or zip archive as a folder list the user can browse, and opens a
 * chosen entry read-only with the SDK reader. onCreate takes the archive path and MIME type from
 * the launching intent and starts InitTask, which reads the entry list in pages from RarUtil or
 * ZipUtil into data and builds the root listing; for zip it also adds folder entries the archive
 * does not list. onItemClick moves between folders by pushing and popping historyPath and
 * rebuilding curDataList through toNextCatalogue. Opening a file extracts its bytes into
 * byteStream, asking for a password through showDialogsWhileEncrypt when needed.
 * saveDataToTempFile writes the bytes to a sandbox temp file, replacing the one written before,
 * and onDestroy removes the last one.
 */
package com.huawei.anyoffice.sdk.doc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.doc.SecReader;
import com.huawei.anyoffice.sdk.doc.util.CompressObject;
import com.huawei.anyoffice.sdk.doc.util.RarUtil;
import com.huawei.anyoffice.sdk.doc.util.ZipUtil;
import com.huawei.anyoffice.sdk.exception.NoRMSAppFoundException;
import com.huawei.anyoffice.sdk.exception.NoRecommendedAppException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.sandbox.FileSecurity;
import com.huawei.anyoffice.sdk.ui.AlertDialog;
import com.huawei.anyoffice.sdk.ui.CustomAlertDialog;
import com.huawei.anyoffice.sdk.ui.SDKBaseActivity;
import com.huawei.anyoffice.sdk.ui.SDKStrings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * State is shared between the UI thread and InitTask: doInBackground fills data, and the UI reads
 * it only after onPostExecute has set the adapter.
 */
public class RarViewer extends SDKBaseActivity implements AdapterView.OnItemClickListener {


    /**
     * Shows the rows of the current folder; its adapter is replaced each time the folder changes.
     */
    ListView view;

    Context context;
    /**
     * Every archive entry as a flat list of full paths such as "a/b/c.txt", plus any folder
     * entries added by processFileList.
     */
    List<CompressObject> data;
    /**
     * Folder entries already in data, kept so processFileList does not add the same folder twice.
     */
    List<CompressObject> tempData;
    MyAdapter adapter;
    LinearLayout rootLayout;
    /**
     * Path of the intent's data Uri. fileType is the intent's MIME type, and only its "rar" or
     * "zip" suffix is checked.
     */
    String filePath;
    String fileType;
    /**
     * Prefix of the folder being shown: "" for the root, or something like "a/b/" inside it.
     */
    String curPathString;
    /**
     * An empty string means no password has been entered yet; both fields are reset to "" after a
     * failed attempt.
     */
    String rarCurrentPassword;
    String zipCurrentPassword;
    /**
     * Set only by InitTask for rar archives. It also picks the locked folder icon and makes Cancel
     * in the password dialog close the viewer.
     */
    boolean rarNeedPassword;


    /**
     * Folder paths that have been opened. Its bottom is the "" root pushed by onPostExecute, and
     * its top is the folder being shown.
     */
    Stack<String> historyPath;
    /**
     * Rows of the shown folder. Row 0 is always a "." (root) or ".." (go up) entry, and the rest
     * are its direct children.
     */
    List<CompressObject> curDataList;
    /**
     * Path of the temp file written last. It is removed before the next write and in onDestroy.
     */
    String openFileString;
    /**
     * Bytes of the entry extracted last, or null when extraction failed or a password prompt is
     * pending.
     */
    byte[] byteStream;

    /**
     * Starts with empty lists and "" passwords, so the first listing and opening treat the archive
     * as having no password entered.
     */
    public RarViewer() {
        super();
        this.data = new ArrayList<CompressObject>();
        this.tempData = new ArrayList<CompressObject>();
        this.rarCurrentPassword = "";
        this.zipCurrentPassword = "";
        this.rarNeedPassword = false;
        this.historyPath = new Stack<String>();
        this.openFileString = null;
        this.byteStream = null;
    }

    private static final String LOGTAG = "RarViewer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the layout in code. The launching intent must carry a data Uri and a type,
        // because both are dereferenced here and in InitTask.
        super.onCreate(savedInstanceState);
        context = this;
        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        view = new ListView(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(view);
        view.setOnItemClickListener(this);
        setContentView(rootLayout);
        Uri uri = getIntent().getData();
        filePath = uri.getPath();
        fileType = getIntent().getType();
        // Loading runs off the UI thread; the list stays empty until onPostExecute sets an
        // adapter.
        new InitTask().execute();
    }

    /**
     * Reads the rar entry list with rarCurrentPassword, using data.size() as the offset of the
     * next page, so data must be empty on entry. For 250 entries, the calls use offsets 0 (100
     * back), 100 (100 back) and 200 (50 back), then stop because 50 < 100.
     */
    void readFileForeach() {
        ArrayList<CompressObject> tmpData;
        // while result count equals 100, try getting more files until no more.
        // Read file list by 100.
        int location = 0;
        tmpData = RarUtil.getInstance().getFileList(filePath, rarCurrentPassword, location);
        // A null page from the native call ends reading; entries that were already added stay in
        // data.
        if (tmpData == null) {
            Log.e(LOGTAG, "TmpData get from JNI is null.");
            return;
        }
        if (null == data) {
            return;
        }
        data.addAll(tmpData);
        if (data.size() > 0) {
            location = data.size();
            // A page shorter than 100 marks the end. With exactly 200 entries, a third call
            // returns an empty page and the loop ends.
            while (tmpData.size() >= 100) {
                tmpData = RarUtil.getInstance().getFileList(filePath, rarCurrentPassword, location);
                if (tmpData == null) {
                    Log.e(LOGTAG, "While loop tmpData get from JNI is null.");
                    return;
                }
                data.addAll(tmpData);
                location = data.size();
            }
        }
    }

    /**
     * Normalizes entry names and adds a folder entry for every ancestor folder the archive does
     * not list, so that toNextCatalogue can walk into each level. It is skipped when data is empty
     * or its first entry has no name.
     */
    void processFileList() {
        if (data.size() <= 0) {
            return;
        }
        if (null != data.get(0) && null != data.get(0).getFileName()) {
            // to deal with multiple types of file position, such as "/abc/ft/" or "abc/ft/"
            for (int i = 0; i < data.size(); i++) {
                String fileName = data.get(i).getFileName();
                // Strips one leading slash, so "/abc/ft/" becomes "abc/ft/". The folder check
                // below uses the unstripped name, which ends the same way.
                if (fileName != null && 0 == fileName.indexOf("/")) {
                    data.get(i).setFileName(fileName.substring(1, fileName.length()));
                }
                // folders the archive lists itself are not created again below
                if (fileName != null && fileName.endsWith("/")) {
                    tempData.add(data.get(i));
                }
            }
            // if the first entry lies inside a folder, create that root folder entry
            int index = data.get(0).getFileName().indexOf("/");
            // An index equal to length - 1 means the first entry is itself a folder such as "a/".
            // For "a/x.txt", "a/" is created and inserted at the front.
            if (index != -1 && index != (data.get(0).getFileName().length() - 1)) {
                CompressObject obj = new CompressObject();
                obj.setFileName(data.get(0).getFileName().substring(0, 1 + data.get(0).getFileName().indexOf("/")));
                Log.i(LOGTAG, "obj.getFileName=" + obj.getFileName());
                // save the folder name
                data.add(0, obj);
                tempData.add(obj);
            }
            // process multi-level folder with files, create non-existing folder
            for (int i = 0; i < data.size(); i++) {
                int lastSlash = data.get(i).getFileName().lastIndexOf("/");
                if (lastSlash == -1) {
                    // do nothing
                } else {
                    if (lastSlash == data.get(i).getFileName().length() - 1) {
                        // do nothing
                    } else {
                        // Builds each ancestor prefix of the file. For "a/b/c.txt" these are
                        // "a/" and "a/b/". Duplicates are checked against folders created here
                        // and folder entries the archive itself lists.
                        String[] segments = data.get(i).getFileName().split("/");
                        // For "a/b/c.txt", the segments are ["a","b","c.txt"]. Level 0 builds "a/"
                        // and level 1 builds "a/b/"; the last segment is the file and is never a
                        // folder.
                        for (int level = 0; level < (segments.length - 1); level++) {
                            String folderName = segments[0] + "/";
                            for (int part = 1; part <= level; part++) {
                                folderName += (segments[part] + "/");
                            }
                            CompressObject object = new CompressObject();
                            object.setFileName(folderName);
                            // check if the folder was already created
                            boolean isExist = false;
                            // A linear scan over every known folder for each ancestor, so the cost
                            // grows with entries times folders.
                            for (int j = 0; j < tempData.size(); j++) {
                                if (object.getFileName().equals(tempData.get(j).getFileName())) {
                                    isExist = true;
                                }
                            }
                            if (!isExist) {
                                data.add(object);
                                tempData.add(object);
                                Log.i(LOGTAG, "create folder:" + object.getFileName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the entry list in the background. onPostExecute decides what to show from
     * rarNeedPassword and the size of data, not from the returned flag.
     */
    class InitTask extends AsyncTask<Void, Integer, Boolean> {

        // asynchronous preparation
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // asynchronous processing
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.i(LOGTAG, "filePath:" + filePath);

            // Any type ending in neither "rar" nor "zip" reads nothing and returns false, so
            // onPostExecute shows the empty-archive message.
            if (fileType.endsWith("rar")) {

                // Asks the native layer whether listing this archive requires a password.
                rarNeedPassword = RarUtil.getInstance().isFileListNeedPassword(filePath);

                Log.i(LOGTAG, "rar getfileList need psw or not=" + rarNeedPassword);

                // An encrypted rar list with no password yet returns nothing. onPostExecute then
                // sees rarNeedPassword with empty data and asks for the password.
                if (rarNeedPassword && "".equals(rarCurrentPassword)) {
                    Log.i(LOGTAG, "rar getfileList need psw and no psw");
                    return false;
                } else if (rarNeedPassword && !"".equals(rarCurrentPassword)) {
                    Log.i(LOGTAG, "rar getfileList need psw and has psw");
                    readFileForeach();
                } else {
                    Log.i(LOGTAG, "rar getfileList no need psw");
                    readFileForeach();
                }
            } else if (fileType.endsWith("zip")) {

                // Zip lists are read without a password, paged by 100 entries with the same offset
                // scheme as readFileForeach.
                Log.i(LOGTAG, "zip getfileList start");

                int loc = 0;

                ArrayList<CompressObject> tmpData = ZipUtil.getInstance().getFileList(filePath, null, loc);

                if (tmpData == null) {
                    Log.e(LOGTAG, "TmpData get from JNI is null.");
                    return false;
                }

                if (tmpData.size() > 0) {
                    data.addAll(tmpData);
                }
                if (data.size() > 0) {
                    loc = data.size();
                    while (tmpData.size() >= 100) {
                        tmpData = ZipUtil.getInstance().getFileList(filePath, null, loc);
                        if (tmpData == null) {
                            Log.e(LOGTAG, "While loop tmpData get from JNI is null.");
                            return false;
                        }
                        data.addAll(tmpData);
                        loc = data.size();
                    }
                }

                // Only zip lists get the extra folder entries; rar lists are shown as returned by
                // readFileForeach.
                processFileList();

                // can not get filelist with file size equal to zero
                if (data.size() <= 0) {
                    return false;
                }

                return true;
            }
            return false;
        }

        // progress update
        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Closes the empty-archive message and ends the activity, since there is nothing to
         * browse.
         */
        private class DismissClickListener implements View.OnClickListener {
            CustomAlertDialog dialog = null;

            public DismissClickListener(CustomAlertDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    finish();
                }
            }
        }

        // asynchronous callback
        @Override
        protected void onPostExecute(Boolean result) {

            // The result flag is only logged; the branches below depend on the fields.
            Log.i(LOGTAG, "onPostExecute:" + result);
            // display Rar file list
            if (rarNeedPassword && data.size() <= 0) {
                Log.i(LOGTAG, "rar getfileList need psw and showDialog");
                // A null pos tells the dialog that the password is for the whole rar list, not for
                // one entry.
                showDialogsWhileEncrypt(null, SDKStrings.getInstance().get_anyoffice_compress_password());
                return;
            } else if (data.size() <= 0) {
                CustomAlertDialog dialog = new CustomAlertDialog(context, RarViewer.this);
                dialog.setMessage(SDKStrings.getInstance().get_anyoffice_doc_null_info());
                dialog.setSignalButton(SDKStrings.getInstance().get_anyoffice_common_confirm(), new DismissClickListener(dialog));
                dialog.show();
                return;
            } else {
                // The root listing starts with "." so that row 0 always exists; clicking "." does
                // nothing in onItemClick.
                curDataList = new ArrayList<CompressObject>();
                CompressObject object = new CompressObject();
                object.setFileName(".");
                curDataList.add(object);
                for (int i = 0; i < data.size(); i++) {
                    Log.i(LOGTAG, "data:" + data.get(i).getFileName());
                    // get the root list
                    if (!data.get(i).getFileName().contains("/")) {
                        curDataList.add(data.get(i));
                        Log.i(LOGTAG, "curDataList1:" + data.get(i).getFileName());
                    } else {
                        if (data.get(i).getFileName().indexOf("/") == data.get(i).getFileName().length() - 1) {
                            curDataList.add(data.get(i));
                            Log.i(LOGTAG, "curDataList2:" + data.get(i).getFileName());
                        }
                    }
                }
                adapter = new MyAdapter(RarViewer.this, curDataList);
                // The root path "" becomes the bottom of historyPath, which onItemClick pops back
                // to.
                curPathString = "";
                historyPath.push(curPathString);
                view.setAdapter(adapter);
            }


        }
    }

    /**
     * Renders curDataList. Every row is built new in code each time, and convertView is not
     * reused.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<CompressObject> myAdapterList = new ArrayList<CompressObject>();

        // constructor
        public MyAdapter(Context context, List<CompressObject> dataList) {
            // A non-empty list is used as given, so the adapter and curDataList share one list
            // object; a null or empty list leaves the adapter's own empty list.
            if (dataList != null && dataList.size() > 0) myAdapterList = dataList;
            setInflater(LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            if (myAdapterList == null) {
                return 0;
            }
            return myAdapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return myAdapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Loads a PNG from the assets folder "drawable/". On IOException the icon is left empty
         * and only a log line is written.
         */
        public void setImageViewPhoto(Context context, ImageView imageView, String fileName) {
            try {
                InputStream is = context.getResources().getAssets().open("drawable/" + fileName);
                Bitmap bm = BitmapFactory.decodeStream(is);
                imageView.setImageBitmap(bm);
            } catch (IOException e) {
                Log.e("Utils", "setImageViewPhoto IOException");
            }
        }

        // create the view of each row
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Folders and row 0 ("." or "..") get a folder icon, and the locked variant is used
            // whenever the rar list needed a password. Files get an icon by plain name suffix, so
            // "a.docx" ends in "docx", not "doc", and gets the default icon.
            CompressObject bean = myAdapterList.get(position);
            LinearLayout layout = new LinearLayout(RarViewer.this);
            layout.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setPadding(0, 8, 0, 8);
            ImageView imgView = new ImageView(RarViewer.this);

            imgView.setFocusable(false);

            // Sizes and margins are raw pixel values, not density-scaled.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(61, 61);
            param.setMargins(10, 0, 15, 0);
            imgView.setLayoutParams(param);
            if (bean.getFileName().endsWith("/") || position == 0) {
                if (rarNeedPassword) {
                    setImageViewPhoto(RarViewer.this, imgView, "sdk_enc_file.png");
                } else {
                    setImageViewPhoto(RarViewer.this, imgView, "sdk_file.png");
                }
            } else {
                if (bean.isEncrypt()) {
                    if (bean.getFileName().endsWith("txt")) {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_enc_txt.png");
                    } else if (bean.getFileName().endsWith("doc")) {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_enc_word.png");
                    } else if (bean.getFileName().endsWith("xls")) {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_enc_excel.png");
                    } else if (bean.getFileName().endsWith("ppt")) {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_enc_ppt.png");
                    } else {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_enc_default.png");
                    }

                } else {
                    if (bean.getFileName().endsWith("txt")) {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_txt.png");
                    } else if (bean.getFileName().endsWith("doc")) {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_word.png");
                    } else if (bean.getFileName().endsWith("xls")) {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_excel.png");
                    } else if (bean.getFileName().endsWith("ppt")) {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_ppt.png");
                    } else {
                        setImageViewPhoto(RarViewer.this, imgView, "sdk_default.png");
                    }
                }
            }


            layout.addView(imgView);
            TextView fileNameView = new TextView(RarViewer.this);
            fileNameView.setFocusable(false);
            // Shows only the last path segment, so "a/b/" is shown as "b".
            fileNameView.setText(getFileName(bean.getFileName()));
            Log.i(LOGTAG, "MyAdapterBean:" + fileNameView.getText());
            fileNameView.setTextSize(16);
            fileNameView.setGravity(Gravity.CENTER_VERTICAL);
            fileNameView.setMaxLines(1);
            fileNameView.setEllipsize(TextUtils.TruncateAt.END);
            fileNameView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(fileNameView);
            layout.setFocusable(false);
            return layout;
        }

        public LayoutInflater getInflater() {
            return inflater;
        }

        public void setInflater(LayoutInflater inflater) {
            this.inflater = inflater;

        }
    }

    /**
     * Row 0 goes up one level, a row ending in "/" opens that folder, and any other row is a file
     * to open.
     */
    public void onItemClick(AdapterView<?> parent, View clickedView, int pos, long id) {
        // to click the first row
        if (pos == 0) {
            // "." marks the root, where there is no level to go up.
            if (curDataList.get(0).getFileName().equals(".")) {
                return;
            } else {
                // With historyPath ["", "a/", "a/b/"], the pop leaves "a/" as the current folder;
                // size 2 makes row 0 "..". Popping again leaves [""] with size 1, so row 0 becomes
                // ".".
                historyPath.pop();
                curPathString = historyPath.lastElement();
                curDataList.clear();
                if (historyPath.size() == 1) {
                    CompressObject object = new CompressObject();
                    object.setFileName(".");
                    curDataList.add(object);
                } else {
                    CompressObject object = new CompressObject();
                    object.setFileName("..");
                    curDataList.add(object);
                }
                toNextCatalogue();
            }
        } else if (curDataList.get(pos).getFileName().endsWith("/")) {
            // to open a folder
            historyPath.push(curDataList.get(pos).getFileName());
            // The folder's full name becomes the new prefix, for example "a/b/", and row 0 becomes
            // ".." so the user can go back.
            curPathString = curDataList.get(pos).getFileName();
            curDataList.clear();
            CompressObject object = new CompressObject();
            object.setFileName("..");
            curDataList.add(object);
            toNextCatalogue();
        } else {
            // The size is read without a password before extracting. For a type that is neither
            // rar nor zip it stays 0, and openFile then does nothing.
            int size = 0;
            Log.i("IMPPPPP", filePath + " " + curDataList.get(pos).getFileName().replaceAll("/", "\\$"));
            if (fileType.endsWith("rar")) {
                size = RarUtil.getInstance().getSize(filePath, null, curDataList.get(pos).getFileName());
            } else if (fileType.endsWith("zip")) {
                size = ZipUtil.getInstance().getSize(filePath, null, curDataList.get(pos).getFileName(), curDataList.get(pos).getIndex());
            }
            // The limit is 20 * 1024 * 1024 = 20971520 bytes. A file of exactly that size gets the
            // "too large" dialog instead of being opened.
            if (size < 20 * 1024 * 1024) {
                Log.i(LOGTAG, "size:" + size);
                openFile(pos);
            } else {
                final CustomAlertDialog cad = new CustomAlertDialog(this, RarViewer.this);
                final String message = SDKStrings.getInstance().get_anyoffice_sdk_raropen();
                cad.setMessage(message);
                cad.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cad.dismiss();
                    }
                });
                cad.show();
            }

        }
    }

    /**
     * Appends the direct children of curPathString to curDataList, after the row 0 entry already
     * added. With "a/", "a/x.txt" matches childName "a/x.txt", and "a/b/" matches childName "a/b"
     * plus "/". "a/b/c.txt" gives childName "a/c.txt" and is left out.
     */
    private void toNextCatalogue() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getFileName().startsWith(curPathString) && !data.get(i).getFileName().equals(curPathString)) {
                String name = data.get(i).getFileName();
                String childName = curPathString + getFileName(name);
                if (name.equals(childName) || name.equals(childName + "/")) {
                    curDataList.add(data.get(i));
                }

            }
        }
        // A new adapter is needed because curDataList was cleared and refilled.
        adapter = new MyAdapter(RarViewer.this, curDataList);
        view.setAdapter(adapter);
    }

    // pos refers to the position in curDataList
    private void openFile(int pos) {

        Log.i(LOGTAG, "openFile start");

        // check if file needs password
        if (fileType.endsWith("rar")) {
            // Entries not flagged as encrypted are extracted with no password.
            if (!curDataList.get(pos).isEncrypt()) {
                byteStream = RarUtil.getInstance().extrace(filePath, null, curDataList.get(pos).getFileName());
                saveDataToTempFile(pos);
                return;
            } else {
                Log.i(LOGTAG, "openRARFile is Encrypt");
                // A password that worked before, for the list or another entry, is tried first. A
                // null result is taken as a wrong password, and the prompt is shown with the error
                // message.
                if (!"".equals(rarCurrentPassword)) {
                    byteStream = RarUtil.getInstance().extrace(filePath, rarCurrentPassword, curDataList.get(pos).getFileName());
                    // if password is correct
                    if (byteStream != null) {
                        saveDataToTempFile(pos);
                        return;
                    } else {
                        // if password is wrong
                        showDialogsWhileEncrypt(pos, SDKStrings.getInstance().get_anyoffice_compress_passworderror());
                        return;
                    }
                } else {
                    // need to input password
                    Log.i(LOGTAG, "openRARFile is Encrypt  need input psw.");
                    // the entry comes from the prompt: no bytes of an earlier extraction are opened
                    byteStream = null;
                    showDialogsWhileEncrypt(pos, SDKStrings.getInstance().get_anyoffice_compress_password());
                }
                // After the prompt, byteStream is null, so this returns at once; the dialog's OK
                // handler does the extraction and the saving.
                if (byteStream == null) {
                    return;
                }
                saveDataToTempFile(pos);
            }
        } else if (fileType.endsWith("zip")) {
            // Zip entries are found by name and by their index in the archive.
            if (!curDataList.get(pos).isEncrypt()) {
                byteStream = ZipUtil.getInstance().extrace(filePath, null, curDataList.get(pos).getFileName(), curDataList.get(pos).getIndex());
                saveDataToTempFile(pos);
                return;
            } else {
                Log.i(LOGTAG, "openZIPFile is Encrypt");
                // "" means no zip password has been entered in this viewer yet.
                if ("".equals(zipCurrentPassword)) {
                    Log.i(LOGTAG, "openZIPFile is Encrypt need input psw.");
                    showDialogsWhileEncrypt(pos, SDKStrings.getInstance().get_anyoffice_compress_password());
                } else {
                    byteStream = ZipUtil.getInstance().extrace(filePath, zipCurrentPassword, curDataList.get(pos).getFileName(), curDataList.get(pos).getIndex());
                    if (byteStream != null) {
                        saveDataToTempFile(pos);
                        return;
                    } else {
                        // if password is wrong
                        showDialogsWhileEncrypt(pos, SDKStrings.getInstance().get_anyoffice_compress_passworderror());
                    }
                }
            }
        }
    }

    /**
     * The dialog does not block, and all work happens in its button handlers. A null pos means the
     * rar list password; otherwise pos is the entry's row in curDataList.
     */
    private void showDialogsWhileEncrypt(final Integer pos, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText edit = new EditText(context);
        edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit.setBackground(null);
        builder.appendEditText(edit);
        builder.setMessage(message);
        builder.setNegativeButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the viewer only when the rar list itself needs a password and this
                // viewer is the top activity.
                if (rarNeedPassword && SDKBaseActivity.getmTopActivity() instanceof RarViewer) {
                    finish();
                }
            }
        });
        builder.setPositiveButton(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = edit.getText().toString();
                // Empty input shows the prompt again with the error message and clears both stored
                // passwords.
                if ("".equals(password)) {
                    Log.i(LOGTAG, "getfile or getfileList with psw:psw empty!");
                    showDialogsWhileEncrypt(pos, SDKStrings.getInstance().get_anyoffice_compress_passworderror());
                    zipCurrentPassword = "";
                    rarCurrentPassword = "";
                } else {
                    if (fileType.endsWith("rar")) {
                        rarCurrentPassword = password;
                        // The list is read here on the UI thread with the new password. byteStream
                        // is cleared so the check below judges success by data.
                        if (pos == null) {
                            Log.i(LOGTAG, "rar getfileList with psw");
                            readFileForeach();
                            byteStream = null;
                        } else {
                            Log.i(LOGTAG, "rar getfile with psw");
                            byteStream = RarUtil.getInstance().extrace(filePath, password, curDataList.get(pos).getFileName());
                        }
                    } else if (fileType.endsWith("zip")) {
                        Log.i(LOGTAG, "zip getfile with psw");
                        zipCurrentPassword = password;
                        // For zip, this dialog is only opened from openFile, so pos is always set
                        // here.
                        byteStream = ZipUtil.getInstance().extrace(filePath, password, curDataList.get(pos).getFileName(), curDataList.get(pos).getIndex());
                    }

                    // An entry (pos set) failed when no bytes came back; the rar list failed when
                    // it read no entries.
                    if (null == byteStream && (null != pos || data.isEmpty())) {
                        Log.i(LOGTAG, "getfile or getfileList with psw:psw error!");
                        // Clearing both passwords after a failure makes the next openFile prompt
                        // again instead of reusing the bad password.
                        showDialogsWhileEncrypt(pos, SDKStrings.getInstance().get_anyoffice_compress_passworderror());
                        zipCurrentPassword = "";
                        rarCurrentPassword = "";
                    } else {
                        if (byteStream != null) {
                            Log.i(LOGTAG, "getfile success with psw.");
                            // byteStream can only be non-null here after an entry was extracted,
                            // so pos is set when it is unboxed.
                            saveDataToTempFile(pos);
                        } else if (data.size() > 0) {
                            Log.i(LOGTAG, "getfileList success with psw.");
                            // Reruns the whole load with the stored password so the root view is
                            // rebuilt; the rerun reads the list again, so it starts from empty.
                            data.clear();
                            new InitTask().execute();
                        }
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * The temp file name is the entry path with "$" in front and every "/" replaced by "$".
     * "a/b/c.txt" becomes tmpDir + "$a$b$c.txt"; the "\\$" replacement gives a literal "$".
     */
    private void saveDataToTempFile(int pos) {
        // delete the old file
        if (openFileString != null) {
            FileSecurity fs = new FileSecurity();
            fs.fsRemove(openFileString);
        }

        // The folder lies under external storage in a sandbox path that includes this app's
        // package name, and it is created through FileSecurity.
        String tmpDir = Environment.getExternalStorageDirectory().getPath() + "/sandbox/AnyOfficeSDK/" + getPackageName() + "/files/tmp/";
        FileSecurity fs = new FileSecurity();
        fs.fsCreateDir(tmpDir);

        openFileString = tmpDir + "$" + curDataList.get(pos).getFileName().replaceAll("/", "\\$");

        writeBytesToFile(byteStream, openFileString);

        // open it read-only with the SDK reader
        try {
            (new SecReader()).openDocWithSDK(this, openFileString, getPackageName(), "ReadOnly");
        } catch (NoRMSAppFoundException e) {
            // When no app can open the document, the exception is only logged; the temp file stays
            // until the next open or onDestroy.
            Log.i(LOGTAG, "saveDataToTempFile " + e.getMessage());
        } catch (NoRecommendedAppException e) {
            Log.i(LOGTAG, "saveDataToTempFile " + e.getMessage());
        }
    }

    /**
     * Returns the last non-empty segment: "a/b/c.txt" gives "c.txt" and "a/b/" gives "b", because
     * split drops trailing empty strings. "/" splits into nothing and is returned unchanged.
     */
    private String getFileName(String name) {
        String[] split = name.split("/");
        if (split.length < 1) {
            return name;
        }
        return split[split.length - 1];
    }

    /**
     * Writes through FileSecurity in "w" mode. If the open fails, nothing is written; after a
     * write attempt the file is always closed.
     */
    private void writeBytesToFile(byte[] bytes, String outputFile) {

        FileSecurity fs = new FileSecurity();

        if (!fs.fsOpenFile(outputFile, "w")) {
            return;
        }

        if (!fs.fsWriteFile(bytes)) {
            fs.fsCloseFile();
            return;
        }
        fs.fsCloseFile();
    }

    @Override
    protected void onDestroy() {
        // Removes the last extracted temp file so it does not outlive the viewer.
        super.onDestroy();
        if (openFileString != null) {
            // no need to check return value
            FileSecurity fs = new FileSecurity();
            fs.fsRemove(openFileString);
        }
    }
}
