/*
 * Holds a single SQLiteOpenHelper on the application context, made by init and reached through the
 * static get and getContext. onCreate makes the four tables of schema version 1.
 */
package com.fenribex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: visited sites, browsing history, favorites and downloads.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static AppDatabase instance;
    private final Context context;

    private AppDatabase(Context context) {
        super(context, "app.db", null, 1);
        this.context = context;
    }

    /** Opens the database of this application; MainActivity calls it first. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // A second activity of the same app passes the same application context and keeps the
        // helper; only another context replaces it.
        if (instance == null || instance.context != app) {
            instance = new AppDatabase(app);
        }
    }

    /**
     * init must have run first, as instance is null before that. The helper opens the database on
     * the first call and returns the same one afterwards.
     */
    public static synchronized SQLiteDatabase get() {
        return instance.getWritableDatabase();
    }

    public static synchronized Context getContext() {
        return instance.context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is UNIQUE here and in favorites, so those tables hold one row per URL, while
        // browsing_history keeps one row per visit.
        db.execSQL("CREATE TABLE web_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE,"
                + " title TEXT, visits INTEGER, last_visit INTEGER, screenshot TEXT)");
        db.execSQL("CREATE TABLE browsing_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                + " title TEXT, visit_date INTEGER)");
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE,"
                + " title TEXT, icon BLOB)");
        // type and state hold enum ordinals that DownloadFacade writes and reads.
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, url TEXT,"
                + " file_name TEXT, path TEXT, size INTEGER, done INTEGER, state INTEGER, time_completed INTEGER,"
                + " files TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
