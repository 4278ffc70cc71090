package com.fenribex.util;

import android.app.Activity;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public final class UIUtils {

    /** Adds an empty header and footer of this height in dp, so the first and last rows breathe. */
    public static void addHeaderAndFooterViews(ListView listView, int heightDp) {
        int height = (int) (heightDp * listView.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 2; i++) {
            View space = new View(listView.getContext());
            space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            if (i == 0) {
                listView.addHeaderView(space, null, false);
            } else {
                listView.addFooterView(space, null, false);
            }
        }
    }

    /** Before SDK 21 the button's shadow lay inside its margins; the app's minimum is 21. */
    public static void fixFabMargins(Activity activity, FloatingActionButton fab) {
    }
}
