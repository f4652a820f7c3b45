/*
 * Shows a recall notice for one vehicle. The vehicle id and a Recall are taken from saved state or
 * else the intent, and the vehicle is requested so a loaded result can be set as the crash
 * vehicle. The recall id, a reformatted recall date and up to three non-empty text rows are then
 * rendered. onSaveInstanceState writes the same two keys, so a recreated screen shows the same
 * recall.
 */
package com.obromex.ubi;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obromex.dd.data.requests.VehicleRequest;
import com.obromex.dd.networking.model.Recall;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.DateFormatUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RecallActivity extends MainActivity {

  /**
   * Stays 0 when there is no saved state and the intent has no id extra.
   */
  private long vehicleId = 0;
  private Recall recall;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_recall);
    super.onCreate(savedInstanceState);

    setTitle(getString(R.string.title_recall_notice));

    final Vehicle vehicle = getVehicle();

    TextView tvCode = findViewById(R.id.tvCode);
    TextView tvStatus = findViewById(R.id.tvStatus);

    LinearLayout infoLL = findViewById(R.id.llInfoList);
    LinearLayout llList = findViewById(R.id.llList);

    // get from bundle properties
    if (savedInstanceState != null) {
      vehicleId = savedInstanceState.getLong("_id");
      recall = savedInstanceState.getParcelable("recallInfo");
    } else {
      if (getIntent() != null) {
        vehicleId = getIntent().getLongExtra("_id", 0);
        recall = getIntent().getParcelableExtra("recallInfo");
      }
    }

    // The request is keyed by vehicleId. A non-null result becomes the crash vehicle, and failures
    // are ignored.
    spiceManager.execute(new VehicleRequest(vehicleId), new RequestListener<Vehicle>() {
      @Override
      public void onRequestFailure(SpiceException e) {

      }

      @Override
      public void onRequestSuccess(Vehicle vehicle) {
        onVehicleLoaded(vehicle);
      }

      public void onVehicleLoaded(Vehicle vehicle) {
        if (vehicle != null) {
          setCrashVehicle(vehicle);
        }
      }
    });

    ((TextView) findViewById(R.id.tvVehicleName)).setText(String.format(getString(R.string.recall_vehicle_name), vehicle.getName()));

    // With no recall, the code and status views keep their layout content and no detail rows are
    // added.
    if (recall != null) {
      tvCode.setText(getString(R.string.Recall_recall_id) + recall.getRecallId());
      if (!TextUtils.isEmpty(recall.getRecallDate())) {
        SimpleDateFormat requestFormatter = DateFormatUtils.getServerDateFormat();
        SimpleDateFormat displayFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        // The date is parsed as GMT and shown as MM/dd/yyyy in the stored offset zone, which
        // defaults to GMT+00:00. For example, an instant at 02:00 GMT shows the previous day with
        // an offset of GMT-05:00.
        requestFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        displayFormatter.setTimeZone(TimeZone.getTimeZone(prefs.getString("time_zone_offset", "GMT+00:00")));
        try {
          Date startTime = requestFormatter.parse(recall.getRecallDate());
          tvStatus.setText(getString(R.string.Recall_recall_date) + displayFormatter.format(startTime));
        } catch (ParseException e) {
          // If parsing fails, the raw date string is shown after the label instead.
          tvStatus.setText(getString(R.string.Recall_recall_date) + recall.getRecallDate());
          e.printStackTrace();
        }
      } else {
        tvStatus.setVisibility(View.GONE);
      }

      LayoutInflater inflater = getLayoutInflater();

      // A null or empty field adds no row. Consequence and corrective action are added to infoLL,
      // while the defect description goes to llList.
      if (recall.getConsequence() != null && !recall.getConsequence().equals("")) {
        // Inflating with llList as the parent and false for attach only sets layout params. The
        // row is added by the explicit addView call.
        View item = inflater.inflate(R.layout.recall_detail_item, llList, false);

        TextView tvTitle = item.findViewById(R.id.tvTitle);
        TextView tvText = item.findViewById(R.id.tvText);

        tvTitle.setText(getString(R.string.Recall_consequence));
        tvText.setText(recall.getConsequence());

        infoLL.addView(item);
      }
      if (recall.getCorrectiveAction() != null && !recall.getCorrectiveAction().equals("")) {
        View item = inflater.inflate(R.layout.recall_detail_item, llList, false);

        TextView tvTitle = item.findViewById(R.id.tvTitle);
        TextView tvText = item.findViewById(R.id.tvText);

        tvTitle.setText(getString(R.string.Recall_corrective_action));
        tvText.setText(recall.getCorrectiveAction());

        infoLL.addView(item);
      }
      if (recall.getDefectDescription() != null && !recall.getDefectDescription().equals("")) {
        View item = inflater.inflate(R.layout.recall_detail_item, llList, false);

        TextView tvTitle = item.findViewById(R.id.tvTitle);
        TextView tvText = item.findViewById(R.id.tvText);

        tvTitle.setText(getString(R.string.Recall_defect_description));
        tvText.setText(recall.getDefectDescription());

        llList.addView(item);
      }
    }
  }

  @Override
  protected void onResume() {
    Analytics.trackScreen(this, "Recall Notice Screen");
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Plays a slide-right transition as the screen closes.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  @Override
  protected void applyTitleBarStyle() {
    // Colours the toolbar for recall screens and turns the title and the listed icons white.
    int toolbarBackground = ContextCompat.getColor(this, R.color.RecallActivity_action_bar);
    final int titleColor = Color.WHITE;

    setToolbarBackground(toolbarBackground);
    setToolbarTitleColor(titleColor);

    PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
    ContextCompat.getDrawable(this, R.drawable.ic_arrow_left).setColorFilter(Color.WHITE, mode);
    ContextCompat.getDrawable(this, R.drawable.ic_menu).setColorFilter(Color.WHITE, mode);
    ContextCompat.getDrawable(this, R.drawable.ic_menu_close).setColorFilter(Color.WHITE, mode);
    ContextCompat.getDrawable(this, R.drawable.ic_map).setColorFilter(Color.WHITE, mode);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stores the same keys that onCreate reads back from savedInstanceState.
    outState.putLong("_id", vehicleId);
    outState.putParcelable("recallInfo", recall);
    super.onSaveInstanceState(outState);
  }
}
