/*
 * Builds on SectionToolbar with one button in its title row, using the toolbar_refresh id and
 * label.
 */
package com.fenribex.common.view.toolbar;

import android.app.Activity;
import android.view.View;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.browser.HistorySection;

/** The history's bar, with a button that reloads the list. */
public class HistoryToolbar extends SectionToolbar {
    public HistoryToolbar(Activity activity, final HistorySection section) {
        super(activity, section);
        addButton(R.id.toolbar_refresh, R.string.toolbar_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the section passed to the constructor, so each toolbar refreshes the
                // section that built it.
                section.refresh();
            }
        });
    }
}
