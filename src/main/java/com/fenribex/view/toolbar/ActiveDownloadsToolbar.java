/*
 * A section toolbar for the active downloads section that adds nothing to SectionToolbar.
 */
package com.fenribex.view.toolbar;

import android.app.Activity;

import com.fenribex.common.view.sections.base.BaseSection;
import com.fenribex.common.view.toolbar.SectionToolbar;

public class ActiveDownloadsToolbar extends SectionToolbar {
    public ActiveDownloadsToolbar(Activity activity, BaseSection section) {
        // All behaviour comes from SectionToolbar.
        super(activity, section);
    }
}
