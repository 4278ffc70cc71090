/*
 * Keeps one row per visited URL in the web_history table, with a visit count, last visit time,
 * title and the path of a saved page picture. updateHistoryVisitCounter inserts or bumps that row,
 * records the dated visit with BrowsingHistoryManager, re-reads the row and hands it to the
 * listeners. addPairs writes page pictures to files, stores their paths and then tells the
 * listeners the list changed. The listener map is guarded by the enum's lock, and both
 * notifications run on a snapshot taken under that lock.
 */
package com.fenribex.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Pair;

import com.fenribex.dao.AppDatabase;
import com.fenribex.download.core.WebHistory;
import com.fenribex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The visited sites: a visit count per URL, the pictures of their pages, and the listeners told of
 * them. A visit is also recorded, dated, in the browsing history.
 */
public enum WebHistoryManager {
    INSTANCE;

    /**
     * Keyed by class name, so a second listener from the same class replaces the first;
     * LinkedHashMap keeps the order of registration for notifying.
     */
    private final Map<String, HistoryListener> listeners = new LinkedHashMap<>();

    public synchronized void addHistoryListener(HistoryListener listener) {
        // An anonymous or inner listener is filed under its enclosing class, which is the name
        // callers pass to removeHistoryListener.
        Class<?> owner = listener.getClass().getEnclosingClass();
        listeners.put((owner != null ? owner : listener.getClass()).getName(), listener);
    }

    public synchronized void removeHistoryListener(String key) {
        listeners.remove(key);
    }

    /**
     * Returns a copy, so callbacks run outside the lock and may add or remove listeners without
     * disturbing the loop.
     */
    private synchronized List<HistoryListener> listeners() {
        return new ArrayList<>(listeners.values());
    }

    /**
     * Counts a visit of url, which the load asked for as requestedUrl (null without a redirect),
     * and returns its entry.
     */
    public WebHistory updateHistoryVisitCounter(String url, String requestedUrl, String title) {
        SQLiteDatabase db = AppDatabase.get();
        long now = System.currentTimeMillis();
        // Looked up before writing to choose between insert and update; for example, a row with 4
        // visits is updated to 5.
        WebHistory old = find(url);
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("last_visit", now);
        // A null or empty title leaves any stored title untouched on update.
        if (title != null && !title.isEmpty()) {
            values.put("title", title);
        }
        if (old == null) {
            values.put("visits", 1);
            db.insert("web_history", null, values);
        } else {
            values.put("visits", old.getVisits() + 1);
            db.update("web_history", values, "_id = ?", new String[]{Long.toString(old.getId())});
        }
        BrowsingHistoryManager.INSTANCE.add(url, title, new Date(now));
        // Read back after the write, so listeners get the stored id, count and picture path,
        // including the id of a newly inserted row.
        WebHistory history = find(url);
        for (HistoryListener listener : listeners()) {
            listener.onHistoryUpdated(history);
        }
        return history;
    }

    /** The visited sites, the last visited first. */
    public List<WebHistory> getRecentSites() {
        List<WebHistory> sites = new ArrayList<>();
        // Newest visit first, at most 24 rows; the column order matches what read expects.
        Cursor cursor = AppDatabase.get().rawQuery(
                "SELECT _id, url, title, visits, screenshot FROM web_history ORDER BY last_visit DESC LIMIT 24", null);
        try {
            while (cursor.moveToNext()) {
                sites.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return sites;
    }

    private WebHistory find(String url) {
        Cursor cursor = AppDatabase.get().rawQuery(
                "SELECT _id, url, title, visits, screenshot FROM web_history WHERE url = ?", new String[]{url});
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Column positions must follow the SELECT lists in getRecentSites and find.
     */
    private static WebHistory read(Cursor cursor) {
        return new WebHistory(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                cursor.getInt(3), cursor.getString(4));
    }

    /** The worker that stores the pictures of the pages. */
    public WebHistoryManager getScreenShotWorker() {
        return this;
    }

    /** Stores each page picture for its visited site. */
    public void addPairs(List<Pair<WebHistory, Bitmap>> pairs) {
        // An empty batch returns before touching files or notifying anyone.
        if (pairs.isEmpty()) {
            return;
        }
        File dir = new File(AppDatabase.getContext().getFilesDir(), "screenshots");
        dir.mkdirs();
        for (Pair<WebHistory, Bitmap> pair : pairs) {
            // One file per history id, so a new picture for the same site overwrites the old one.
            File file = new File(dir, pair.first.getId() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                pair.second.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Logger.e("mg", "Cannot save the page picture", e);
                // A failed write skips the database update, so that row keeps its previous path.
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("screenshot", file.getPath());
            AppDatabase.get().update("web_history", values, "_id = ?",
                    new String[]{Long.toString(pair.first.getId())});
        }
        // Listeners are told once per batch, after all rows are written, even when some pictures
        // failed.
        for (HistoryListener listener : listeners()) {
            listener.onHistoryListUpdated();
        }
    }
}
