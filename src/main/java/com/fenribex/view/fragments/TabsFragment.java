/*
 * Lists the activity's open browser tabs in a ListView and offers a floating button to open
 * another tab. Rows are inflated here and bound by TabsToolbar.setupBrowserTabRow. The current tab
 * number lives in the fragment's arguments and passes through saved state, clamped to the tabs
 * that exist on restore. The inflated view is cached, and the button's visibility is rechecked
 * each time the view is returned.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.TopAppSectionManager;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.common.view.sections.browser.BrowserTabsSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.util.UIUtils;
import com.fenribex.view.toolbar.TabsToolbar;
import com.fenribex.view.toolbar.adapter.TabsToolbarAdapter;

public class TabsFragment extends BaseFragment implements BrowserTabsSection {

    private View rootView;
    private TabsToolbar tabsToolbar;
    FloatingActionButton floatingButton;

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    @Override
    public void initialize(Bundle state) {
        state.putInt("BaseFragment.ARG_SECTION_NUMBER", 9);
        setArguments(state);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (tabsToolbar == null || tabsToolbar.getContext() != activity) {
            // A toolbar from an earlier activity instance is rebuilt for the current one, with its
            // own adapter over this section.
            tabsToolbar = new TabsToolbar(activity, this, new TabsToolbarAdapter(activity, this));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
            final ListView listView = (ListView) rootView.findViewById(R.id.tabs_list);
            // Header and footer views are added before setAdapter, which older Android versions
            // require for ListView.
            UIUtils.addHeaderAndFooterViews(listView, 4);
            // Resource id 0 is passed because getView inflates its own row layout; the adapter
            // reads the activity's tab list.
            listView.setAdapter(new ArrayAdapter<BrowserTab>(inflater.getContext(), 0, mainActivity.getBrowserTabs()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Positions at or beyond the activity's tab count are not bound, and the
                    // recycled view is returned as it is.
                    if (position >= TabsFragment.this.mainActivity.getBrowserTabsCount()) {
                        return convertView;
                    }

                    View row = convertView;

                    // A recycled row is reused; only a missing one is inflated.
                    if (row == null) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        row = inflater.inflate(R.layout.row_tab, parent, false);
                    }

                    // Binding runs on every call, because a recycled row still shows the tab it
                    // held before.
                    TabsToolbar.setupBrowserTabRow(row, getItem(position), TabsFragment.this, position);
                    return row;
                }
            });

            floatingButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
            UIUtils.fixFabMargins(mainActivity, floatingButton);
            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.addNewBrowserTab();
                    // The browser section is refreshed after the new tab is added, so it shows
                    // that tab.
                    TopAppSectionManager.refreshBrowserFragment();
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on both paths, so the button hides whenever the activity cannot take a new tab;
        // floatingButton is assigned only on the first path and reused afterwards.
        floatingButton.setVisibility(mainActivity.canAddNewBrowserTab() ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    protected void restoreState(Bundle state) {
        // Example: a saved tab 5 with 3 tabs open gives min(5, 2) = 2; with no tabs open the
        // stored number becomes -1.
        super.restoreState(state);
        // The tab number lives in the arguments bundle so it survives recreation, within the tabs
        // that the activity holds now. A missing key reads as 0.
        getArguments().putInt("TabsFragment.ARG_CURRENT_TAB_NUMBER", Math.min(
                state.getInt("TabsFragment.ARG_CURRENT_TAB_NUMBER"), mainActivity.getBrowserTabsCount() - 1));
    }

    @Override
    protected void saveState(Bundle state) {
        super.saveState(state);
        // Written under the same key that restoreState reads.
        state.putInt("TabsFragment.ARG_CURRENT_TAB_NUMBER", getCurrentTabNumber());
    }

    @Override
    public int getCurrentTabNumber() {
        // A missing key reads as 0.
        return getArguments().getInt("TabsFragment.ARG_CURRENT_TAB_NUMBER");
    }

    @Override
    public void setCurrentTabNumber(int currentTabNumber) {
        getArguments().putInt("TabsFragment.ARG_CURRENT_TAB_NUMBER", currentTabNumber);
    }

    @Override
    public int getPrimaryColor() {
        // An alpha of 230 out of 255 makes this an almost opaque black.
        return Color.argb(230, 0, 0 , 0);
    }

    @Override
    public SectionToolbar getToolbar() {
        return tabsToolbar;
    }

    @Override
    public boolean isBannerEnabled() {
        return false;
    }

}
