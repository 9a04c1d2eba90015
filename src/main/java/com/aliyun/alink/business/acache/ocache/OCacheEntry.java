/*
 * Describes one cached package: the metadata copied from an OCacheConfig.Package, plus handles to
 * its downloaded zip and its unpacked version folder under the cache root. The metadata is saved
 * as JSON in a per-version file under the root and read back by restoreMetaData. findEntity then
 * inspects the disk: it keeps a ready folder, removes a folder saved without the ready flag, and
 * keeps the zip only when no folder was kept and its MD5 matches. onDestroy removes the held files
 * and the metadata. Every path comes from the root and version, so version must not change between
 * these calls.
 */
package com.aliyun.alink.business.acache.ocache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.acache.CacheFolderNames;
import com.aliyun.alink.business.acache.ocache.utils.FileTool;
import com.aliyun.alink.business.acache.ocache.utils.MD5Tool;
import com.aliyun.alink.utils.ALog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 缓存的实体
 */
public class OCacheEntry {
    static final String TAG = "OCacheEntry";

    public int id;
    public String name;
    public String zip;
    public String version;
    public String md5;
    public String urlPrefix;
    public int isRequiredNew;
    /**
     * Saved with the metadata; findEntity keeps the version folder only when this is true and
     * deletes it otherwise.
     */
    public boolean ready; //数据是否就绪

    /**
     * Text for logs: the zip's path, or the string "null" when no zip entity or no file is held.
     */
    public String getZipFile() {
        return zipEntity == null ? "null" : zipEntity.dump();
    }

    public String getFolderFile() {
        return folderEntity == null ? "null" : folderEntity.dump();
    }

    public OCacheEntry() {
    }

    /**
     * Copies every package field; ready stays false, so a new entry counts as not yet unpacked.
     */
    public OCacheEntry(OCacheConfig.Package pkg) {
        this.id = pkg.id;
        this.name = pkg.name;
        this.zip = pkg.zip;
        this.version = pkg.version;
        this.md5 = pkg.md5;
        this.urlPrefix = pkg.urlPrefix;
        this.isRequiredNew = pkg.isRequiredNew;
    }

    /**
     * True only when a folder entity is set; a checked zip alone does not make the entry
     * available.
     */
    public boolean available() {
        return (folderEntity != null);
    }

    public OCacheEntity zipEntity; //zip包存放路径
    /**
     * Declared volatile, so a write from one thread is visible to threads that later call
     * available.
     */
    public volatile OCacheEntity folderEntity; //文件夹存放路径

    public long expiredTimeStamp; //时间戳：过期截止时间
    public boolean expired; //是否已经标识为过期

    //保存某个实体的元数据，包括版本号，过期时间，urlprefix等
    public void saveMetaData(File ocacheRoot) {
        // The file name depends on version, so deleteMateData needs the same version to remove
        // this file.
        File file = new File(CacheFolderNames.createMateDataFileName(ocacheRoot, version));
        String json = JSON.toJSONString(this);
        new FileTool().saveFile(file, json);
    }

