/*
 * Forwards a tab row's show and close actions to MainActivity, which the given Activity must be or
 * the constructor throws. After a close it refreshes the tabs section's list and add button.
 */
package com.fenribex.view.toolbar.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.common.view.sections.browser.BrowserTabsSection;

/**
 * What a tab row's controls do: show the tab in the browser section, or close it.
 */
public class TabsToolbarAdapter {

    private final MainActivity activity;
    private final BrowserTabsSection section;

    public TabsToolbarAdapter(Activity activity, BrowserTabsSection section) {
        this.activity = (MainActivity) activity;
        this.section = section;
    }

    public void showTab(int position) {
        activity.showBrowserTab(position);
    }

    public void closeTab(int position) {
        activity.closeBrowserTab(position);
        // The section is cast to a Fragment; with no view yet the tab is still closed but nothing
        // is refreshed.
        View view = ((Fragment) section).getView();
        if (view != null) {
            // The list's adapter is a HeaderViewListAdapter, so the BaseAdapter inside it is the
            // one told of the change.
            ListView list = (ListView) view.findViewById(R.id.tabs_list);
            ((BaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                    .notifyDataSetChanged();
            // The add button shows again only if the activity now allows another tab.
            view.findViewById(R.id.fab).setVisibility(activity.canAddNewBrowserTab() ? View.VISIBLE : View.GONE);
        }
    }
}
