package com.obromex.ubi.adapters.holders;

import android.view.View;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/** Views of a drawer row: title (icon as compound drawable) and count badge. */
public class DrawerItemHolder {
    private final TextView titleView;
    private final TextView badgeView;

    public DrawerItemHolder(View view) {
        titleView = view.findViewById(R.id.tvDrawerTitle);
        badgeView = view.findViewById(R.id.tvBadge);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getBadgeView() {
        return badgeView;
    }
}
