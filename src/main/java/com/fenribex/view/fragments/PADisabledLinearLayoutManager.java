/*
 * A vertical LinearLayoutManager whose only change is that it reports no support for predictive
 * item animations, so the RecyclerView does not lay out extra items to animate changes.
 */
package com.fenribex.view.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** A vertical LinearLayoutManager without predictive item animations. */
class PADisabledLinearLayoutManager extends LinearLayoutManager {
    PADisabledLinearLayoutManager(Context context) {
        // The one-argument constructor keeps LinearLayoutManager's default vertical orientation.
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
