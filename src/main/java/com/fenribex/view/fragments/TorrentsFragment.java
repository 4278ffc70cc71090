/*
 * The torrent downloads screen, shown as section 5. It lists DownloadFacade's torrents through
 * ActiveDownloadsAdapter, opens a torrent's files when its row is tapped, and adds a download from
 * the FAB. From onResume to onPause it registers a download listener under its class name, and
 * every event from it redraws the whole list. Its root view and toolbar are kept across view and
 * attach cycles.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.toolbar.DefaultAppToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.view.adapters.ActiveDownloadsAdapter;
import com.fenribex.view.adapters.DownloadItemsHolder;

/**
 * Section 5: the torrent downloads with their progress and state; a row opens its files.
 */
public class TorrentsFragment extends BaseFragment {

    private View rootView;
    private DefaultAppToolbar toolbar;

    @Override
    protected boolean checkPermissions() {
        return true;
    }

    @Override
    public void initialize(Bundle args) {
        // The section number is stored in the bundle the caller passes in, and that bundle becomes
        // the fragment's arguments.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 5);
        setArguments(args);
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_torrents);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The toolbar is built with the activity, so a new one is made only when none exists or
        // the fragment is attached to a different activity.
        if (toolbar == null || toolbar.getContext() != activity) {
            toolbar = new DefaultAppToolbar(activity, this);
        }
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so the list, its adapter and the click listeners
        // are set up only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_active_downloads, container, false);
            final ListView listView = (ListView) rootView.findViewById(R.id.active_downloads_list);
            // The torrent array is read once, when the adapter is built.
            listView.setAdapter(new ActiveDownloadsAdapter(mainActivity, new DownloadItemsHolder(DownloadFacade.getTorrentsArray())));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id comes from the adapter's getItemId for the tapped row.
                    mainActivity.showTorrentFiles(id);
                }
            });
            rootView.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.addNewDownload();
                }
            });
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is undone in onPause by the same class-name key; it is added on each
        // resume.
        DownloadFacade.addDownloadListener(new AbstractDownloadListener(TorrentsFragment.class.getName(),
                ProgressReadLevel.TASK_PROGRESS) {
            @Override
            protected void updateListRow(DownloadItem downloadItem) {
                refresh();
            }

            @Override
            public void onFileDeleted(DownloadItem item) {
                // File deletions are not covered by AbstractDownloadListener's routing, so they
                // are handled here as well.
                refresh();
            }
        });
        // An explicit refresh catches changes that happened while the fragment was paused and had
        // no listener.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadFacade.removeDownloadListener(TorrentsFragment.class.getName());
    }

    private void refresh() {
        // rootView is set in onCreateView, which runs before onResume, so it is available when the
        // listener fires.
        ListView listView = (ListView) rootView.findViewById(R.id.active_downloads_list);
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
