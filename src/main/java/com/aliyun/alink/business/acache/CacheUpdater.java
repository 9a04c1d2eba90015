/*
 * Runs cache updates as a message pipeline on its own HandlerThread, so the steps execute one at a
 * time on a single looper. A submitted config JSON is parsed and turned into entries by
 * OCache.prepareEntries. Each entry's zip is then fetched from app assets or a URL and
 * MD5-checked, unpacked into a version folder under OCache's cache root, and finally handed to
 * OCache.markReady. Each step after parsing posts either the next step or the finish message 4102.
 * The finish step resets the state, replays a config parked while busy, and reschedules the last
 * config after a failed run.
 */
package com.aliyun.alink.business.acache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.acache.ocache.OCache;
import com.aliyun.alink.business.acache.ocache.OCacheConfig;
import com.aliyun.alink.business.acache.ocache.OCacheEntry;
import com.aliyun.alink.business.acache.ocache.Result;
import com.aliyun.alink.business.acache.ocache.utils.FileTool;
import com.aliyun.alink.business.acache.ocache.utils.MD5Tool;
import com.aliyun.alink.business.acache.ocache.utils.UnzipTool;
import com.aliyun.alink.utils.ALog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CacheUpdater {
    private HandlerThread downloadThread;
    private UpdateHandler updateHandler;
    private Context context;

    public CacheUpdater(Context appContext) {
        this.context = appContext;
        // The thread is started before getLooper() is called because getLooper() returns null for
        // a thread that is not alive.
        this.downloadThread = new HandlerThread("OCache_Download");
        this.downloadThread.start();
        this.updateHandler = new UpdateHandler(this.downloadThread.getLooper());
    }

    /**
     * Callable from any thread; it only queues message 4096 with the raw JSON, and the handler
     * decides whether to start it now or park it.
     */
    public void submitConfig(String configJson) {
        this.updateHandler.obtainMessage(4096, configJson).sendToTarget();
    }

    /**
     * Reads the handler's state from the caller's thread and returns the enum name: Ready, Work or
     * Wait.
     */
    public String getUpdateStatus() {
        return this.updateHandler.state.toString();
    }

    /**
     * srcFile keeps its "assets/" prefix and substring(7) drops those seven characters, so
     * "assets/m.zip" opens "m.zip" from the AssetManager. Returns true only after the whole asset
     * was written and closed, and false on an IOException.
     */
    private boolean copyAsset(Context context, String srcFile, File distFile) {
        try {
            BufferedInputStream bis = new BufferedInputStream(context.getAssets().open(srcFile.substring(7)));
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(distFile));
            byte[] buffer = new byte[1024];
            for (int len = bis.read(buffer); len != -1; len = bis.read(buffer)) {
                bos.write(buffer, 0, len);
            }
            bis.close();
            bos.flush();
            bos.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ensures each entry has a verified zip on disk. Entries whose existing zip already matches
     * its MD5 are skipped, and the rest are downloaded and verified. A failing entry does not stop
     * the loop, and msg is overwritten each time, so only the last failure is kept. For example,
     * if entry two fails to download and entry three fails MD5, the result is false with
     * "download:md5 verify failed".
     */
    private Result<Boolean> downloadEntries(List<OCacheEntry> list) {
        StringBuilder msg = new StringBuilder();
        boolean success = true;
        for (OCacheEntry entry : list) {
            if (!isZipValid(entry)) {
                if (!downloadZip(entry)) {
                    msg.replace(0, msg.length(), "download:download failed");
                    success = false;
                    continue;
                }
                if (!verifyZip(entry)) {
                    msg.replace(0, msg.length(), "download:md5 verify failed");
                    success = false;
                }
            }
        }
        Result<Boolean> result = new Result<Boolean>();
        result.result = success;
        if (!success) {
            result.code = "failed";
            result.message = msg.toString();
        }
        return result;
    }

    /**
     * True only when a zip is already attached and matches the expected MD5, so a retry skips
     * files fetched earlier.
     */
    private boolean isZipValid(OCacheEntry entry) {
        return entry.zipEntity != null && new MD5Tool().valid(entry.zipEntity.get(), entry.md5);
    }

    /**
     * The target name comes from the cache root, entry name and version. A zip value starting with
     * "assets/" is copied from the app package, and anything else is treated as a URL. zipEntity
     * is set only on success, and verifyZip and unzipAll rely on that.
     */
    private boolean downloadZip(OCacheEntry entry) {
        String path = CacheFolderNames.createZipFileName(OCache.getInstance().cacheFolder, entry.name, entry.version);
        File file = new File(path);
        boolean result;
        if (entry.zip.startsWith("assets/")) {
            result = copyAsset(this.context, entry.zip, file);
        } else {
            ZipDownloader downloader = new ZipDownloader(entry.zip, file);
            result = downloader.download();
        }

        if (result) {
            entry.zipEntity = new OCacheEntry.OCacheZipEntity(file);
        }
        return result;
    }

    /**
     * A missing file or an MD5 mismatch detaches the zip, and a mismatching file is deleted first.
     * A later run then downloads it again, and unzipAll fails instead of unpacking a bad archive.
     */
    private boolean verifyZip(OCacheEntry entry) {
        if (entry.zipEntity == null) {
            return false;
        }
        if (entry.zipEntity.get() == null || !entry.zipEntity.get().exists()) {
            entry.zipEntity = null;
            return false;
        }
        MD5Tool md5 = new MD5Tool();
        boolean result = md5.valid(entry.zipEntity.get(), entry.md5);
        if (!result) {
            ALog.e("OCacheUpdater", "md5 verify failed: " + entry.name + "@" + entry.version);
            new FileTool().delete(entry.zipEntity.get());
            entry.zipEntity = null;
        }
        return result;
    }

    /**
     * Unpacks the batch all-or-nothing: the first missing zip or unzip failure stops the loop and
     * yields a null map plus the id-to-version JSON. Entries are marked ready, their metadata
     * saved and their zips deleted only after the whole batch unpacked.
     */
    private Result<Map<OCacheEntry, OCacheEntry.OCacheFolderEntity>> unzipAll(List<OCacheEntry> list) {
        boolean fail = false;
        Map<OCacheEntry, OCacheEntry.OCacheFolderEntity> folderEntityMap = new HashMap<>();
        UnzipTool unzipTool = new UnzipTool();
        for (OCacheEntry entry : list) {
            if (entry.zipEntity == null || entry.zipEntity.get() == null) {
                fail = true;
                break;
            }
            String versionName = CacheFolderNames.createVersionFolderName(OCache.getInstance().cacheFolder, entry.name, entry.version);
            File file = new File(versionName);
            if (!unzipTool.unzip(entry.zipEntity.get(), file)) {
                fail = true;
                break;
            }
            folderEntityMap.put(entry, new OCacheEntry.OCacheFolderEntity(file));
        }
        if (fail) {
            // roll back the folders already unpacked
            for (Map.Entry<OCacheEntry, OCacheEntry.OCacheFolderEntity> folderEntity : folderEntityMap.entrySet()) {
                folderEntity.getValue().delete();
            }
            folderEntityMap = null;
        } else {
            for (OCacheEntry entry : list) {
                entry.ready = true;
                // Metadata goes to the folder that contains the version folder, not into the
                // version folder itself.
                entry.saveMetaData(folderEntityMap.get(entry).get().getParentFile());
                entry.zipEntity.delete();
                entry.zipEntity = null;
            }
        }

        Result<Map<OCacheEntry, OCacheEntry.OCacheFolderEntity>> result = new Result<>();
        result.result = folderEntityMap;
        if (fail) {
            result.code = "failed";
            result.message = "unzip:failed";
            result.zips = buildVersionJson(list);
        }
        return result;
    }

    /**
     * Keys are entry ids as strings, so id 7 with version "1.2" gives {"7":"1.2"}. Entries sharing
     * an id keep the last version seen.
     */
    private String buildVersionJson(List<OCacheEntry> list) {
        Map<String, String> map = new HashMap<>(list.size());
        for (OCacheEntry entry : list) {
            map.put(String.valueOf(entry.id), entry.version);
        }

        return JSON.toJSONString(map);
    }

    /**
     * Apart from getUpdateStatus reading state, its fields are only touched inside handleMessage
     * on the download thread.
     */
    class UpdateHandler extends Handler {
        private UpdateState state = UpdateState.Ready;
        private String lastConfigJson;
        /**
         * Holds only one parked config; a newer submission made while busy replaces the older one.
         */
        private String pendingConfig;

        public UpdateHandler(Looper looper) {
            super(looper);
        }

        // 4096: new config, 4097: resolve entries, 4098: download, 4100: unzip, 4101: apply, 4102: finish
        @Override
        public void handleMessage(Message msg) {
            ALog.d("OCacheUpdater", "handleMessage:" + Integer.toHexString(msg.what));
            switch (msg.what) {
                case 4096:
                    // A config starts only from Ready. A parse error returns without changing
                    // state, so the updater stays idle.
                    if (UpdateState.Ready == this.state) {
                        String configJson = (String) msg.obj;
                        OCacheConfig config;
                        try {
                            config = JSON.parseObject(configJson, OCacheConfig.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        state = UpdateState.Work;
                        // An empty config still passes through finish, but without a Result, so no
                        // retry is scheduled.
                        if (config == null || config.items == null || config.items.isEmpty()) {
                            obtainMessage(4102).sendToTarget();
                        } else {
                            obtainMessage(4097, config).sendToTarget();
                            lastConfigJson = configJson;
                        }
                    } else {
                        // While in Work or Wait the config is parked, and Wait tells the finish
                        // step to replay it.
                        this.state = UpdateState.Wait;
                        this.pendingConfig = (String) msg.obj;
                        return;
                    }
                    break;
                case 4097:
                    try {
                        // prepareEntries returns null when a config with the same MD5 is already
                        // ready, so an unchanged config finishes without downloading.
                        List<OCacheEntry> list = OCache.getInstance().prepareEntries((OCacheConfig) msg.obj);
                        if (list != null && !list.isEmpty()) {
                            obtainMessage(4098, list).sendToTarget();
                        } else {
                            obtainMessage(4102).sendToTarget();
                        }
                    } catch (Exception e) {
                        // An exception here still posts 4102, so the state returns to Ready and a
                        // parked config is replayed.
                        e.printStackTrace();
                        obtainMessage(4102).sendToTarget();
                    }
                    break;
                case 4098:
                    List<OCacheEntry> list = (List<OCacheEntry>) msg.obj;
                    Result<Boolean> downloadResult = downloadEntries(list);
                    if (downloadResult.result) {
                        obtainMessage(4100, list).sendToTarget();
                    } else {
                        downloadResult.zips = buildVersionJson(list);
                        obtainMessage(4102, downloadResult).sendToTarget();
                    }
                    break;
                case 4100:
                    list = (List<OCacheEntry>) msg.obj;
                    if (list == null || list.isEmpty()) {
                        Result<Boolean> noZipResult = new Result<>();
                        noZipResult.code = "failed";
                        noZipResult.message = "unzip:no zips";
                        obtainMessage(4102, noZipResult).sendToTarget();
                    } else {
                        Result<Map<OCacheEntry, OCacheEntry.OCacheFolderEntity>> unzipAllResult = unzipAll(list);
                        // A null map means unzipAll rolled back; an empty map is also treated as
                        // nothing to apply, and the failure details go to finish.
                        if (unzipAllResult.result != null && !unzipAllResult.result.isEmpty()) {
                            obtainMessage(4101, unzipAllResult.result).sendToTarget();
                        } else {
                            obtainMessage(4102, unzipAllResult).sendToTarget();
                        }
                    }
                    break;
                case 4101:
                    Map<OCacheEntry, OCacheEntry.OCacheFolderEntity> folderEntityMap = (Map<OCacheEntry, OCacheEntry.OCacheFolderEntity>) msg.obj;
                    try {
                        // An exception while binding folders becomes a failed Result that lists
                        // the entries that were unpacked.
                        OCache.getInstance().markReady(folderEntityMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Result<Map<OCacheEntry, OCacheEntry.OCacheFolderEntity>> updateResult = new Result<>();
                        updateResult.code = "failed";
                        updateResult.message = "update:exception:" + e.getMessage();
                        updateResult.zips = buildVersionJson(new ArrayList<OCacheEntry>(folderEntityMap.keySet()));
                        obtainMessage(4102, updateResult).sendToTarget();
                        return;
                    }

                    Result<Map<OCacheEntry, OCacheEntry.OCacheFolderEntity>> successResult = new Result<>();
                    successResult.code = "success";
                    successResult.zips = buildVersionJson(new ArrayList<OCacheEntry>(folderEntityMap.keySet()));
                    obtainMessage(4102, successResult).sendToTarget();
                    break;
                case 4102:
                    // The parked config is queued before state is reset, but messages run one at a
                    // time, so state is already Ready when that 4096 is handled.
                    if (UpdateState.Wait == this.state) {
                        obtainMessage(4096, this.pendingConfig).sendToTarget();
                    }
                    this.state = UpdateState.Ready;
                    // A finish without a Result (empty config, nothing to update, or an exception
                    // in prepareEntries) schedules no retry.
                    if (!(msg.obj instanceof Result)) {
                        return;
                    }
                    Result<Map<OCacheEntry, OCacheEntry.OCacheFolderEntity>> endResult = (Result<Map<OCacheEntry, OCacheEntry.OCacheFolderEntity>>) msg.obj;
                    // retry the last config later if the update did not succeed
                    if (!"success".equalsIgnoreCase(endResult.code)) {
                        // 600000 ms is ten minutes. The retried config re-enters 4096 like any
                        // other, so it is parked if a run is in progress.
                        sendMessageDelayed(obtainMessage(4096, this.lastConfigJson), 600000L);
                    }
                    this.lastConfigJson = null;

                    Properties props = new Properties();
                    props.setProperty("result", endResult.code);
                    if (endResult.message != null) {
                        props.setProperty("errMsg", endResult.message);
                    }
                    if (endResult.zips != null) {
                        props.setProperty("updateList", endResult.zips);
                    }
                default:
                    break;
            }
        }
    }

    enum UpdateState {
        Ready,
        Work,
        Wait;
    }

    static class ZipDownloader {
        private String url;
        private File file;

        ZipDownloader(String url, File file) {
            this.url = url;
            this.file = file;
        }

        /**
         * Rejects an empty URL, a null target or a directory. Returns true only when fetchToFile
         * completes, because any exception it rethrows is caught here and mapped to false.
         */
        boolean download() {
            if (TextUtils.isEmpty(this.url) || this.file == null || this.file.isDirectory()) {
                return false;
            }
            try {
                if (!this.file.exists()) {
                    this.file.createNewFile();
                }
                fetchToFile();
                return true;
            } catch (Exception e) {
                ALog.e("OCacheUpdater", "download zip failed,@url=" + url);
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Uses a 15 s connect timeout and a 5 s timeout per read, and copies the body into the
         * file in 1024-byte chunks, replacing earlier content. Checked exceptions leave unchanged
         * through sneakyThrow.
         */
        File fetchToFile() {
            URLConnection conn;
            try {
                conn = new URL(this.url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(5000);
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(this.file));
                byte[] buf = new byte[1024];
                for (int len = bis.read(buf); len != -1; len = bis.read(buf)) {
                    bos.write(buf, 0, len);
                }
                bis.close();
                bos.flush();
                bos.close();

                return this.file;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * The cast to T is erased, so the original throwable is thrown unchanged. The
         * RuntimeException return type only lets callers end a path with throw sneakyThrow(e).
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T)t;
        }
    }
}
