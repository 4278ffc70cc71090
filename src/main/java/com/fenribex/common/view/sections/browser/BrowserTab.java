/*
 * Declares a browser tab's operations: can/do pairs for back, forward, favorites, reload and stop,
 * plus opening a URL, clearing the cache, and the title, icon, URL and screenshot it reports.
 */
package com.fenribex.common.view.sections.browser;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenribex.common.view.sections.TopAppSection;

/**
 * One browser tab: a web page or the recent-sites screen, driven by its toolbar.
 */
public interface BrowserTab extends TopAppSection {
    boolean goBackward();

    boolean goForward();

    boolean canGoBackward();

    boolean canGoForward();

    void clearCache();

    boolean canAddToFavorites();

    void addToFavorites();

    boolean canReload();

    void reload();

    boolean canStop();

    void stop();

    void open(String url);

    Bitmap getCustomIcon();

    String getCustomTitle();

    String getUrl();

    String getScreenShotTimestamp();

    Bitmap getScreenShot(int width, int height);

    int getTabNumber();

    /**
     * MainActivity keeps this equal to the tab's index in its tab list.
     */
    void setTabNumber(int tabNumber);

    Bundle getArguments();
}
