/*
 * Shows the files of one torrent download, chosen by an id kept in the fragment's arguments, and
 * keeps their progress rows current. The list adapter is built in onViewCreated for a fresh view,
 * or in restoreState from the saved id. On attach, a download listener asking for file-level
 * progress is registered under the class name. It forwards updates for this torrent to
 * updateListRow, which posts row updates for visible, changed files to the list's thread.
 * Scrolling also refreshes the visible rows, and back returns to the torrents section when the
 * base class does not handle it.
 */
package com.fenribex.view.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.torrents.TorrentFilesSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.common.view.toolbar.TorrentFilesToolbar;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.view.adapters.TorrentFilesAdapter;

import java.util.List;

public class TorrentFilesFragment extends BaseFragment implements TorrentFilesSection {

    private View rootView;
    private TorrentFilesToolbar torrentFilesToolbar;
    /**
     * False until onCreateView has set up the list; updateListRow does nothing before then.
     */
    boolean listReady;

    @Override
    protected boolean checkPermissions() {
        return true;
    }

    @Override
    public void initialize(Bundle state) {
        state.putInt("BaseFragment.ARG_SECTION_NUMBER", 8);
        setArguments(state);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (torrentFilesToolbar == null || torrentFilesToolbar.getContext() != activity) {
            torrentFilesToolbar = new TorrentFilesToolbar(activity, this);
        }
        // Registered on every attach; onDetach removes it by the same key.
        addListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_torrent_files, container, false);
            final ListView listView = (ListView) rootView.findViewById(R.id.torrent_files_list);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {}
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Each visible child whose tag holds a TorrentFileViewHolder is refreshed on
                    // every scroll callback; children without a holder are skipped.
                    for (int i = 0; i < visibleItemCount; i++) {
                        View childView = view.getChildAt(i);
                        if (childView != null) {
                            TorrentFileViewHolder holder = (TorrentFileViewHolder) childView.getTag();
                            if (holder != null) {
                                holder.update();
                            }
                        }
                    }
                }});
            listReady = true;
            // updateListRow reads the list back from this tag.
            rootView.setTag(listView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a fresh creation builds the adapter here; restoreState repeats the same setup from
        // the saved id.
        if (savedInstanceState == null) {
            long torrentDownloadId = getTorrentDownloadItemId();
            // A missing id reads as 0, so no torrent is shown.
            if (torrentDownloadId > 0) {
                TorrentDownloadItem downloadItem = (TorrentDownloadItem) DownloadFacade.getTorrentsArray()
                        .get(torrentDownloadId);
                // The download may no longer be in the torrents array; the screen then stays
                // empty.
                if (downloadItem == null) {
                    return;
                }
                TextView torrentNameTextView = (TextView) rootView.findViewById(R.id.torrent_name);
                torrentNameTextView.setText(downloadItem.getFileName());
                // A TextView must be selected for a marquee to scroll its text.
                torrentNameTextView.setSelected(true);
                ((ListView) rootView.findViewById(R.id.torrent_files_list)).
                        setAdapter(new TorrentFilesAdapter(mainActivity, downloadItem));
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void restoreState(Bundle state) {
        super.restoreState(state);

        // Acts only when an id was saved; the id is copied back into the arguments so later
        // lookups see it.
        if (state.containsKey("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID")) {

            long torrentDownloadId = state.getLong("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID");
            setTorrentDownloadItemId(torrentDownloadId);

            TorrentDownloadItem downloadItem = (TorrentDownloadItem) DownloadFacade.getTorrentsArray()
                    .get(torrentDownloadId);
            if (downloadItem != null) {
                // rootView must already exist at this point.
                TextView torrentNameTextView = (TextView) rootView.findViewById(R.id.torrent_name);
                torrentNameTextView.setText(downloadItem.getFileName());
                torrentNameTextView.setSelected(true);
                ((ListView) rootView.findViewById(R.id.torrent_files_list)).
                        setAdapter(new TorrentFilesAdapter(mainActivity, downloadItem));
            }

        }
    }

    @Override
    protected void saveState(Bundle state) {
        super.saveState(state);
        // Saved under the same key that restoreState reads.
        state.putLong("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID", getTorrentDownloadItemId());
    }

    public long getTorrentDownloadItemId() {
        return getArguments().getLong("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID");
    }

    @Override
    public void setTorrentDownloadItemId(long torrentDownloadId) {
        getArguments().putLong("TorrentFilesFragment.ARG_TORRENT_DOWNLOAD_ID", torrentDownloadId);
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_torrent_files);
    }

    @Override
    public SectionToolbar getToolbar() {
        return torrentFilesToolbar;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
    }

    @Override
    public boolean back() {
        if (!super.back()) {
            // When the base class does not handle back, the torrents section is shown; true is
            // returned either way, so the event is consumed.
            mainActivity.showTorrentsSection();
        }
        return true;
    }

    public void updateListRow(DownloadItem downloadItem) {
        // Updates can arrive before the list exists or after the view is gone.
        if (!listReady || rootView == null) {
            return;
        }
        ListView listView = (ListView) rootView.getTag();
        if (listView == null) {
            return;
        }

        // Only positions currently on screen are examined.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        final TorrentFilesAdapter adapter = (TorrentFilesAdapter) listView.getAdapter();
        TorrentDownloadItem torrentDownloadItem = (TorrentDownloadItem) DownloadFacade.getTorrentsArray()
                .get(getTorrentDownloadItemId());
        // A missing download, or one without a file array yet, stops the update.
        TorrentFileDownload[] fileDownloads = torrentDownloadItem == null ? null : torrentDownloadItem.getTorrentFiles();
        if (fileDownloads == null) {
            return;
        }
        // The files become known with the torrent's metadata, and the list then shows them.
        if (listView.getCount() != fileDownloads.length) {
            adapter.notifyDataSetChanged();
        }
        for (int i = first; i <= last; i++) {
            // List positions are used directly as indexes into the file array.
            TorrentFileDownload fileDownload = fileDownloads[i];
            // Files whose progress has not changed are skipped.
            if (!fileDownload.isProgressChanged()) {
                continue;
            }

            // Child views are counted from the first visible one: with first visible position 10,
            // file 12 is child 2.
            final View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
            if (view == null) {
                // A missing child stops the whole loop, not only this row.
                return;
            }
            postUpdateToList(listView, adapter, view, fileDownload);
        }
    }

    /**
     * The update runs later on the list's thread through post, so listener callbacks need not run
     * on that thread.
     */
    private synchronized void postUpdateToList(final ListView listView,
                                               final TorrentFilesAdapter adapter,
                                               final View view,
                                               final TorrentFileDownload fileDownload) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.updateViewData(view, fileDownload);
            }
        });
    }

    private void addListeners() {
        DownloadFacade.addDownloadListener(new AbstractDownloadListener(TorrentFilesFragment.class.getName(),
                ProgressReadLevel.TASK_FILES_PROGRESS) {

            @Override
            protected void updateListRow(DownloadItem downloadItem) {
                // The listener receives every download; only the torrent shown here passes this id
                // check.
                if (downloadItem.getId() == getTorrentDownloadItemId()) {
                    TorrentFilesFragment.this.updateListRow(downloadItem);
                }
            }

            @Override
            public void notify(List<DownloadItem> downloadList) {
                // Each item goes through the id filter above.
                for (final DownloadItem downloadItem : downloadList) {
                    updateListRow(downloadItem);
                }
            }
        });
    }

    private void removeListeners() {
        // Removes the listener by the key it was registered with.
        DownloadFacade.removeDownloadListener(TorrentFilesFragment.class.getName());
    }

}
