/*
 * Replaces the refresh layout's default header with a normal header whose three prompts come from
 * the app's string resources, and reports whether a refresh is running.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.obromex.tdrive.fleet.R;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** BGARefreshLayout that installs its own pull-down refresh header. */
public class BGARefreshLayoutWithHolder extends BGARefreshLayout {

    public BGARefreshLayoutWithHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        BGANormalRefreshViewHolder holder = new BGANormalRefreshViewHolder(context, false);
        // The library's own header texts are Chinese.
        holder.setPullDownRefreshText(context.getString(R.string.refresh_pull_down));
        holder.setReleaseRefreshText(context.getString(R.string.refresh_release));
        holder.setRefreshingText(context.getString(R.string.refresh_refreshing));
        // Installed in the constructor, so the header is in place before the layout is first used.
        setRefreshViewHolder(holder);
    }

    public boolean isRefreshing() {
        // True only in the REFRESHING state; the pulling and released states return false.
        return getCurrentRefreshStatus() == RefreshStatus.REFRESHING;
    }
}
