/*
 * The settings section's toolbar, with just the base title and progress bar.
 */
package com.fenribex.common.view.toolbar;

import android.app.Activity;

import com.fenribex.common.view.sections.base.BaseSection;

public class SettingsToolbar extends SectionToolbar {
    public SettingsToolbar(Activity activity, BaseSection section) {
        super(activity, section);
    }
}
