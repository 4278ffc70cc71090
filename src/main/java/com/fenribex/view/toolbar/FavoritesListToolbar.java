/*
 * The favorites list section's bar: it passes the activity and that section to SectionToolbar and
 * adds nothing else.
 */
package com.fenribex.view.toolbar;

import android.app.Activity;

import com.fenribex.common.view.sections.favorites.FavoritesListSection;
import com.fenribex.common.view.toolbar.SectionToolbar;

public class FavoritesListToolbar extends SectionToolbar {
    public FavoritesListToolbar(Activity activity, FavoritesListSection section) {
        super(activity, section);
    }
}
