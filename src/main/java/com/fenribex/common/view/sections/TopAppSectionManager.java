package com.fenribex.common.view.sections;

import android.app.Activity;

import com.fenribex.MainActivity;

/**
 * Section calls that rows and buttons make without holding the activity.
 */
public final class TopAppSectionManager {

    private static MainActivity activity;

    public static void setActivity(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /** Opens the URL in a new tab when one can be added, else in the current tab. */
    public static void openUrlInNewOrCurrentTab(Activity activity, String url) {
        MainActivity mainActivity = (MainActivity) activity;
        if (mainActivity.canAddNewBrowserTab()) {
            mainActivity.addNewBrowserTab(url, true);
        } else {
            mainActivity.showBrowserTab(url);
        }
    }

    /** Shows the browser section with its current tab. */
    public static void refreshBrowserFragment() {
        if (activity != null) {
            activity.showSection(1);
        }
    }
}
