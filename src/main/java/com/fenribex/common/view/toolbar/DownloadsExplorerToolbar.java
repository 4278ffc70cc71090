/*
 * A toolbar for the downloads explorer that adds nothing to the base title and progress bar.
 */
package com.fenribex.common.view.toolbar;

import android.app.Activity;

import com.fenribex.common.view.sections.explorer.DownloadsExplorerSection;

public class DownloadsExplorerToolbar extends SectionToolbar {
    public DownloadsExplorerToolbar(Activity activity, DownloadsExplorerSection section) {
        super(activity, section);
    }
}
