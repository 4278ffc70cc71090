/*
 * Shows the visited sites from WebHistoryManager as rows with a title, URL and page picture, and
 * loads a site in the BrowserFragment when its row is tapped. While a list observer is registered,
 * the adapter listens to the history manager, and each history event reloads the recent sites. The
 * new list and the redraw are then applied on the UI thread.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.download.core.WebHistory;
import com.fenribex.history.HistoryListener;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.view.fragments.BrowserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's recent-sites screen: the visited sites with the pictures of their pages. A row's
 * tap loads its site in the tab.
 */
public class RecentSitesAdapter extends BaseAdapter {

    private final Context context;
    private final BrowserFragment fragment;
    private final HistoryListener listener;
    /**
     * Starts empty, so getCount is 0 until an observer is registered.
     */
    private List<WebHistory> sites = new ArrayList<>();

    public RecentSitesAdapter(Context context, final MainActivity mainActivity, BrowserFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        // Both history events do the same thing: they reread the whole recent list rather than
        // patch one entry.
        listener = new HistoryListener() {
            @Override
            public void onHistoryListUpdated() {
                reload(mainActivity);
            }

            @Override
            public void onHistoryUpdated(WebHistory history) {
                reload(mainActivity);
            }
        };
    }

    /** The list is on screen: the sites are read again and followed while it stays. */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The list is read again here because history events that came while no observer was
        // registered were not heard.
        sites = WebHistoryManager.INSTANCE.getRecentSites();
        WebHistoryManager.INSTANCE.addHistoryListener(listener);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        WebHistoryManager.INSTANCE.removeHistoryListener(RecentSitesAdapter.class.getName());
    }

    private void reload(MainActivity mainActivity) {
        // The list is read on whichever thread sent the history event; only the swap and the
        // redraw go to the UI thread.
        final List<WebHistory> recent = WebHistoryManager.INSTANCE.getRecentSites();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is replaced and notifyDataSetChanged is called together in one
                // UI-thread step, so the list view never sees a new count without being told of
                // it.
                sites = recent;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public WebHistory getItem(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return sites.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_recent_site, parent, false);
        final WebHistory site = getItem(position);
        ((TextView) row.findViewById(R.id.recent_site_title)).setText(
                site.getTitle() == null ? site.getUrl() : site.getTitle());
        ((TextView) row.findViewById(R.id.recent_site_url)).setText(site.getUrl());
        ImageView picture = (ImageView) row.findViewById(R.id.recent_site_picture);
        // The picture file is decoded again each time a row is bound.
        if (site.getScreenShotPath() != null) {
            picture.setImageBitmap(BitmapFactory.decodeFile(site.getScreenShotPath()));
        } else {
            // The placeholder is set explicitly because a recycled row would otherwise keep the
            // previous site's picture.
            picture.setImageResource(R.drawable.page_placeholder);
        }
        // The listener is set again on every bind so that a recycled row opens the site it now
        // shows, not the one it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.load(site);
            }
        });
        return row;
    }
}
