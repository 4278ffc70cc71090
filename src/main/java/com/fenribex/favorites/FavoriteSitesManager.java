/*
 * Keeps the favorite sites in the favorites table of the app database through a single enum
 * instance and tells the registered listeners after each add or remove. Listeners are held by key,
 * so registering a second one with the same key replaces the first. getFavorites reads every row
 * in id order and rebuilds each icon from its stored PNG bytes.
 */
package com.fenribex.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenribex.dao.AppDatabase;
import com.fenribex.download.core.FavoriteSite;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The favorite sites, kept in the app's database, and the listeners told of their changes.
 */
public enum FavoriteSitesManager {
    INSTANCE;

    /**
     * Insertion order is the order in which listeners are told. Guarded by this instance's lock.
     */
    private final Map<String, FavoriteSiteListener> listeners = new LinkedHashMap<>();

    public List<FavoriteSite> getFavorites() {
        List<FavoriteSite> favorites = new ArrayList<>();
        Cursor cursor = AppDatabase.get().rawQuery(
                "SELECT _id, url, title, icon FROM favorites ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                // A row saved without an icon has a null blob and yields a null bitmap.
                byte[] icon = cursor.getBlob(3);
                favorites.add(new FavoriteSite(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length)));
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }

    /** Adds the site; false when its URL is already a favorite. */
    public boolean addFavoriteSite(String url, String domain, String title, Bitmap icon) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // An empty or missing title falls back to the URL.
        values.put("title", title == null || title.isEmpty() ? url : title);
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
        // insert returns -1 when the row could not be added, and listeners hear only of a real
        // insert.
        boolean added = AppDatabase.get().insert("favorites", null, values) != -1;
        if (added) {
            notifyListeners();
        }
        return added;
    }

    public void removeFavoriteSite(long id) {
        AppDatabase.get().delete("favorites", "_id = ?", new String[]{Long.toString(id)});
        // Listeners are told even when no row had this id.
        notifyListeners();
    }

    public synchronized void addFavoriteSitesListener(FavoriteSiteListener listener) {
        listeners.put(listener.getKey(), listener);
    }

    public synchronized void removeFavoriteSitesListener(String key) {
        listeners.remove(key);
    }

    private void notifyListeners() {
        List<FavoriteSiteListener> current;
        synchronized (this) {
            // Copied under the lock so the callbacks run outside it and may add or remove
            // listeners without disturbing the loop.
            current = new ArrayList<>(listeners.values());
        }
        for (FavoriteSiteListener listener : current) {
            listener.favoriteSitesChanged();
        }
    }
}
