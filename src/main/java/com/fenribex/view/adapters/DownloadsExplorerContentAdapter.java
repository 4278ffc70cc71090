/*
 * Binds a raw list of DownloadItem objects to RecyclerView rows showing the file name, size and
 * completion date. The list is kept by reference, so callers change it and then notify the
 * adapter. The context inflates rows and formats text, while the activity is the one openFile
 * launches the viewer from.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.download.DownloadItem;
import com.fenribex.util.FileUtils;
import com.fenribex.util.Utils;

import java.util.Date;
import java.util.List;

/** The finished downloads of an explorer tab; a row opens its file. */
public class DownloadsExplorerContentAdapter extends RecyclerView.Adapter<DownloadsExplorerContentAdapter.Holder> {

    private final Context context;
    private final MainActivity activity;
    private final List downloads;

    public DownloadsExplorerContentAdapter(Context context, MainActivity activity, List downloads) {
        this.context = context;
        this.activity = activity;
        this.downloads = downloads;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_explorer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Elements are cast here, so anything in the list that is not a DownloadItem fails at this
        // point.
        final DownloadItem item = (DownloadItem) downloads.get(position);
        ((TextView) holder.itemView.findViewById(R.id.explorer_item_name)).setText(item.getFileName());
        ((TextView) holder.itemView.findViewById(R.id.explorer_item_info)).setText(
                Utils.formatSize(context, item.getSize()) + " · "
                        + DateFormat.getDateFormat(context).format(new Date(item.getTimeCompleted())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(activity, item.getFile());
            }
        });
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }
}
