/*
 * Immutable record of a visited site as the app keeps it: row id, URL, title, number of visits and
 * the path of its page picture, all set once by the constructor and read only through getters.
 */
package com.fenribex.download.core;

/** A visited site: its URL, title, visit count and the path of its page picture. */
public class WebHistory {
    private final long id;
    private final String url;
    private final String title;
    private final int visits;
    private final String screenShotPath;

    public WebHistory(long id, String url, String title, int visits, String screenShotPath) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.visits = visits;
        this.screenShotPath = screenShotPath;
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

    public int getVisits() {
        return visits;
    }

    public String getScreenShotPath() {
        return screenShotPath;
    }
}
