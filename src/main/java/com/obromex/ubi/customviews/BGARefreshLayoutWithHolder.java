package com.obromex.ubi.customviews;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** BGARefreshLayout that installs its own pull-down refresh header. */
public class BGARefreshLayoutWithHolder extends BGARefreshLayout {

    public BGARefreshLayoutWithHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshViewHolder(new BGANormalRefreshViewHolder(context, false));
    }

    public boolean isRefreshing() {
        return getCurrentRefreshStatus() == RefreshStatus.REFRESHING;
    }
}
