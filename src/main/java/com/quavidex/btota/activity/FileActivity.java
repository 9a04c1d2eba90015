/*
 * Lets the user browse storage and pick a .bin image file whose name carries the tag chosen by
 * fileType(). onCreate reads the image type extra and the last confirmed folder from the
 * "file_load" preferences, and initData opens that folder or the root. open() rebuilds mFileList
 * for a directory and hands it to the adapter. Tapping a folder descends into it, tapping a file
 * only selects it, and the back key or back text climbs up through upward(), which closes the
 * screen at the root. Confirm returns the selected path with result code 15 and stores its parent
 * folder for the next launch.
 */
package com.quavidex.btota.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btota.adapter.FileAdapter;
import com.quavidex.btota.utils.FileComparator;
import com.quavidex.btota.utils.FileUtils;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.BaseActivity;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.ToastUI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileActivity extends BaseActivity {
    /**
     * Key under which the chosen file's absolute path is returned to the caller.
     */
    public static final String EXTRA_FILENAME = "ti.android.ble.devicemonitor.FILENAME";
    /**
     * When onActivityResult sees this request code, settings are reloaded and the current folder
     * is listed again.
     */
    private static final int REQ_SYSTEM_SETTINGS = 0;
    private ListView lvFile;
    private TextView tvBack;
    /**
     * Entries of the folder on screen; cleared and refilled on each directory open, then passed to
     * the adapter.
     */
    private List<File> mFileList = new ArrayList<>();
    private TextView mConfirm;
    private FileAdapter mAdapter;
    TextView mEmptyView = null;
    /**
     * Folder currently listed; null before the first open and after a redirect to /sdcard, and
     * upward() finishes when it is null.
     */
    private File mCurrentPathFile = null;
    /**
     * Collects the parent of each folder opened with addtobackstack true.
     */
    List<File> mbackwardfiles = null;
    private boolean misShowHiddenFiles = false;
    SharedPreferences sp;

    /**
     * Image type from the Constants.INTENT_TYPE extra; null means fileType() returns "" and any
     * .bin name passes the tag check.
     */
    private Character imgType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_path);
        ToastUI.showShort(R.string.toast_file_name);
        imgType = (Character) getIntent().getSerializableExtra(Constants.INTENT_TYPE);
        Log.e("tamsin","mTargImgHdr.imgType: " + imgType);
        mEmptyView = (TextView) findViewById(R.id.empty);
        mbackwardfiles = new ArrayList<File>();
        mConfirm = (TextView) findViewById(R.id.tv_confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Only a selected regular file produces a result; otherwise the screen finishes
                // without setResult, so the caller gets the default canceled result.
                if (mAdapter.getSelectedFile() != null && mAdapter.getSelectedFile().isFile()){
                    Log.e("tamsin","mSelectedFile: " + mAdapter.getSelectedFile().getAbsolutePath());
                    data.putExtra(EXTRA_FILENAME, mAdapter.getSelectedFile().getAbsolutePath());
                    // Saves the parent folder under "path"; onCreate reads it back so the next
                    // visit opens there, and commit writes it before finish().
                    SharedPreferences.Editor editor = sp.edit();
                    Log.e("tamsin","mSelectedParentvFile: " + mAdapter.getSelectedFile().getParentFile().getAbsolutePath());
                    editor.putString("path", mAdapter.getSelectedFile().getParentFile().getAbsolutePath());
                    editor.commit();
                    setResult(15, data);
                }

                finish();
            }
        });
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upward();
            }
        });
        lvFile = (ListView) findViewById(R.id.lw_file);
        lvFile.setOnItemClickListener(mFileClickListener);
        lvFile.setEmptyView(mEmptyView);
        mAdapter = new FileAdapter(this);
        lvFile.setAdapter(mAdapter);
        if (mFileList.size() < 0){
            mConfirm.setText(R.string.cancel);
        }

        // The last confirmed folder, or "/" if none was ever saved.
        sp = getSharedPreferences("file_load", Context.MODE_PRIVATE);
        String path = sp.getString("path","/");
        initData(path);
    }

    @Override
    public void onDestroy(){
        mFileList = null;
        mAdapter = null;
        super.onDestroy();
    }

    /**
     * A saved folder that can no longer be read, for example after deletion, falls back to the
     * root.
     */
    private void initData(String path) {
        File path_File = new File(path);
        loadSettings();
        if (path_File.canRead()) {
            open(path_File, false);
        } else {
            open(new File("/"), false);
        }
    }

    private void deleteAllItems(){
        mFileList.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null or missing paths are ignored; a file is handed to a viewer app by MIME type, and a
     * directory replaces the list.
     */
    private void open(File f, boolean addtobackstack) {
        if (f == null) {
            return;
        }
        if (!f.exists()) {
            return;
        }
        if (f.isFile()) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                String type = FileUtils.getMIMEType(f);
                Uri uri = Uri.fromFile(f);
                intent.setDataAndType(uri, type);
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (f.isDirectory()) {

            // The list is emptied first so entries of the previous folder do not remain.
            deleteAllItems();
            mCurrentPathFile = f;
            if (addtobackstack) {
                // Pushes the parent of the folder just opened, not the folder that was left.
                mbackwardfiles.add(mCurrentPathFile.getParentFile());
            }
            // listFiles returns null when the folder cannot be read, which leads to the /sdcard
            // branch below.
            File[] filelist = f.listFiles();
            if (filelist != null) {
                File[] files;
                // Sorting happens before filtering, so the shown order follows FileComparator.
                Arrays.sort(filelist, new FileComparator());
                if (!"/".equals(f.getAbsolutePath())) {
                    files = filelist;
                    for (File file : files) {
                        // With imgType 'A', "app_OTAB.bin" is kept while "app_OTAA.bin" and
                        // "notes.txt" are dropped; subfolders stay only if readable.
                        if (file.isFile()){
                            if (file.getName().endsWith(".bin") && file.getName().contains(fileType()))
                                mFileList.add(file);
                        } else if (file.canRead()){
                            mFileList.add(file);

                        }
                    }
                } else {
                    // At the root only entries named sdcard or storage are offered.
                    files = filelist;
                    for (File file:files){
                        String name = file.getName();
                        if (name.equals("sdcard") || name.equals("storage")) {
                            mFileList.add(file);
                        }
                    }
                }
            } else if (!"/sdcard".equals(f.getAbsolutePath())) {
                // An unreadable folder other than /sdcard redirects to /sdcard; mCurrentPathFile
                // is then cleared, so the next upward() closes the activity.
                open(new File("/sdcard"), false);
                mCurrentPathFile = null;
            }
            // Runs after every directory branch; after the /sdcard redirect it sets the same list
            // the nested call already set.
            mAdapter.setData(mFileList);
            mAdapter.notifyDataSetChanged();
        }
    }

    // Image type 'A' is running, so the other image (OTAB) is offered; otherwise OTAA
    private String fileType() {
        if (imgType == null) {
            return "";
        } else {
            if (imgType.equals('A')) {
                return "OTAB";
            }else {
                return "OTAA";
            }
        }
    }


    /**
     * Walks one level up, e.g. /sdcard/ota to /sdcard to /, and a press at / or with no current
     * folder closes the screen.
     */
    private void upward() {
        if (mCurrentPathFile != null && !mCurrentPathFile.getAbsolutePath().equals("/")) {
            if (!mCurrentPathFile.getAbsolutePath().equals("/")) {
                open(mCurrentPathFile.getParentFile(), true);
            }
        } else {
            finish();
        }
    }

    private AdapterView.OnItemClickListener mFileClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A folder tap descends; a file tap only marks the row, and confirm returns it.
            File f = mAdapter.getItem(position);
            if (f != null && !f.isFile()) {
                open(f, true);
            } else if (f.isFile()){
                mAdapter.setSelectedPosition(position);
            }
        }
    };

    /**
     * Reads the show-hidden preference, with key and default taken from string resources, into
     * misShowHiddenFiles; the return value is always true.
     */
    private boolean loadSettings() {
        String keyShowHidden = getResources().getString(R.string.preference_showhidden_key);
        boolean defValShowHidden = Boolean.parseBoolean(getResources().getString(R.string.preference_showhidden_default_value));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isShowHidden = prefs.getBoolean(keyShowHidden, defValShowHidden);
        misShowHiddenFiles = isShowHidden;
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SYSTEM_SETTINGS) {
            loadSettings();
            // If no folder is current, open() returns at once and the list stays as it is.
            open(mCurrentPathFile, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed so it climbs folders instead of leaving directly.
            case KeyEvent.KEYCODE_BACK:
                upward();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_file;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

}
