package com.fenribex.util;

import android.app.Activity;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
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

    /** Before Lollipop the button's shadow is drawn inside its margins: take it out of them. */
    public static void fixFabMargins(Activity activity, FloatingActionButton fab) {
        if (Build.VERSION.SDK_INT < 21 && fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            fab.setLayoutParams(params);
        }
    }
}
