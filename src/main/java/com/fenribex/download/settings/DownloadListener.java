package com.fenribex.download.settings;

import com.fenribex.download.core.Download;

/** Told when a download changes state, or only its progress (downloadNotificationChanged). */
public interface DownloadListener {
    void downloadChanged(Download download);

    void downloadNotificationChanged(Download download);

    String getKey();
}
