/*
 * Stores the browser's visits in the browsing_history table and reads them back as
 * BrowsingHistoryEntity objects, with each visit time kept as epoch milliseconds. All reads go
 * through query(), which maps columns by position in the order COLUMNS selects them.
 */
package com.fenribex.history;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenribex.dao.AppDatabase;
import com.fenribex.dao.BrowsingHistoryEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The dated visits of the browser, read by the history section.
 */
public enum BrowsingHistoryManager {
    INSTANCE;

    private static final String COLUMNS = "SELECT _id, url, title, visit_date FROM browsing_history";

    /**
     * Package-private, so only code of this package records visits.
     */
    void add(String url, String title, Date visitDate) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("visit_date", visitDate.getTime());
        AppDatabase.get().insert("browsing_history", null, values);
    }

    public long getBrowsingHistoryCount() {
        Cursor cursor = AppDatabase.get().rawQuery("SELECT COUNT(*) FROM browsing_history", null);
        try {
            // Zero when the count query yields no row.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The newest visit, or null. */
    public BrowsingHistoryEntity getLastBrowsingHistory() {
        // Visits with the same time are ordered by the newest _id.
        List<BrowsingHistoryEntity> list = query(COLUMNS + " ORDER BY visit_date DESC, _id DESC LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The oldest visit, or null. */
    public BrowsingHistoryEntity getFirstBrowsingHistory() {
        List<BrowsingHistoryEntity> list = query(COLUMNS + " ORDER BY visit_date, _id LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The visits from after (included) to before (excluded), the newest first. */
    public List<BrowsingHistoryEntity> getLastBrowsingHistory(Date after, Date before) {
        // A half-open range: with after at midnight of a day and before at the next midnight, this
        // gives exactly that day's visits. A visit at the second midnight falls into the next day.
        return query(COLUMNS + " WHERE visit_date >= ? AND visit_date < ? ORDER BY visit_date DESC, _id DESC",
                Long.toString(after.getTime()), Long.toString(before.getTime()));
    }

    public void delete(BrowsingHistoryEntity entity) {
        // Removes the row by its id only, so other visits to the same URL stay.
        AppDatabase.get().delete("browsing_history", "_id = ?", new String[]{entity.getId().toString()});
    }

    private List<BrowsingHistoryEntity> query(String sql, String... args) {
        List<BrowsingHistoryEntity> list = new ArrayList<>();
        Cursor cursor = AppDatabase.get().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow COLUMNS: id, url, title, then visit_date turned back into
                // a Date.
                list.add(new BrowsingHistoryEntity(cursor.getLong(0), cursor.getString(1),
                        cursor.getString(2), new Date(cursor.getLong(3))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
