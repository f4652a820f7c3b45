/*
 * Linear layout manager that matches the standard one except that it reports no support for
 * predictive item animations.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** LinearLayoutManager without predictive item animations. */
public class NpaLinearLayoutManager extends LinearLayoutManager {

    public NpaLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView animates item changes without predictive pre-layout.
        return false;
    }
}
