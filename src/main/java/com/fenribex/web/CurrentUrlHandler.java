/*
 * Two URL-keyed maps guarded by the instance lock. A later report for the same URL replaces the
 * earlier one, and a lookup for an unknown URL gives null.
 */
package com.fenribex.web;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** The titles and icons that the pages of one tab reported, by URL. */
public class CurrentUrlHandler {
    private final Map<String, String> titles = new HashMap<>();
    private final Map<String, Bitmap> icons = new HashMap<>();

    public synchronized String getTitle(String url) {
        return titles.get(url);
    }

    public synchronized Bitmap getFavIcon(String url) {
        return icons.get(url);
    }

    public synchronized void setTitle(String url, String title) {
        titles.put(url, title);
    }

    public synchronized void setFavIcon(String url, Bitmap icon) {
        icons.put(url, icon);
    }
}
