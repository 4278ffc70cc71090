package com.fenribex.view.widget;

import android.content.Context;

/** The line between the rows of a list. */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
