/*
 * Lists the files of one torrent download, one row per file, using the array that the item returns
 * on each call. Each new row gets a TorrentFileViewHolder stored in its tag, and binding a row
 * hands the file to that holder, which draws the name, sizes and progress.
 */
package com.fenribex.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.view.fragments.TorrentFileViewHolder;

/** One row per file of a torrent, with its size and its own progress. */
public class TorrentFilesAdapter extends BaseAdapter {

    private final MainActivity activity;
    private final TorrentDownloadItem item;

    public TorrentFilesAdapter(MainActivity activity, TorrentDownloadItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public int getCount() {
        TorrentFileDownload[] files = item.getTorrentFiles();
        // A torrent whose files are not known yet gives a null array, which is shown as an empty
        // list.
        return files == null ? 0 : files.length;
    }

    @Override
    public TorrentFileDownload getItem(int position) {
        return item.getTorrentFiles()[position];
    }

    @Override
    public long getItemId(int position) {
        // Files have no ids of their own, so the position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.row_torrent_file, parent, false);
            // The holder is created only when a row is inflated; a recycled row keeps its holder
            // and is only bound to its new file.
            row.setTag(new TorrentFileViewHolder(row));
        }
        updateViewData(row, getItem(position));
        return row;
    }

    /**
     * Also callable from outside getView to redraw a row that is already on screen; the row must
     * have come from this adapter so that its tag holds the holder.
     */
    public void updateViewData(View row, TorrentFileDownload file) {
        ((TorrentFileViewHolder) row.getTag()).bind(file);
    }
}
