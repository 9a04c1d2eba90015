/*
 * Manages a SQLite file named "music.db" at schema version 4 with four tables: search history,
 * voice-control history, music list and playlists. getInstance lazily builds one shared helper on
 * the application context. onCreate creates each table only when sqlite_master has no entry of
 * that name. onUpgrade, which runs when the stored version is lower, adds any table that is
 * missing and adds the genre column to an existing musiclist. checkTable and checkColumn read the
 * schema to make these decisions, so each create or alter statement runs at most once per
 * database.
 */
package com.quavidex.btsmartlittedream.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavidex.btsmartlittedream.CSmartApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final String tableMusic = "musiclist";
    private final String tablePlaylist = "playlist";
    private static DatabaseHelper mInstance;
    private final String tableSpeechCtrHistory = "speechctrhistory";
    private final String tableSearchHistory = "searchhistory";

    public final String SEARCHHISTORY = "CREATE TABLE " + tableSearchHistory +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT , tag VARCHAR(256));";
    public final String SPEECHCTRHISTORY = "CREATE TABLE " + tableSpeechCtrHistory +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT , request VARCHAR(256),time VARCHAR(20) ,response VARCHAR(256));";
    private final String PLAYLIST = "CREATE TABLE " + tablePlaylist +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT , name VARCHAR(256));";
    private final String MUSICLIST = "CREATE TABLE " + tableMusic +
            "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "title VARCHAR(256) DEFAULT " + "''," +
            "artist VARCHAR(256) DEFAULT " + "''," +
            "playUrl VARCHAR(256) DEFAULT " + "''," +
            "albumId INTEGER DEFAULT 0," +
            "album VARCHAR(256) DEFAULT " + "''," +
            "playcount INTEGER DEFAULT 0," +
            "_id INTEGER DEFAULT 0," +
            "playlist VARCHAR(256) DEFAULT " + "''," +
            "genre VARCHAR(256) DEFAULT " + "''," +
            "duration INTEGER DEFAULT 0" +
            ");";

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build a
     * helper. The helper is tied to the application object, not to an activity.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(CSmartApplication.getInstance());
        }
        return mInstance;
    }

    public String getTableMusic() {
        return tableMusic;
    }

    public String getTablePlaylist() {
        return tablePlaylist;
    }


    /**
     * 构造方法
     *
     * @param context
     */
    public DatabaseHelper(Context context) {
        // Raising the version number makes existing installs run onUpgrade. Every step there
        // checks the schema first, so moving across several versions at once stays consistent.
        super(context, "music.db", null, 4);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (!checkTable(sqLiteDatabase, tableSearchHistory))
            sqLiteDatabase.execSQL(SEARCHHISTORY);
        if (!checkTable(sqLiteDatabase, tableSpeechCtrHistory))
            sqLiteDatabase.execSQL(SPEECHCTRHISTORY);
        if (!checkTable(sqLiteDatabase, tableMusic))
            sqLiteDatabase.execSQL(MUSICLIST);
        if (!checkTable(sqLiteDatabase, tablePlaylist))
            sqLiteDatabase.execSQL(PLAYLIST);
    }

    /**
     * Matches any schema object with this name, not only tables, because sqlite_master is filtered
     * by name alone. Any exception from the query is swallowed and reported as false, which makes
     * the caller attempt the CREATE.
     */
    private boolean checkTable(SQLiteDatabase sqLiteDatabase, String name) {
        boolean result = false;
        String sql = "select * from sqlite_master where name = ?";
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{name});
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns true if the given table has a column with this name.
     */
    private boolean checkColumn(SQLiteDatabase sqLiteDatabase, String table, String column) {
        Cursor cursor = null;
        try {
            // With "limit 0" no rows come back, but the cursor still carries the column names, so
            // getColumnIndex can answer. The table name is joined into the SQL text because
            // identifiers cannot be bound as parameters.
            cursor = sqLiteDatabase.rawQuery("select * from " + table + " limit 0", null);
            return cursor.getColumnIndex(column) != -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each of the three blocks has its own version guard. The order is speech history, then
        // musiclist, then playlist.
        if (oldVersion < newVersion)
            if (!checkTable(sqLiteDatabase, tableSpeechCtrHistory))
                sqLiteDatabase.execSQL(SPEECHCTRHISTORY);
        // An existing musiclist gets the genre column added when it does not have it yet.
        if (oldVersion < newVersion) {
            if (checkTable(sqLiteDatabase, tableMusic)) {
                if (!checkColumn(sqLiteDatabase, tableMusic, "genre"))
                    sqLiteDatabase.execSQL("ALTER TABLE musiclist ADD genre varchar(256) DEFAULT ''; ");
            } else {
                // The full MUSICLIST statement already declares genre, so a table created here
                // needs no ALTER.
                sqLiteDatabase.execSQL(MUSICLIST);
            }
        }
        if (oldVersion < newVersion)
            if (!checkTable(sqLiteDatabase, tablePlaylist))
                sqLiteDatabase.execSQL(PLAYLIST);
    }
}
