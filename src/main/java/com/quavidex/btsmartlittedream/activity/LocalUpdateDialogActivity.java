/*
 * Shows an update dialog that downloads one APK from the URL passed in the launching intent, then
 * hands it to the system installer. The done button drives a two-step flow held in isFinish. While
 * it is false, done hides the buttons, shows the progress area and starts FileAsync. After a
 * successful download, FileAsync sets isFinish, restores the buttons and starts the install, and
 * later taps on done repeat the install. FileAsync sets savePath and saveName, which
 * installApkQuaviDex reads, so an install needs a completed download first.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavidex.AnalyseUtil;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.ToastUI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class LocalUpdateDialogActivity extends Activity implements View.OnClickListener {

    private final String TAG = LocalUpdateDialogActivity.class.getSimpleName();
    private TextView tv_title, tv_cancel, tv_done, tv_size;
    ProgressBar pb_progress;
    /**
     * savePath and saveName stay null until the background download sets them.
     */
    private String saveName;
    private String savePath;
    private String appUpdate_url;
    private String apkPath;
    private LinearLayout mLl_progress, lay_btn;
    private TextView mTv_progress_title, mTv_percent;
    /**
     * Becomes true only after a successful download and is never reset.
     */
    private boolean isFinish = false;
    private View viewLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_updatedialog);
        initUI();
        initData();
    }

    private void initData() {
        // Read once here and used only when the download starts.
        appUpdate_url = getIntent().getStringExtra("update_quavidex_info");
        // The bar counts in percent, matching the values FileAsync publishes.
        pb_progress.setMax(100);
        tv_size.setText("0MB");
        // Registers this activity with the application; onDestroy removes it again.
        CSmartApplication.getInstance().addActivity(this, LocalUpdateDialogActivity.class);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        tv_cancel = ((TextView) findViewById(R.id.tv_cancel));
        tv_done = ((TextView) findViewById(R.id.tv_done));
        tv_size = ((TextView) findViewById(R.id.tv_size));
        tv_title = (TextView) findViewById(R.id.tv_title);
        mLl_progress = (LinearLayout) findViewById(R.id.ll_progress);
        mTv_progress_title = (TextView) findViewById(R.id.tv_progress_title);
        viewLine = findViewById(R.id.view_line);
        pb_progress = ((ProgressBar) findViewById(R.id.pb_update));
        mTv_percent = (TextView) findViewById(R.id.tv_percent);
        mTv_percent.setText(getString(R.string.download_percent) + "0%");
        lay_btn = (LinearLayout) findViewById(R.id.lay_btn);

        tv_cancel.setOnClickListener(this);
        tv_done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: {
                finish();
                break;
            }
            case R.id.tv_done: {
                if (isFinish) {
                    installApkQuaviDex();
                } else {
                    lay_btn.setVisibility(View.GONE);
                    mLl_progress.setVisibility(View.VISIBLE);
                    // The URL is the task's only parameter, and the buttons are hidden so done
                    // cannot be tapped again while the task runs.
                    new FileAsync().execute(appUpdate_url);
                }
                break;
            }
        }
    }

    class FileAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // The result stays empty when the URL is malformed, and only IOException sets the
            // failure text. onPostExecute treats any value other than the success text as failure.
            String result = "";
            try {
                float len_read = 0;
                float fc = 0;

                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                // The byte count reported by the server is used below both for the size label and
                // as the divisor for each percentage.
                final int length = conn.getContentLength();

                // The size label is a view, so it is set on the UI thread. For example, 5,242,880
                // bytes divided by 1,048,576 gives 5.00, shown as "5.00MB".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DecimalFormat df = new DecimalFormat("#.00");
                        tv_size.setText(df.format(length / 1048576f) + "MB");
                    }
                });
                InputStream is = conn.getInputStream();

                // Uses a folder on external storage when it is mounted, and otherwise one in the
                // app's cache directory. mkdirs creates the folder on first use.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    savePath = Environment.getExternalStorageDirectory().toString() + File.separator + "AliCSmartautoupdatecache/";
                } else {
                    String mCachePath = getCacheDir().getPath() + File.separator;
                    savePath = mCachePath + "AliCSmartautoupdatecache/";
                }

                saveName = "AliCSmart.apk";
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Any earlier file with the same name is deleted before writing, so each download
                // replaces it.
                File file_del = new File(savePath + saveName);
                if (file_del.exists()) {
                    file_del.delete();
                }

                File file_install = new File(savePath + saveName);
                FileOutputStream fos = new FileOutputStream(file_install);
                // Reads chunks of up to 1024 bytes until read returns -1, appending each chunk to
                // the file.
                byte[] buf = new byte[1024];
                do {
                    int read_len = is.read(buf);
                    if (-1 == read_len) {
                        break;
                    }
                    fos.write(buf, 0, read_len);
                    len_read += read_len;
                    // report progress roughly every 50 KB
                    if (len_read > 1024 * 50 * fc) {
                        // fc counts the reports made so far. With fc at 0 the first chunk always
                        // reports, the next report waits for more than 51,200 bytes, then more
                        // than 102,400, and so on. For example, with a 1,000,000-byte file, 52,224
                        // bytes read gives 100 × 52,224 / 1,000,000 = 5 percent.
                        fc++;
                        publishProgress((int) (100 * len_read / length));
                    }
                    // Once the integer percentage exceeds 99, every further chunk publishes 100,
                    // so the bar ends full even when the stepped reports skip that value.
                    if (((int) (100 * len_read / length)) > 99) {
                        publishProgress(100);
                    }
                } while (true);
                // Reached only after the loop sees the end of the stream. onPostExecute compares
                // against this text to detect success.
                result = getString(R.string.tip_downloaded);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                result = getString(R.string.update_load_fail);
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread and gives the bar and the percentage label the same value.
            pb_progress.setProgress(values[0]);
            mTv_percent.setText(getString(R.string.download_percent) + values[0] + "%");
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // On success, the dialog shows the downloaded state, turns done into an install button
            // and starts the install straight away. Any other result closes the dialog and shows a
            // failure toast.
            if (result.equals(getString(R.string.tip_downloaded))) {
                tv_title.setVisibility(View.GONE);
                mTv_progress_title.setText(R.string.tip_downloaded);
                mLl_progress.setVisibility(View.VISIBLE);
                tv_size.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                lay_btn.setVisibility(View.VISIBLE);
                tv_cancel.setText(R.string.cancel);
                tv_done.setText(R.string.tip_install);
                isFinish = true;

                installApkQuaviDex();
            } else {
                finish();
                ToastUI.showShort(R.string.update_load_fail);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle events are forwarded to AnalyseUtil in pairs, resume here and pause in
        // onPause.
        AnalyseUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyseUtil.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity call made in initData.
        CSmartApplication.getInstance().removeActivity(this);
    }

    private void installApkQuaviDex() {
        // savePath and saveName come from FileAsync, so this path is complete only after a
        // download.
        Log.e(TAG, "install url==" + (savePath + saveName));

        if (TextUtils.isEmpty(savePath + saveName)) {
            Log.e(TAG, "quavidex_update_install_file_not_exist");
        } else {
            File file = new File(savePath + saveName);
            // A missing file is only logged, and the dialog stays open.
            if (!file.exists()) {
                Log.e(TAG, "quavidex_update_install_file_not_exist");
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data;

                    // From API 24 the file is exposed through a FileProvider under the authority
                    // "<package>.fileprovider", which must be declared in the manifest, and the
                    // installer gets temporary read permission. Older versions pass a plain file
                    // Uri.
                    if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                        String authorities = this.getPackageName() + ".fileprovider";
                        Log.e(TAG, "authorities==" + authorities);
                        data = FileProvider.getUriForFile(this, authorities, file);

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(data, "application/vnd.android.package-archive");
                    } else {
                        data = Uri.fromFile(file);
                        intent.setDataAndType(data, "application/vnd.android.package-archive");
                    }

                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "quavidex_update_install_is_fail");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
    }
}
