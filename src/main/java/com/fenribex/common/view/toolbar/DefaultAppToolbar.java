/*
 * A section toolbar with only the base title and progress bar, and no buttons.
 */
package com.fenribex.common.view.toolbar;

import android.app.Activity;

import com.fenribex.view.fragments.BaseFragment;

public class DefaultAppToolbar extends SectionToolbar {
    public DefaultAppToolbar(Activity activity, BaseFragment section) {
        super(activity, section);
    }
}
