/*
 * Binds the views of DriverDetailsFragment's layout into that fragment's fields and clears them
 * again. The constructor looks up each id in the given root view and assigns the result, cast
 * where needed, to the matching field. unbind nulls the same fields and can succeed only once per
 * binding.
 */
package com.obromex.ubi;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.TouchableWrapperLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Holds the fragment between binding and unbinding so unbind knows which fields to clear.
 */
public class DriverDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses null here as the sign that the bindings
   * were already cleared.
   */
  private DriverDetailsFragment target;

  /**
   * source must be the inflated root containing every id used here. Each lookup throws if the id
   * is missing or the view has another type, and the message names the field, so a layout mismatch
   * fails at bind time rather than at first use.
   */
  public DriverDetailsFragment_ViewBinding(DriverDetailsFragment target, View source) {
    this.target = target;

    // Assigned directly, so each of these fields must be visible to this class rather than private
    // in the fragment.
    target.slidingUpPanellayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingUpPanellayout'", SlidingUpPanelLayout.class);
    target.llInfoTrip = Utils.findRequiredViewAsType(source, R.id.infoTrip, "field 'llInfoTrip'", LinearLayout.class);
    target.heartBeatLayout = Utils.findRequiredViewAsType(source, R.id.heartbeat_layout, "field 'heartBeatLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.flFuelLevelDisplay = Utils.findRequiredViewAsType(source, R.id.flFuelLevel, "field 'flFuelLevelDisplay'", FrameLayout.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    target.tvStatus1 = Utils.findRequiredViewAsType(source, R.id.tvStatus1, "field 'tvStatus1'", TextView.class);
    target.tvDateTime1 = Utils.findRequiredViewAsType(source, R.id.tvDateTime1, "field 'tvDateTime1'", TextView.class);
    target.tvDestinationToCar = Utils.findRequiredViewAsType(source, R.id.destinationToCar, "field 'tvDestinationToCar'", TextView.class);
    target.tvFuel = Utils.findRequiredViewAsType(source, R.id.tvFuel, "field 'tvFuel'", TextView.class);
    target.tvDiagnostics = Utils.findRequiredViewAsType(source, R.id.tvDiagnostics, "field 'tvDiagnostics'", TextView.class);
    target.tvAlerts = Utils.findRequiredViewAsType(source, R.id.tvAlerts, "field 'tvAlerts'", TextView.class);
    target.lastStatusTime = Utils.findRequiredViewAsType(source, R.id.last_status_time, "field 'lastStatusTime'", TextView.class);
    target.noSatellitesLabel = Utils.findRequiredViewAsType(source, R.id.no_satellites_timestamp_label, "field 'noSatellitesLabel'", TextView.class);
    target.ivFuel = Utils.findRequiredViewAsType(source, R.id.ivFuel, "field 'ivFuel'", ImageView.class);
    target.ivDiagnostics = Utils.findRequiredViewAsType(source, R.id.ivDiagnostics, "field 'ivDiagnostics'", ImageView.class);
    target.ivAlerts = Utils.findRequiredViewAsType(source, R.id.ivAlerts, "field 'ivAlerts'", ImageView.class);
    target.ivPower = Utils.findRequiredViewAsType(source, R.id.iv_power, "field 'ivPower'", ImageView.class);
    target.ivDataTrans = Utils.findRequiredViewAsType(source, R.id.iv_data_trans, "field 'ivDataTrans'", ImageView.class);
    target.ivGPS = Utils.findRequiredViewAsType(source, R.id.iv_gps, "field 'ivGPS'", ImageView.class);
    target.ivPowerBackground = Utils.findRequiredViewAsType(source, R.id.has_power, "field 'ivPowerBackground'", LinearLayout.class);
    target.ivDataTransBackground = Utils.findRequiredViewAsType(source, R.id.has_transmitting, "field 'ivDataTransBackground'", LinearLayout.class);
    target.noSatellitesLayout = Utils.findRequiredViewAsType(source, R.id.no_satellites_section, "field 'noSatellitesLayout'", RelativeLayout.class);
    // These lookups skip the type check, because the fields take a plain View.
    target.llDrivingInfo = Utils.findRequiredView(source, R.id.llDrivingInfo, "field 'llDrivingInfo'");
    target.llFuel = Utils.findRequiredView(source, R.id.llFuel, "field 'llFuel'");
    target.llVehicleAlert = Utils.findRequiredView(source, R.id.llVehicleAlert, "field 'llVehicleAlert'");
    target.ivKeepDriving = Utils.findRequiredViewAsType(source, R.id.ivKeepDriving, "field 'ivKeepDriving'", RelativeLayout.class);
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.mapContainer, "field 'mapContainer'", TouchableWrapperLayout.class);
    target.ibSatellite = Utils.findRequiredViewAsType(source, R.id.ibSatellite, "field 'ibSatellite'", ImageButton.class);
    target.ibTraffic = Utils.findRequiredViewAsType(source, R.id.ibTraffic, "field 'ibTraffic'", ImageButton.class);
    target.ibZoomIn = Utils.findRequiredViewAsType(source, R.id.ibZoomIn, "field 'ibZoomIn'", ImageButton.class);
    target.ibZoomOut = Utils.findRequiredViewAsType(source, R.id.ibZoomOut, "field 'ibZoomOut'", ImageButton.class);
    // The details root is looked up from source as well, so it must be a descendant of that view
    // or source itself.
    target.rlDetailsRoot = Utils.findRequiredView(source, R.id.sf_details_root, "field 'rlDetailsRoot'");
    target.ivNoTrips = Utils.findRequiredViewAsType(source, R.id.iv_no_trip, "field 'ivNoTrips'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later call fails at the check above instead of
    // clearing again.
    this.target = null;

    // Nulling each field drops the fragment's references to these views, so the views can be
    // released once they are destroyed.
    target.slidingUpPanellayout = null;
    target.llInfoTrip = null;
    target.heartBeatLayout = null;
    target.scrollView = null;
    target.flFuelLevelDisplay = null;
    target.tvLocation = null;
    target.tvStatus = null;
    target.tvDateTime = null;
    target.tvStatus1 = null;
    target.tvDateTime1 = null;
    target.tvDestinationToCar = null;
    target.tvFuel = null;
    target.tvDiagnostics = null;
    target.tvAlerts = null;
    target.lastStatusTime = null;
    target.noSatellitesLabel = null;
    target.ivFuel = null;
    target.ivDiagnostics = null;
    target.ivAlerts = null;
    target.ivPower = null;
    target.ivDataTrans = null;
    target.ivGPS = null;
    target.ivPowerBackground = null;
    target.ivDataTransBackground = null;
    target.noSatellitesLayout = null;
    target.llDrivingInfo = null;
    target.llFuel = null;
    target.llVehicleAlert = null;
    target.ivKeepDriving = null;
    target.mapContainer = null;
    target.ibSatellite = null;
    target.ibTraffic = null;
    target.ibZoomIn = null;
    target.ibZoomOut = null;
    target.rlDetailsRoot = null;
    target.ivNoTrips = null;
  }
}
