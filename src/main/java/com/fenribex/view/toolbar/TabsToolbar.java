/*
 * Keeps the TabsToolbarAdapter it was built with and offers a static helper that fills one tab row
 * from a BrowserTab. The helper reads that adapter back from the fragment's toolbar, so the
 * fragment's toolbar must be a TabsToolbar before any row is set up. Each row's click listeners
 * capture the row's position, so a row shown for another tab must go through the helper again.
 */
package com.fenribex.view.toolbar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.common.view.sections.browser.BrowserTabsSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.view.fragments.TabsFragment;
import com.fenribex.view.toolbar.adapter.TabsToolbarAdapter;

/**
 * The tabs section's bar. It also sets up a tab's row: title, icon, page picture, the current
 * tab's mark, and the row's switch and close controls, which go through its adapter.
 */
public class TabsToolbar extends SectionToolbar {

    private final TabsToolbarAdapter adapter;

    public TabsToolbar(Activity activity, BrowserTabsSection section, TabsToolbarAdapter adapter) {
        super(activity, section);
        this.adapter = adapter;
    }

    public static void setupBrowserTabRow(View row, BrowserTab tab, TabsFragment fragment, final int position) {
        // The cast throws ClassCastException if the fragment's toolbar is some other
        // SectionToolbar.
        final TabsToolbarAdapter adapter = ((TabsToolbar) fragment.getToolbar()).adapter;
        // A null or empty custom title shows the tab_new string instead.
        String title = tab.getCustomTitle();
        ((TextView) row.findViewById(R.id.tab_title)).setText(
                title == null || title.isEmpty() ? row.getContext().getString(R.string.tab_new) : title);
        Bitmap icon = tab.getCustomIcon();
        ((ImageView) row.findViewById(R.id.tab_icon)).setImageBitmap(icon);
        Bitmap screenShot = tab.getScreenShot(320, 200);
        ImageView picture = (ImageView) row.findViewById(R.id.tab_screenshot);
        // With no screenshot the placeholder is set, so the row never keeps a picture from an
        // earlier bind.
        if (screenShot != null) {
            picture.setImageBitmap(screenShot);
        } else {
            picture.setImageResource(R.drawable.page_placeholder);
        }
        // The mark is INVISIBLE rather than GONE, so it keeps its space in every row.
        row.findViewById(R.id.tab_current).setVisibility(
                fragment.getCurrentTabNumber() == position ? View.VISIBLE : View.INVISIBLE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.showTab(position);
            }
        });
        row.findViewById(R.id.tab_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.closeTab(position);
            }
        });
    }
}
