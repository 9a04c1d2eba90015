/*
 * Writes one speech-control history entry (request, time and response) into the speechctrhistory
 * table through the shared DatabaseHelper.
 */
package com.quavidex.btsmartlittedream.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavidex.btsmartlittedream.bean.SpeechCtrHistoryEntity;
import com.quavidex.btsmartlittedream.db.DatabaseHelper;

public class SqlUtilSpeechCtrHistory {

    public static void insertHistory(Context context, SpeechCtrHistoryEntity entity) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("request", entity.getUserRequest());
        contentValues.put("time", entity.getTime());
        contentValues.put("response", entity.getUserResponse());
        // Each call inserts a new row. The entity's values are not checked for duplicates.
        sqLiteDatabase.insert("speechctrhistory", null, contentValues);
    }
}
