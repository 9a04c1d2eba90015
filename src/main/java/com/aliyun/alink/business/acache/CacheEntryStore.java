/*
 * Keeps an in-memory index from package name to the cached versions of that package, kept in step
 * with metadata files under OCache's cacheFolder. The constructor starts a thread running
 * RestoreTask, which calls restoreEntries to rebuild the index from disk, prune old versions and
 * then call OCache.getInstance().release(). onNewConfig reconciles the index with a new package
 * list, marking packages that are gone as expired and creating entries for new ones. bindFolders
 * later attaches a folder entity to an entry and trims its list. Every public method locks on
 * this, so a call that arrives while restore holds the lock waits for it to finish.
 */
package com.aliyun.alink.business.acache;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.acache.ocache.OCache;
import com.aliyun.alink.business.acache.ocache.OCacheConfig;
import com.aliyun.alink.business.acache.ocache.OCacheEntry;
import com.aliyun.alink.business.acache.ocache.utils.FileTool;
import com.aliyun.alink.business.acache.ocache.utils.VersionTool;
import com.aliyun.alink.utils.ALog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CacheEntryStore {
    private static final String TAG = "OCacheManager";

    /**
     * After a restore, each list holds at most two entries, newest version first, then an older
     * usable fallback; lookups walk a list in order and take the first available entry.
     */
    private Map<String, List<OCacheEntry>> entries = new HashMap<>();

    /**
     * The store can be used before the background restore has run; until then the map is empty.
     */
    public CacheEntryStore() {
        new Thread(new RestoreTask(this)).start();
    }

    /**
     * Each subfolder of the cache root is one package; each plain file inside it is tried as a
     * metadata file, and files that fail restoreMetaData are ignored.
     */
    final void restoreEntries() {
        synchronized (this) {
            File root = OCache.getInstance().cacheFolder;
            // mkdir ensures the root exists; listFiles can still return null, which leaves the
            // index empty.
            root.mkdir();
            File[] folder = root.listFiles();
            if (folder != null) {
                for (File pack : folder) {
                    List<OCacheEntry> list = new ArrayList<>();
                    File[] files = pack.listFiles();
                    // An empty package folder is skipped, not deleted, and gets no map entry.
                    if (files == null || files.length == 0) {
                        continue;
                    }
                    for (File file : files) {
                        if (file.isDirectory()) {
                            continue;
                        }
                        OCacheEntry entry = new OCacheEntry();
                        if (entry.restoreMetaData(file)) {
                            entry.findEntity(pack);
                            // expired entries are kept for seven days
                            if (entry.expired && ((System.currentTimeMillis() - entry.expiredTimeStamp) > 604800000L)) {
                                entry.onDestroy(pack);
                            } else {
                                list.add(entry);
                            }
                        }
                    }
                    // When no entry survives, the whole package folder is deleted from disk.
                    if (list.isEmpty()) {
                        new FileTool().delete(pack);
                    } else {
                        // The loop keeps replacing latest whenever VersionTool.compare(e.version,
                        // latest.version) is true, ending with the highest version.
                        if (list.size() > 1) {
                            OCacheEntry latest = null;
                            for (OCacheEntry e : list) {
                                if (latest == null || VersionTool.compare(e.version, latest.version)) {
                                    latest = e;
                                }
                            }
                            // if the newest version is not usable yet, keep the newest usable one as well
                            OCacheEntry fallback = null;
                            // For example, with 1.0 and 1.2 available, 2.0 not yet available and
                            // isRequiredNew 0, this keeps 2.0 and 1.2 and destroys 1.0, assuming
                            // VersionTool ranks 2.0 above 1.2 above 1.0. With isRequiredNew 1 no
                            // fallback is chosen, so every older version is destroyed.
                            if (latest != null && latest.isRequiredNew != 1 && !latest.available()) {
                                for (OCacheEntry e : list) {
                                    if (e == latest) {
                                        continue;
                                    }
                                    if (e.available() && (fallback == null || VersionTool.compare(e.version, fallback.version))) {
                                        fallback = e;
                                    }
                                }
                            }
                            for (OCacheEntry e : list) {
                                if (e == latest) {
                                    continue;
                                }
                                if (e == fallback) {
                                    continue;
                                }
                                e.onDestroy(pack);
                            }
                            // The list is rebuilt with latest first and fallback second, so
                            // lookups return latest once it is available and the fallback until
                            // then.
                            list.clear();
                            if (latest != null) list.add(latest);
                            if (fallback != null) list.add(fallback);
                        }
                        // The key is the entry's own name, not the folder name, which may differ
                        // because CacheFolderNames turns the first "::" into ".".
                        entries.put(list.get(0).name, list);
                    }
                }
            }
            // Release runs after the scan, still inside the lock.
            OCache.getInstance().release();
        }
    }

    /**
     * Returns a fresh list, so the caller can iterate after the lock is released; the entries
     * themselves are shared. Returns null for an empty name, an unknown name or an empty list.
     */
    synchronized public List<OCacheEntry> getEntries(String name) {
        if (TextUtils.isEmpty(name)) return null;
        if (!entries.containsKey(name) || entries.get(name) == null || entries.get(name).isEmpty()) {
            return null;
        }

        return new ArrayList<>(entries.get(name));
    }

    /**
     * Returns the first available entry in list order, which after a restore is the newest version
     * if ready, else the fallback.
     */
    public OCacheEntry getAvailableEntry(String name) {
        synchronized (this) {
            if (TextUtils.isEmpty(name)) return null;
            if (!entries.containsKey(name) || entries.get(name) == null || entries.get(name).isEmpty()) {
                return null;
            }

            for (OCacheEntry entry : entries.get(name)) {
                if (entry.available()) {
                    return entry;
                }
            }

            return null;
        }
    }

    public OCacheEntry findEntryByUrl(String url) {
        synchronized (this) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            List<OCacheEntry> list = null;
            String urlHttp = "";
            String urlHttps = "";
            if (url.startsWith("http://")) {
                urlHttps = "https" + "://" + url.substring("http://".length());
            } else if (url.startsWith("https://")) {
                urlHttp = "http" + "://" + url.substring("https://".length());
            }
            // HashMap order is unspecified, so when several prefixes match, which package wins is
            // not defined.
            for (List<OCacheEntry> l : entries.values()) {
                if (l == null || l.isEmpty()) {
                    continue;
                }
                OCacheEntry entry = l.get(0);
                if (entry == null) continue;
                String prefix = entry.urlPrefix;
                if (prefix == null) continue;
                // Only the first entry of each list supplies the prefix.
                if (url.startsWith(prefix) || urlHttp.startsWith(prefix) || urlHttps.startsWith(prefix)) {
                    list = l;
                    break;
                }
            }
            if (list == null || list.isEmpty()) {
                return null;
            }
            for (OCacheEntry entry : list) {
                if (entry.available()) {
                    return entry;
                }
            }

            return null;
        }
    }

    /**
     * Clears only the in-memory index; nothing on disk is touched.
     */
    synchronized public void clear() {
        entries.clear();
    }

    /**
     * Flattens every list into one new list; the entries are shared with the index.
     */
    public List<OCacheEntry> getAllEntries() {
        synchronized (this) {
            List<OCacheEntry> all = new ArrayList<>();
            for (Map.Entry<String, List<OCacheEntry>> item : entries.entrySet()) {
                all.addAll(item.getValue());
            }
            return all;
        }
    }

    /**
     * Returns the entries that need content for the configured version: a known package whose
     * configured version is missing or not yet available, or a package seen for the first time.
     */
    public List<OCacheEntry> onNewConfig(OCacheConfig config) {
        List<OCacheEntry> list;
        synchronized (this) {
            list = new ArrayList<>();
            // hits records the config packages that matched a known name, so that the unmatched
            // rest can be created afterwards.
            List<OCacheConfig.Package> hits = new ArrayList<>(config.items.size());
            Map<String, List<OCacheEntry>> entries = this.entries;
            for (Map.Entry<String, List<OCacheEntry>> item : entries.entrySet()) {
                String name = item.getKey();
                List<OCacheEntry> entrySet = item.getValue();

                OCacheConfig.Package pack = null;
                for (OCacheConfig.Package p : config.items) {
                    if (TextUtils.equals(p.name, name)) {
                        pack = p;
                        break;
                    }
                }
                if (pack != null) {
                    hits.add(pack);
                    OCacheEntry entry = pickEntry(entrySet, pack);
                    if (entry != null) {
                        list.add(entry);
                    }
                    for (OCacheEntry e : entrySet) {
                        // A package that is back in the config loses its expired mark, which stops
                        // the seven-day purge in restoreEntries.
                        if (e.expired) {
                            e.expired = false;
                            e.expiredTimeStamp = 0;
                            e.saveMetaData(new File(CacheFolderNames.createModuleFolderName(OCache.getInstance().cacheFolder, e.name)));
                        }
                    }
                } else {
                    for (OCacheEntry e : entrySet) {
                        // The !expired guard starts the seven-day clock only once, so repeated
                        // configs without this package do not push the purge date back.
                        if (!e.expired) {
                            e.expired = true;
                            e.expiredTimeStamp = System.currentTimeMillis();
                            e.saveMetaData(new File(CacheFolderNames.createModuleFolderName(OCache.getInstance().cacheFolder, e.name)));
                        }
                    }
                }
            }
            // Only runs when some configured packages had no entries yet.
            if (hits.size() < config.items.size()) {
                List<OCacheConfig.Package> remains = new LinkedList<>(config.items);
                for (OCacheConfig.Package pack : hits) {
                    // remove uses equals and drops one occurrence per hit.
                    remains.remove(pack);
                }
                for (OCacheConfig.Package pack : remains) {
                    try {
                        File rootFolder = new File(CacheFolderNames.createModuleFolderName(OCache.getInstance().cacheFolder, pack.name));
                        // If a package folder cannot be created, the returned list is emptied and
                        // no later package is handled, although entries already added to the index
                        // stay.
                        if (!rootFolder.exists() && !rootFolder.mkdir()) {
                            ALog.e(TAG, "can not create folder for " + rootFolder.getPath());
                            list.clear();
                            break;
                        }
                        OCacheEntry entry = new OCacheEntry(pack);
                        entry.saveMetaData(rootFolder);
                        List<OCacheEntry> newList = new LinkedList<>();
                        newList.add(entry);
                        entries.put(pack.name, newList);
                        list.add(entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            StringBuilder builder = new StringBuilder();
            builder.append("onNewConfig:[");
            for (OCacheEntry e : list) {
                builder.append(JSON.toJSONString(e));
                builder.append(",");
            }
            builder.append("]");
            ALog.d(TAG, builder.toString());
        }
        return list;
    }

    /**
     * For example, with entries 1.0 and 1.1 and a config at 1.1 with isRequiredNew 1: 1.1 is found
     * and returned only if not available, and 1.0 is destroyed and removed. A config at 1.2
     * creates, saves and appends a new 1.2 entry and returns it. A matching version that is
     * already available returns null. The caller holds the lock, and the list is changed in place.
     */
    private OCacheEntry pickEntry(List<OCacheEntry> list, OCacheConfig.Package pack) {
        boolean found = false;
        List<OCacheEntry> outOfDate = new ArrayList<>(1);
        OCacheEntry result = null;
        for (OCacheEntry e : list) {
            if (TextUtils.equals(e.version, pack.version)) {
                found = true;
                if (!e.available()) {
                    result = e;
                }
            } else if (VersionTool.compare(pack.version, e.version) && pack.isRequiredNew == 1) {
                outOfDate.add(e);
            }
        }
        File moduleFile = new File(CacheFolderNames.createModuleFolderName(OCache.getInstance().cacheFolder, pack.name));
        if (!outOfDate.isEmpty()) {
            for (OCacheEntry out : outOfDate) {
                out.onDestroy(moduleFile);
                list.remove(out);
            }
        }
        if (!found) {
            result = new OCacheEntry(pack);
            result.saveMetaData(moduleFile);
            list.add(result);
        }
        // The log prints the outdated entries, not the returned one.
        ALog.d(TAG, "onHitPackage:" + (result == null ? "null" : JSON.toJSONString(outOfDate)));
        return result;
    }

    /**
     * For each entry still listed under its name, the list shrinks to that entry alone and the
     * entry receives its folder entity. An entry not found is logged, and in debuggable mode a
     * RuntimeException is thrown.
     */
    public void bindFolders(Map<OCacheEntry, OCacheEntry.OCacheFolderEntity> folders) {
        synchronized (this) {
            Map<String, List<OCacheEntry>> entries = this.entries;
            for (Map.Entry<OCacheEntry, OCacheEntry.OCacheFolderEntity> folder : folders.entrySet()) {
                OCacheEntry entry = folder.getKey();
                OCacheEntry.OCacheFolderEntity folderEntity = folder.getValue();
                List<OCacheEntry> tmp = entries.get(entry.name);
                // contains relies on OCacheEntry equality.
                if (tmp != null && !tmp.isEmpty() && tmp.contains(entry)) {
                    if (tmp.size() > 1) {
                        tmp.clear();
                        tmp.add(entry);
                    }
                    entry.folderEntity = folderEntity;
                } else {
                    ALog.e(TAG, "Oh, My God, there is something wrong");
                    if (AOfflinePackageConfig.debuggable) {
                        throw new RuntimeException("Oh, My God, there is something wrong");
                    }
                }
            }
        }
    }

    /**
     * Maps each package's id to the version of its first entry, only when that entry is available;
     * a package whose only usable entry is the fallback is left out.
     */
    public SparseArray<String> getVersions() {
        synchronized (this) {
            SparseArray<String> des = new SparseArray<>();
            for (Map.Entry<String, List<OCacheEntry>> item : entries.entrySet()) {
                List<OCacheEntry> list = item.getValue();
                if (list.isEmpty()) continue;
                if (list.get(0).available()) {
                    OCacheEntry entry = list.get(0);
                    des.put(entry.id, entry.version);
                }
            }
            return des;
        }
    }
}
