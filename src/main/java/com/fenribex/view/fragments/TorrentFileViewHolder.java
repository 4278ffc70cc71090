/*
 * Holds one torrent file row and the file it currently shows. bind stores the file and draws it,
 * and update redraws the same file later. Progress is shown on a 0 to 1000 scale.
 */
package com.fenribex.view.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.util.Utils;

/** The views of a torrent file's row, and the file that it shows. */
public class TorrentFileViewHolder {
    private final View row;
    /**
     * Stays null until bind is called; update does nothing while it is null.
     */
    private TorrentFileDownload file;

    public TorrentFileViewHolder(View row) {
        this.row = row;
    }

    public void bind(TorrentFileDownload file) {
        this.file = file;
        update();
    }

    /** Shows the file's progress as it is now. */
    public void update() {
        if (file == null) {
            return;
        }
        ((TextView) row.findViewById(R.id.torrent_file_name)).setText(file.getPath());
        ((TextView) row.findViewById(R.id.torrent_file_info)).setText(
                Utils.formatSize(row.getContext(), file.getDone()) + " / " + Utils.formatSize(row.getContext(), file.getSize()));
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.torrent_file_progress);
        // A scale of 1000 gives tenth-of-a-percent steps: 250 of 1000 bytes done is shown as 250,
        // a quarter of the bar.
        progress.setMax(1000);
        // The division is guarded by the size check, so a file of size zero shows a full bar.
        progress.setProgress(file.getSize() > 0 ? (int) (file.getDone() * 1000 / file.getSize()) : 1000);
        // markShown is called after every redraw, including repeated updates of the same file.
        file.markShown();
    }
}
