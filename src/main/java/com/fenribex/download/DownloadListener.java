package com.fenribex.download;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Told of the downloads' events, on the UI thread. Progress and speed come for the levels that the
 * listener reads: TASK_PROGRESS to fileDownloadProgress and fileDownloadSpeed, TASK_FILES_PROGRESS
 * to notify with the torrents whose files moved on.
 */
public abstract class DownloadListener {
    private final String key;
    private final List<ProgressReadLevel> levels;

    public DownloadListener(String key, ProgressReadLevel[] levels) {
        this.key = key;
        this.levels = Arrays.asList(levels);
    }

    public String getKey() {
        return key;
    }

    public boolean reads(ProgressReadLevel level) {
        return levels.contains(level);
    }

    public void fileDownloadProgress(DownloadItem item, Map<String, Progress> progresses) {
    }

    public void fileDownloadSpeed(DownloadItem item, Map<String, Progress> progresses) {
    }

    public void onDownloadStart(DownloadItem item) {
    }

    public void onDownloadSuccess(DownloadItem item) {
    }

    public void onDownloadPaused(DownloadItem item) {
    }

    public void onDownloadFail(DownloadItem item) {
    }

    public void onFileDeleted(DownloadItem item) {
    }

    public void notify(List<DownloadItem> items) {
    }
}
