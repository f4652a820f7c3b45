/*
 * Binds DrivingLimitsActivity's two layout fields from a root view and clears them again on
 * unbind.
 */
package com.obromex.ubi;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obromex.tdrive.fleet.R;

public class DrivingLimitsActivity_ViewBinding implements Unbinder {

    private DrivingLimitsActivity drivingLimitsActivity;

    /**
     * findRequiredViewAsType throws if either id is missing or is not a LinearLayout, so a layout
     * without them fails here.
     */
    public DrivingLimitsActivity_ViewBinding(DrivingLimitsActivity drivingLimitsActivity, View view) {
        this.drivingLimitsActivity = drivingLimitsActivity;
        drivingLimitsActivity.contentLayout = Utils.findRequiredViewAsType(view, R.id.llContent, "field 'contentLayout'", LinearLayout.class);
        drivingLimitsActivity.llProgress = Utils.findRequiredViewAsType(view, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // The null check makes a second unbind do nothing.
        if (drivingLimitsActivity != null) {
            drivingLimitsActivity.contentLayout = null;
            drivingLimitsActivity.llProgress = null;
            drivingLimitsActivity = null;
        }
    }
}
