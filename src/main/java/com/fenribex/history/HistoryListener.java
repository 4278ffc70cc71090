package com.fenribex.history;

import com.fenribex.download.core.WebHistory;

/**
 * Told of changes to the visited sites. It is kept under the name of the class that creates it,
 * which removeHistoryListener takes.
 */
public interface HistoryListener {
    void onHistoryListUpdated();

    void onHistoryUpdated(WebHistory history);
}
