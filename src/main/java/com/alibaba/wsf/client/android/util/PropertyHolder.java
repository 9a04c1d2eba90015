/*
 * Keeps one string value under the key "id" in a properties file at parentPath/name. It loads the
 * value once when constructed and rewrites the whole file whenever save or clear changes it. The
 * constructor prepares the directory and the file, so later calls assume both exist. save and
 * clear are synchronized and both go through store, while get returns the cached value.
 */
package com.alibaba.wsf.client.android.util;

import com.alibaba.wsf.client.android.logging.Logger;
import com.alibaba.wsf.client.android.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class PropertyHolder {
    private static Logger logger = LoggerFactory.getInstance(PropertyHolder.class);
    private String        name;
    private String        propertyStorePath;
    private Properties    properties;
    /**
     * Cached copy of the "id" entry; it is null when the file is new, empty or has no such key.
     */
    private String        property = null;

    public PropertyHolder(String parentPath, String name) {
        this.name = name;
        this.propertyStorePath = parentPath + "/" + name;

        FileInputStream reader = null;
        File storePath         = new File(parentPath);
        File storeFile         = new File(propertyStorePath);
        try {
            // length() is 0 for both a missing and an empty file, so either case takes the create
            // path; a plain file sitting at parentPath is deleted first so the directory can be
            // made there.
            if (storeFile.length() <= 0) {
                if (storePath.isFile()) {
                    storePath.delete();
                }
                if (!storePath.isDirectory()) {
                    storePath.mkdirs();
                }
                storeFile.createNewFile();
                properties = new Properties();
                reader     = new FileInputStream(storeFile);
                // Loading the newly created empty file leaves properties empty and property null.
                properties.load(reader);
            } else {
                reader     = new FileInputStream(storeFile);
                properties = new Properties();
                properties.load(reader);
                Object obj = properties.get("id");
                property = obj != null ? String.valueOf(obj) : null;
            }
        } catch (IOException ex) {
            // Any I/O failure during setup becomes an IllegalStateException, so a holder is never
            // returned without its properties loaded.
            String message = "init " + name + " holder failed." + "Path is " + propertyStorePath;
            logger.error(message, ex);
            throw new IllegalStateException(message, ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public synchronized boolean save(String newClientId) throws IOException {
        boolean result = false;
        // A null value or one equal to the cached value writes nothing and returns false; saving
        // "a" twice in a row writes the file once and returns true, then false.
        if ((newClientId != null) && !newClientId.equals(property)) {
            logger.info("property {} changed." + "New value is {}.", name, newClientId);
            property = newClientId;
            properties.setProperty("id", newClientId);
            store();
            result = true;
        }

        return result;
    }

    private void store() throws IOException {
        FileWriter writer = null;

        try {
            // FileWriter truncates the file, so each store rewrites every entry, not only "id".
            writer = new FileWriter(propertyStorePath);
            properties.store(writer, null);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                logger.error("close write failed!", e);
            }
        }
    }

    public String get() {
        return property;
    }

    public synchronized void clear() throws IOException {
        logger.info("clear {} holder.", name);
        property = null;
        properties.remove("id");
        store();
    }
}
