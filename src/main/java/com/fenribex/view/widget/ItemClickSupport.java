/*
 * Gives each row a RecyclerView attaches one shared click listener, also set on the clickable
 * views inside the row, and reports clicks through a single OnItemClickListener that can be set
 * later. The row's layout position is worked out when the click happens, not when the listener was
 * set, so a moved row reports its current place. addTo makes a new instance on each call.
 */
package com.fenribex.view.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Clicks on the rows of a RecyclerView, and on the clickable views in them: the listener gets the
 * view that was clicked, so that a row's control can be told from the row.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // findContainingItemView walks up from a control to its row; a view that is not in the
            // list gives null and so NO_POSITION.
            View row = recyclerView.findContainingItemView(v);
            int position = row == null ? RecyclerView.NO_POSITION : recyclerView.getChildLayoutPosition(row);
            // Clicks with no listener set, or on a row that has no layout position, are dropped.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(clickListener);
                if (view instanceof ViewGroup) {
                    listenToControls((ViewGroup) view);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private void listenToControls(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A clickable child takes the listener and its own children are not searched; a group
            // that is not clickable is searched down its tree.
            if (child.isClickable()) {
                child.setOnClickListener(clickListener);
            } else if (child instanceof ViewGroup) {
                listenToControls((ViewGroup) child);
            }
        }
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