    /**
     * Fills this entry from a saved metadata file. Only non-empty, readable regular files whose
     * name starts with "i" are tried, and the parsed name, version and urlPrefix must be
     * non-empty. Otherwise this entry is left unchanged and false is returned. Expiry fields and
     * entity handles are never copied.
     */
    public boolean restoreMetaData(File file) {
        if (!file.isFile() ||
                !file.getName().startsWith("i") ||
                !file.canRead() ||
                file.length() == 0) {
            return false;
        }

        String json = new FileTool().readFile(file);
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        OCacheEntry entry = null;
        try {
            // Any parse failure, including a null result dereferenced on the next line, lands in
            // the catch blocks and gives false.
            entry = JSON.parseObject(json, OCacheEntry.class);
            if (TextUtils.isEmpty(entry.name)) {
                return false;
            }
            if (TextUtils.isEmpty(entry.version)) {
                return false;
            }
            if (TextUtils.isEmpty(entry.urlPrefix)) {
                return false;
            }

            // Fields are copied only after all three checks pass, so a rejected file never
            // half-updates this entry.
            id = entry.id;
            name = entry.name;
            zip = entry.zip;
            version = entry.version;
            md5 = entry.md5;
            urlPrefix = entry.urlPrefix;
            isRequiredNew = entry.isRequiredNew;
            ready = entry.ready;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return false;
    }

    void deleteMateData(File ocacheRoot) {
        File file = new File(CacheFolderNames.createMateDataFileName(ocacheRoot, version));
        try {
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查找本地已有的文件
    public void findEntity(File ocacheRoot) {
        if (ocacheRoot == null || !ocacheRoot.exists()) {
            return;
        }

        if (ready) { //已标识下载就绪
            File folderFile = new File(CacheFolderNames.createVersionFolderName(ocacheRoot, version));
            if (folderFile.exists() && folderFile.isDirectory()) {
                folderEntity = new OCacheFolderEntity(folderFile);
            }
        } else { //未就绪，删除未就绪的文件夹
            // A folder without the ready flag is removed so the version path starts empty.
            File folderFile = new File(CacheFolderNames.createVersionFolderName(ocacheRoot, version));
            if (folderFile.exists()) {
                new FileTool().delete(folderFile);
                ALog.d(TAG, "delete unready folder: " + folderFile.getPath());
            }
        }

        File zipFile = new File(CacheFolderNames.createZipFileName(ocacheRoot, version));
        if (zipFile.exists()) {
            // With a usable folder, the zip is removed.
            if (folderEntity != null) {
                new FileTool().delete(zipFile);
            } else {
                // Example: ready is false and a zip with a matching MD5 exists, so zipEntity is
                // set and available() stays false. A zip that does not match is deleted.
                if (new MD5Tool().valid(zipFile, md5)) {
                    zipEntity = new OCacheZipEntity(zipFile);
                    return;
                }

                new FileTool().delete(zipFile);
            }
        }
    }

    /**
     * Files are deleted only through the entities held, so anything findEntity did not pick up
     * stays on disk; the metadata file goes last.
     */
    public void onDestroy(File ocacheRoot) {
        if (zipEntity != null) {
            zipEntity.delete();
        }

        if (folderEntity != null) {
            folderEntity.delete();
        }

        this.deleteMateData(ocacheRoot);
    }


    public static abstract class OCacheEntity {
        OCacheEntity() {
        }

        public abstract File get();

        abstract InputStream get(String fileName);

        abstract String getFilePath(String fileName);

        public abstract void delete();

        String dump() {
            return (get() == null) ? "null" : get().getPath();
        }
    }

    public static class OCacheZipEntity extends OCacheEntity {
        private File zipFile;

        /**
         * A null or missing file, or one not named .zip, leaves zipFile null, so get returns null
         * and dump prints "null".
         */
        public OCacheZipEntity(File file) {
            if (file == null || !file.exists() || !file.getName().endsWith(".zip")) {
                ALog.e("ZipEntity", "file is not exist");
                return;
            }
            zipFile = file;
        }

        @Override
        public File get() {
            return zipFile;
        }

        @Override
        InputStream get(String name) {
            return null;
        }

        @Override
        String getFilePath(String name) {
            return null;
        }

        @Override
        public void delete() {
            new FileTool().delete(zipFile);
            zipFile = null;
        }
    }

    public static class OCacheFolderEntity extends OCacheEntity {
        private File folder;

        /**
         * Unlike the zip handle, the folder is stored even when it is missing; getFile checks it
         * again on every lookup.
         */
        public OCacheFolderEntity(File folder) {
            if (folder == null || !folder.exists()) {
                ALog.e("ZipEntity", "file is not exist");
            }
            this.folder = folder;
        }

        @Override
        public File get() {
            return folder;
        }

        @Override
        InputStream get(String name) {
            // Gives null when the file is missing, empty or unreadable; the caller owns the
            // returned stream and must close it.
            File file = getFile(name);
            if (file != null) {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return null;
        }

        @Override
        String getFilePath(String name) {
            File file = getFile(name);
            if (file != null) {
                return file.getAbsolutePath();
            }
            return "";
        }

        /**
         * Resolves name inside the folder through CacheFolderNames and accepts only an existing,
         * readable, non-empty regular file.
         */
        private File getFile(String name) {
            if (folder == null || !folder.exists() || !folder.isDirectory() || !folder.canRead()) {
                return null;
            }

            File file = null;
            try {
                file = new File(CacheFolderNames.createFileName(folder, name));
                if (!file.exists() ||
                        !file.isFile() ||
                        !file.canRead() ||
                        file.length() <= 0) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return file;
        }

        @Override
        public void delete() {
            // The folder reference is kept after deletion, so dump still prints the old path.
            if (folder != null && folder.exists()) {
                new FileTool().delete(folder);
            }
        }
    }
}
