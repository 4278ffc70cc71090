/*
 * The torrent files section's toolbar; it adds nothing to the base title and progress bar.
 */
package com.fenribex.common.view.toolbar;

import android.app.Activity;

import com.fenribex.common.view.sections.torrents.TorrentFilesSection;

public class TorrentFilesToolbar extends SectionToolbar {
    public TorrentFilesToolbar(Activity activity, TorrentFilesSection section) {
        super(activity, section);
    }
}
