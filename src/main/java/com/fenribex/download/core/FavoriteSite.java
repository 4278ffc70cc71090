/*
 * Immutable value of one favorite site as read from the app database: its row id, URL, title and
 * icon bitmap, which is null when the site was saved without one.
 */
package com.fenribex.download.core;

import android.graphics.Bitmap;

/** A site that the user added to the favorites. */
public class FavoriteSite {
    private final long id;
    private final String url;
    private final String title;
    private final Bitmap icon;

    public FavoriteSite(long id, String url, String title, Bitmap icon) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.icon = icon;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
