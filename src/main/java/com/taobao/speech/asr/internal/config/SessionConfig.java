/*
 * Holds one session id in a static field and saves it with Java serialization to the file
 * "mrecognizer_sessionid" under StorageHelper.path; load reads it back. StorageHelper.init must
 * run first, or store and load both return at once. Every method is synchronized on the class, so
 * a store, get and load never interleave, and all I/O errors are printed and swallowed.
 */
package com.taobao.speech.asr.internal.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Session config helper
 * @hide
 */
public class SessionConfig {

    private static String sSessionId;

    public synchronized static void storeSessionId(String sessionId) {
        // Returning here skips the assignment too, so getSessionId keeps its previous value.
        if(StorageHelper.path==null) {
            return;
        }
        sSessionId = sessionId;
        // path already ends with "/", as StorageHelper.init appends one.
        String filePath = StorageHelper.path + "mrecognizer_sessionid";
        File myFile = new File(filePath);
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Overwrites the whole file with one serialized String each call; the stream is closed
            // after writing.
            ObjectOutputStream objectOutput = new ObjectOutputStream(
                    new FileOutputStream(myFile));
            objectOutput.writeObject(sSessionId);
            objectOutput.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static String getSessionId() {
        return sSessionId;
    }

    public synchronized static void load() {
        if(StorageHelper.path==null) {
            return;
        }
        String filePath = StorageHelper.path + "mrecognizer_sessionid";
        File myFile = new File(filePath);
        // With no file the field stays as it was, null on first start.
        if (!myFile.exists()) {
            return;
        }
        try {
            ObjectInputStream inputStream = new ObjectInputStream(
                    new FileInputStream(myFile));
            // A file holding a non-String throws ClassCastException, caught below and leaving the
            // old value.
            sSessionId = (String) inputStream.readObject();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
