/*
 * Adapts a DownloadItemsHolder to an AdapterView, reading the count and items from it on each call
 * so that rows follow the live download list. getView inflates a row or reuses one, and bind fills
 * it. updateRow lets a caller refresh one row it already holds without a full data change. The row
 * buttons call DownloadFacade directly.
 */
package com.fenribex.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.util.Utils;

/**
 * The rows of the downloads: name, progress, size done of total, speed and state, with the
 * controls that pause, resume and delete a download.
 */
public class ActiveDownloadsAdapter extends BaseAdapter {

    private final MainActivity activity;
    private final DownloadItemsHolder holder;

    public ActiveDownloadsAdapter(MainActivity activity, DownloadItemsHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public int getCount() {
        return holder.size();
    }

    @Override
    public DownloadItem getItem(int position) {
        return holder.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    public int getItemIndex(DownloadItem item) {
        return holder.indexOf(item);
    }

    /**
     * Out-of-range positions, such as the row of a download that was just removed, are ignored.
     */
    public void updateRow(int position, View row) {
        if (position >= 0 && position < getCount()) {
            bind(row, getItem(position));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.row_download, parent, false);
        bind(row, getItem(position));
        return row;
    }

    private void bind(View row, final DownloadItem item) {
        ((TextView) row.findViewById(R.id.download_name)).setText(item.getFileName());
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.download_progress);
        progress.setMax(1000);
        // Progress is in tenths of a percent: 250 bytes done of 1000 gives 250 of 1000; an unknown
        // or zero size shows 0.
        progress.setProgress(item.getSize() > 0 ? (int) (item.getDone() * 1000 / item.getSize()) : 0);
        // The string array must list the states in the enum's declaration order, because the
        // ordinal indexes it.
        String state = activity.getResources().getStringArray(R.array.download_states)[item.getState().ordinal()];
        String size = Utils.formatSize(activity, item.getDone()) + " / "
                + (item.getSize() < 0 ? "?" : Utils.formatSize(activity, item.getSize()));
        String speed = item.getState() == DownloadItem.State.RUNNING
                ? " · " + Utils.formatSize(activity, item.getSpeed()) + "/s" : "";
        ((TextView) row.findViewById(R.id.download_status)).setText(size + speed + " · " + state);
        Button pause = (Button) row.findViewById(R.id.download_pause);
        // Captured at bind time, so a click acts on the state that was shown when the row was last
        // bound.
        final boolean active = item.getState() == DownloadItem.State.RUNNING
                || item.getState() == DownloadItem.State.QUEUED;
        pause.setText(active ? R.string.download_pause : R.string.download_resume);
        pause.setVisibility(item.getState() == DownloadItem.State.COMPLETED ? View.GONE : View.VISIBLE);
        // Listeners are set on every bind because rows are reused for other items.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active) {
                    DownloadFacade.pause(item);
                } else {
                    DownloadFacade.resume(item);
                }
            }
        });
        row.findViewById(R.id.download_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadFacade.delete(item);
            }
        });
    }
}
