package com.fenribex.view.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** Asks for more data once when the list is scrolled to within a few rows of its end. */
abstract class ScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int askedAtCount = -1;

    ScrollListener(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
    }

    protected abstract void onLoadData(int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (total != askedAtCount && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            askedAtCount = total;
            onLoadData(total);
        }
    }
}
