/*
 * An ArrayAdapter of URL strings that is filled only through its filter. refresh() copies the
 * recent sites from WebHistoryManager into a private list, and each filtering pass matches the
 * typed text against that list's URLs and titles. The list is locked on both sides because
 * filtering runs on the Filter's worker thread while refresh() may run on another.
 */
package com.fenribex.view.toolbar.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.download.core.WebHistory;
import com.fenribex.history.WebHistoryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Address suggestions: the visited sites whose URL or title holds what was typed.
 */
public class BrowserToolbarAdapter extends ArrayAdapter<String> {

    private final List<WebHistory> sites = new ArrayList<>();

    /**
     * Starts with an empty list of strings and loads the sites at once, so the first filter pass
     * has data.
     */
    public BrowserToolbarAdapter(Activity activity, BrowserTab tab) {
        super(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        refresh();
    }

    /** Reads the visited sites again. */
    public void refresh() {
        List<WebHistory> recent = WebHistoryManager.INSTANCE.getRecentSites();
        synchronized (sites) {
            sites.clear();
            sites.addAll(recent);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lowercased with Locale.ROOT; a null constraint becomes "", which
                // every string contains, so all sites match. For example, typed "News" matches a
                // site titled "Daily news".
                String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                List<String> urls = new ArrayList<>();
                synchronized (sites) {
                    for (WebHistory site : sites) {
                        // A null title becomes empty, so such a site can match only by its URL.
                        String title = site.getTitle() == null ? "" : site.getTitle().toLowerCase(Locale.ROOT);
                        if (site.getUrl().toLowerCase(Locale.ROOT).contains(typed) || title.contains(typed)) {
                            urls.add(site.getUrl());
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = urls;
                results.count = urls.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; the adapter's strings are replaced as a whole, and a null
                // values leaves the list empty.
                clear();
                if (results.values != null) {
                    addAll((List<String>) results.values);
                }
                notifyDataSetChanged();
            }
        };
    }
}
