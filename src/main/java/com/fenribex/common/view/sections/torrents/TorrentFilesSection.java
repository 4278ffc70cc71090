/*
 * The torrent files section; MainActivity sets the download id before showing it.
 */
package com.fenribex.common.view.sections.torrents;

import com.fenribex.common.view.sections.TopAppSection;

public interface TorrentFilesSection extends TopAppSection {
    void setTorrentDownloadItemId(long torrentDownloadId);
}
