/*
 * Turns a DownloadListener that listens at a single progress level into one hook. Progress, speed,
 * start, success, pause and failure events all call updateListRow with their item. The key is
 * passed to the parent listener and is later used to remove the listener, as TorrentsFragment does
 * with its class name.
 */
package com.fenribex.view.fragments;

import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadListener;
import com.fenribex.download.Progress;
import com.fenribex.download.ProgressReadLevel;

import java.util.Map;

/**
 * A listener of one progress level that redraws a download's row on each of its events.
 */
abstract class AbstractDownloadListener extends DownloadListener {

    AbstractDownloadListener(String key, ProgressReadLevel level) {
        // The single level is wrapped in a one-element array, which is the form the parent
        // constructor takes.
        super(key, new ProgressReadLevel[]{level});
    }

    /**
     * onFileDeleted is not routed here; a subclass that needs to react to deletions overrides it
     * separately.
     */
    protected abstract void updateListRow(DownloadItem downloadItem);

    @Override
    public void fileDownloadProgress(DownloadItem item, Map<String, Progress> progresses) {
        updateListRow(item);
    }

    @Override
    public void fileDownloadSpeed(DownloadItem item, Map<String, Progress> progresses) {
        updateListRow(item);
    }

    @Override
    public void onDownloadStart(DownloadItem item) {
        updateListRow(item);
    }

    @Override
    public void onDownloadSuccess(DownloadItem item) {
        updateListRow(item);
    }

    @Override
    public void onDownloadPaused(DownloadItem item) {
        updateListRow(item);
    }

    @Override
    public void onDownloadFail(DownloadItem item) {
        updateListRow(item);
    }
}
