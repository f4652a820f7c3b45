/*
 * Shows a vehicle's driving limits (speed, daily mileage and a time-of-day range) as toggle rows
 * with value rows beneath them, and lets the user edit them. onResume calls loadLimits, whose
 * replies pass through applyLimits into the limits field and on to renderLimits, which rebuilds
 * every row from scratch. Each edit (toggle, speed picker, mileage input or time picker) changes
 * the Limit object in place while its row is disabled. It then sends an UpdateLimitRequest whose
 * createSaveListener listener either merges the server's copy or runs an undo, and in both cases
 * redraws and re-enables the content. startTime and endTime are shared between addTimeRow, which
 * fills them, and bindTimeRange, which shows them and seeds the pickers.
 */
package com.obromex.ubi;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obromex.dd.data.requests.GetLimitsRequest;
import com.obromex.dd.networking.requests.VehicleLimitsRequest;
import com.obromex.dd.networking.requests.UpdateLimitRequest;
import com.obromex.dd.networking.responses.LimitsResponse;
import com.obromex.dd.networking.model.ConstantMaxSpeed;
import com.obromex.dd.networking.model.DailyMileage;
import com.obromex.dd.networking.model.DrivingTime;
import com.obromex.dd.networking.model.Limit;
import com.obromex.dd.networking.model.LimitsArray;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.TimePickerDialogWrapper;
import com.obromex.ubi.utils.NumberUtils;
import com.obromex.ubi.utils.LocationUtils;
import com.obromex.ubi.utils.DateFormatUtils;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.UnitUtils;
import com.obromex.ubi.utils.DialogUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * spiceManager, inherited from MainActivity, sends every load and save request made here.
 */
public class DrivingLimitsActivity extends MainActivity {
    /**
     * Both views are assigned by ButterKnife.bind in onCreate; renderLimits empties and refills
     * contentLayout.
     */
    @BindView(R.id.llContent)
    LinearLayout contentLayout;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    private LayoutInflater inflater;
    private Vehicle vehicle;
    /**
     * Read from the launching intent or saved state; when false the speed row is never drawn.
     */
    private boolean speedMonitor;
    private Typeface lightFont, semiBoldFont;

    /**
     * Filled by addTimeRow from the stored start and end text, then read by bindTimeRange for
     * display and for the pickers' initial time; as fields they hold one range at a time.
     */
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    /**
     * The last non-empty set that was drawn; save listeners merge replies or restored values into
     * it before redrawing, and onSaveInstanceState stores it.
     */
    private LimitsArray limits;

    // Set when a toggle is reverted in code, so the next switch change is not sent to the server
    private boolean ignoreSwitchChange;
    private String speedUnit;
    private String distanceUnit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before ButterKnife.bind, which looks up llContent and llProgress in it
        // and fails if they are absent.
        super.setContentView(R.layout.activity_driving_limits);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        inflater = getLayoutInflater();
        setTitle(getResources().getString(R.string.title_limits_fragment));
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/EncodeSansNormal-300-Light.ttf");
        semiBoldFont = Typeface.createFromAsset(getAssets(), "fonts/EncodeSansNormal-600-SemiBold.ttf");
        // Saved state wins over the intent, so a recreated activity keeps its vehicle; limits are
        // not read back here because onResume loads them again.
        if (savedInstanceState != null) {
            vehicle = savedInstanceState.getParcelable("vehicle");
            speedMonitor = savedInstanceState.getBoolean("speed_monitor");
        } else if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            vehicle = extras.getParcelable("vehicle");
            speedMonitor = extras.getBoolean("speed_monitor");
        }

        // Both units are fixed here and appended to every value shown, e.g. "120 km" or "75 mph".
        if (!UnitUtils.isMetric()) {
            speedUnit = getString(R.string.mph);
            distanceUnit =  getString(R.string.miles);
        } else {
            speedUnit = getString(R.string.kmh);
            distanceUnit =  getString(R.string.km);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the rows are rebuilt from server replies each time the screen
        // returns to the front.
        loadLimits();
        Analytics.trackScreen(this, "Driving Limits Screen");
        super.onResume();
    }


    /**
     * loadLimits shows this overlay and its listeners hide it.
     */
    private void showProgress() {
        llProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        llProgress.setVisibility(View.GONE);
    }


    // Loads the limits from the first request, then always refreshes them from the vehicle request
    private void loadLimits() {
        Log.i("LimitsFragment", "getlimits");
        // The spinner stays up until a reply carrying limits arrives or the vehicle request ends,
        // whether it succeeds or fails.
        showProgress();

        // Both paths end in this listener, and only it reports errors to the user.
        final RequestListener<LimitsResponse> vehicleListener = new RequestListener<LimitsResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, DrivingLimitsActivity.this, "");
                hideProgress();
            }

            @Override
            public void onRequestSuccess(LimitsResponse response) {
                applyLimits(response.getLimits());
                hideProgress();

            }
        };

        // A failed first request shows nothing and falls straight through to the vehicle request.
        spiceManager.execute(new GetLimitsRequest(vehicle.getId(), VehicleLimitsRequest.LimitType.DRIVING), new RequestListener<LimitsResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                spiceManager.execute(new VehicleLimitsRequest(vehicle.getId(), VehicleLimitsRequest.LimitType.DRIVING), vehicleListener);
            }

            @Override
            public void onRequestSuccess(LimitsResponse response) {
                applyLimits(response.getLimits());
                // A null list leaves the spinner for the vehicle request's listener to clear.
                if(response.getLimits() != null) {
                    hideProgress();
                }
                spiceManager.execute(new VehicleLimitsRequest(vehicle.getId(), VehicleLimitsRequest.LimitType.DRIVING), vehicleListener);
            }
        });
    }


    private void applyLimits(LimitsArray limits) {
        // Kept only with the rows drawn from it. Rows are only redrawn when there is something to
        // show, so an empty reply leaves the current rows, and the limits they change, in place.
        if (limits != null) {
            if (limits.hasLimits()) {
                this.limits = limits;
                renderLimits(limits);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads back vehicle and speed_monitor; limits is written as well.
        outState.putParcelable("limits", limits);
        outState.putParcelable("vehicle", vehicle);
        outState.putBoolean("speed_monitor", speedMonitor);
        super.onSaveInstanceState(outState);
    }


    /**
     * One listener per request. The whole content is re-enabled at the end, undoing the disabling
     * done before the request was sent. undo puts back the change the request carried.
     */
    private RequestListener<LimitsResponse> createSaveListener(final Limit limit, final Runnable undo) {
        return new RequestListener<LimitsResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                ignoreSwitchChange = true;
                // The local change is undone before redrawing, so the rows match what the server
                // last accepted.
                undo.run();
                // limit is the same object undo just restored, so this writes the value from
                // before the edit back into limits.
                limits.update(limit);
                renderLimits(limits);
                ErrorHandler.handle(e, DrivingLimitsActivity.this, "");
                LocationUtils.setEnabledRecursively(contentLayout, true);
            }

            @Override
            public void onRequestSuccess(LimitsResponse response) {
                // Success needs both an empty status message and a returned limit; a reply
                // carrying any message takes the else branch and shows that text.
                if (TextUtils.isEmpty(response.getStatus().getMessage()) && response.getLimit() != null) {
                    limits.update(response.getLimit());
                    renderLimits(limits);
                } else {
                    ignoreSwitchChange = true;
                    undo.run();
                    limits.update(limit);
                    renderLimits(limits);
                    // A missing limit shows the generic internal error text; otherwise the
                    // server's status message is shown.
                    Toast.makeText(DrivingLimitsActivity.this, response.getLimit() == null ? getString(R.string.intenal_error_message) : response.getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                }
                LocationUtils.setEnabledRecursively(contentLayout, true);
            }
        };
    }

    /**
     * Returns null for a missing limit so renderLimits skips its value row; otherwise the inflated
     * row is attached to parent and returned.
     */
    private LimitRowHolder addLimitRow(final Limit limit, ViewGroup parent) {
        if (limit == null) {
            return null;
        }
        final LimitRowHolder holder = new LimitRowHolder(parent);
        setLimitIcon(holder.icon, limit.getType());

        holder.toggle.setChecked(limit.isEnabled());
        // The child container starts GONE for a disabled limit; the add*Row methods called
        // afterwards may change this.
        if (limit.isEnabled()) {
            holder.childContainer.setVisibility(View.VISIBLE);
        } else {
            holder.childContainer.setVisibility(View.GONE);
        }
        // On each change the analytics event is logged for the three known types, the row is
        // locked, the new state is stored and, unless ignoreSwitchChange is set, saved; a set flag
        // skips one save and is cleared.
        holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String event = "";
            switch (limit.getType()) {
                case "constant_max_speed": event = "Posted Speed Limit switch"; break;
                case "driving_time": event = "Time of Day Limit switch"; break;
                case "daily_mileage": event = "Daily Mileage Limit switch"; break;
            }
            if (!"".equals(event)) {
                Analytics.logEvent(this,event);
            }
            // The row stays disabled until a save listener re-enables the content.
            disableToggle(holder.toggle, holder.childContainer);
            limit.setEnabled(isChecked);
            if (!ignoreSwitchChange) {
                // isChecked is captured, so the undo sets the opposite of this change; e.g.
                // switching on and being rejected sets enabled back to false.
                spiceManager.execute(new UpdateLimitRequest(vehicle.getId(), limit), createSaveListener(limit, () -> limit.setEnabled(!isChecked)));
            } else {
                ignoreSwitchChange = false;
            }
        });

        // The speed limit uses a fixed string title; the other types take theirs from the Limit.
        if (limit.getType().equals("constant_max_speed")) {
            holder.title.setText(getString(R.string.monitor_speeding));
        } else {
            holder.title.setText(limit.getTitle(this));
        }

        holder.toggle.refreshDrawableState();
        holder.toggle.invalidate();
        // Enabled rows get an inset divider with left and right margins from dimension resources;
        // disabled rows get one with no margins.
        if (limit.isEnabled() && holder.childContainer.getVisibility() == View.VISIBLE) {
            ((ViewGroup.MarginLayoutParams) holder.divider.getLayoutParams()).setMargins(getResources().getDimensionPixelSize(R.dimen.navigation_drawer_item_margin_left), 0, getResources().getDimensionPixelSize(R.dimen.chart_column_width), 0);
        } else {
            ((ViewGroup.MarginLayoutParams) holder.divider.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        // root was inflated without attaching, so it is added to the parent here.
        parent.addView(holder.root);
        parent.invalidate();
        return holder;
    }

    private void addSpeedRow(final ConstantMaxSpeed speed, final LimitRowHolder limitHolder) {
        // titles[0] is the row label; value keeps the number used to preselect the picker.
        final ValueRowItem rowItem = new ValueRowItem(speed.getSpeed(), getString(R.string.monitor_speeding_set));
        View rowView = inflater.inflate(rowItem.layoutRes, limitHolder.childContainer, false);

        TextView title = rowView.findViewById(R.id.tvTitle);
        title.setText(rowItem.titles[0]);
        final TextView value = rowView.findViewById(R.id.tvValue);

        setValueText(value, rowItem.value + " " + speedUnit);
        // Options run from the minimum to the maximum speed in the limit's step, with the current
        // speed preselected.
        value.setOnClickListener(v -> {
            final CharSequence[] items = buildValueOptions(speed.getMaxSpeed(), speed.getMinSpeed(), speed.getSpeedStep());
            showValuePicker(speed, items, indexOfValue(items, rowItem.value));
            // The row is disabled after the picker opens; createCloseCallback or the save listener
            // enables it again.
            disableRow(limitHolder);
        });

        // Only an enabled limit gets its value row; otherwise the container becomes INVISIBLE,
        // replacing the GONE set in addLimitRow, and stays empty.
        if (speed.isEnabled()) {
            limitHolder.childContainer.setVisibility(View.VISIBLE);
            limitHolder.childContainer.addView(rowView);
        } else {
            limitHolder.childContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void addMileageRow(final DailyMileage mileage, final LimitRowHolder limitHolder) {
        int value = mileage.getMileage();
        final ValueRowItem rowItem = new ValueRowItem(value, getString(R.string.DrivingLimits_set_daily_mileage));
        View rowView = inflater.inflate(rowItem.layoutRes, limitHolder.childContainer, false);

        TextView title = rowView.findViewById(R.id.tvTitle);
        title.setText(rowItem.titles[0]);
        final TextView tvValue = rowView.findViewById(R.id.tvValue);

        setValueText(tvValue, rowItem.value + " " + distanceUnit);

        tvValue.setOnClickListener(v -> {
            Analytics.logEvent(this,"Daily Mileage Limit value change");
            disableRow(limitHolder);
            // The value view's current text, such as "150 km", is what showValueInputDialog
            // receives as unit.
            showValueInputDialog(mileage, ((TextView) rowView.findViewById(R.id.tvValue)).getText().toString());
        });

        if (mileage.isEnabled()) {
            limitHolder.childContainer.setVisibility(View.VISIBLE);
            limitHolder.childContainer.addView(rowView);
        } else {
            limitHolder.childContainer.setVisibility(View.INVISIBLE);
        }
    }



    private void addTimeRow(final DrivingTime time, final LimitRowHolder limitHolder) {
        // Two titles: the range label, and the text placed between the two times, which fills
        // tvTitle2 below.
        final TimeRangeRowItem rowItem = new TimeRangeRowItem(time.getStartTime(), time.getEndTime(), getString(R.string.DrivingLimits_curfew_range), getString(R.string.DrivingLimits_to));
        View rowView = inflater.inflate(rowItem.layoutRes, limitHolder.childContainer, false);

        TextView textView = rowView.findViewById(R.id.tvTitle);
        textView.setText(rowItem.titles[0]);
        // Stored times are 12-hour text in the US locale; e.g. "09:30 PM" sets the shared Calendar
        // to 21:30.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            startTime.setTime(simpleDateFormat.parse(rowItem.startValue));
            endTime.setTime(simpleDateFormat.parse(rowItem.endValue));
        } catch (ParseException e) {
            // Unparsable text falls back to 10:00 and 20:00, so the row still shows and the
            // pickers open at those times.
            e.printStackTrace();
            startTime.set(2014, 0, 1, 10, 0);
            endTime.set(2014, 0, 1, 20, 0);
        }

        if (rowItem.titles[1] != null) {
            textView = rowView.findViewById(R.id.tvTitle2);
            textView.setText(rowItem.titles[1]);
        }

        bindTimeRange(
                rowView.findViewById(R.id.tvValue),
                rowView.findViewById(R.id.tvValue2),
                time, limitHolder);

        if (time.isEnabled()) {
            limitHolder.childContainer.setVisibility(View.VISIBLE);
            limitHolder.childContainer.addView(rowView);
        } else {
            limitHolder.childContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void renderLimits(LimitsArray limits) {
        // Every call rebuilds from scratch, so view state not held in limits is lost.
        contentLayout.removeAllViews();
        // New rows get their listeners after setChecked, so a revert in code fires no change.
        ignoreSwitchChange = false;

        LimitRowHolder limitHolder;
        // Speed appears only when speedMonitor is set, then mileage and time follow, each skipped
        // when its limit is null.
        if (speedMonitor && limits.getConstantMaxSpeed() != null) {
            limitHolder = addLimitRow(limits.getConstantMaxSpeed(), contentLayout);
            addSpeedRow(limits.getConstantMaxSpeed(), limitHolder);
        }
        limitHolder = addLimitRow(limits.getDailyMileage(), contentLayout);
        if (limitHolder != null) addMileageRow(limits.getDailyMileage(), limitHolder);

        limitHolder = addLimitRow(limits.getDrivingTime(), contentLayout);
        if (limitHolder != null) addTimeRow(limits.getDrivingTime(), limitHolder);

        // A blocked vehicle has every row disabled, and a notice with getLimitsBlockedBy appended
        // to its label is inserted at the top.
        if (vehicle.isLimitsBlocked()) {
            LocationUtils.setEnabledRecursively(contentLayout, false);
            View blockedRow = inflater.inflate(R.layout.limits_blocked_item, contentLayout, false);
            TextView tvTitle = blockedRow.findViewById(R.id.tvTitle);
            tvTitle.setText(getString(R.string.Limits_blocked_by) + vehicle.getLimitsBlockedBy());
            contentLayout.addView(blockedRow, 0);
        }
    }

    /**
     * Has the same effect as disableToggle: the switch and value rows stay off until the whole
     * content is re-enabled.
     */
    private void disableRow(LimitRowHolder rowHolder) {
        rowHolder.toggle.setEnabled(false);
        LocationUtils.setEnabledRecursively(rowHolder.childContainer, false);
    }

    /**
     * Expects "number unit" text: the number is set semi-bold at full size and the unit light at
     * 60%, e.g. "75 mph". A leading "00" becomes "12", so "00:15 AM" shows as "12:15 AM". Text
     * without a space is drawn as one part at 15sp instead of 17sp.
     */
    private void setValueText(TextView textView, String value) {
        String[] strings = value.split(" ");
        if (strings.length > 1 && strings[0].startsWith("00")) {
            strings[0] = strings[0].replaceFirst("00", "12");
        }

        if (strings.length > 1) {
            textView.setText(NumberUtils.buildStyledText(new String[] {strings[0], strings[1]},
                    new Typeface[]{semiBoldFont, lightFont},
                    new float[]{1.0f, 0.6f},
                    new Integer[]{Color.parseColor("#00aeef"), Color.BLACK}));

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            textView.setText(NumberUtils.buildStyledText(new String[]{strings[0]},
                    new Typeface[]{semiBoldFont},
                    new float[]{1.0f}, true));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    /**
     * Follows the device's 24-hour setting; formatted text with no space takes the single-part
     * style at 15sp.
     */
    private void setTimeValue(TextView view, Calendar calendar) {
        String text = NumberUtils.is24HourFormat() ? DateFormatUtils.format24Hour(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) :
                DateFormatUtils.format12Hour(calendar);
        String[] strings = text.split(" ");
        if (strings.length > 1) {
            view.setText(NumberUtils.buildStyledText(new String[] { strings[0], strings[1] },
                    new Typeface[]{semiBoldFont, lightFont},
                    new float[]{1.0f, 0.6f},
                    new Integer[]{Color.parseColor("#00aeef"), Color.BLACK}));

            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            view.setText(NumberUtils.buildStyledText(new String[]{strings[0]},
                    new Typeface[]{semiBoldFont},
                    new float[]{1.0f}, true));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    /**
     * Each option is the number plus speedUnit; e.g. min 20, max 40, step 10 gives "20 mph", "30
     * mph", "40 mph", and a max below the min gives no options.
     */
    private CharSequence[] buildValueOptions(int maxValue, int minValue, int step) {
        ArrayList<CharSequence> sequences = new ArrayList<>();
        for (int i = minValue; i <= maxValue; i += step) {
            sequences.add(i + " " + speedUnit);
        }
        return sequences.toArray(new CharSequence[sequences.size()]);
    }

    /**
     * Returns the first option whose text contains the value's digits, or the first option when
     * none does.
     */
    private int indexOfValue(CharSequence[] sequences, int value) {
        for (int i = 0; i < sequences.length; i++) {
            if (sequences[i].toString().contains(value + "")) return i;
        }
        return 0;
    }


    /**
     * The chosen text has its non-digits stripped ("40 mph" becomes 40), and only a changed value
     * is saved, with an undo that restores the previous one.
     */
    private void showValuePicker(Limit.NumericLimit limit, final CharSequence[] sequences, int selectedIndex) {
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.dialog_numbers, null);
        TextView editValue = dialog_layout.findViewById(R.id.editValue);
        editValue.setText(String.valueOf(limit.getValue()));


        DialogUtils.showSingleChoiceDialog(getSupportFragmentManager(),
                getString(R.string.Limits_select_value_title), this,
                sequences, (dialog, itemView, which, text) -> {
                    String item = sequences[which].toString();
                    try {
                        int parsedValue = Integer.valueOf(item.replaceAll("\\D+", ""));
                        // Picking the current value sends nothing and re-enables the rows.
                        if (limit.getValue() != parsedValue) {
                            int oldValue = limit.getValue();
                            limit.setValue(parsedValue);
                            spiceManager.execute(new UpdateLimitRequest(vehicle.getId(), (Limit) limit), createSaveListener((Limit) limit, () -> limit.setValue(oldValue)));
                        } else {
                            LocationUtils.setEnabledRecursively(contentLayout, true);
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, getString(R.string.Limits_incorrect_value_notification), Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
                    // The dialog is dismissed in every branch, including after the error toast.
                    return false;
                }, createCloseCallback(), selectedIndex);
    }


    /**
     * Reads a whole number from the edit field; an empty field or text such as "12a" throws
     * NumberFormatException and only shows a toast.
     */
    private void showValueInputDialog(final Limit.NumericLimit limit, final String unit) {
        LayoutInflater inflater = getLayoutInflater();
        final View dialog_layout = inflater.inflate(R.layout.dialog_numbers, null);
        TextView editValue = dialog_layout.findViewById(R.id.editValue);
        editValue.setText(String.valueOf(limit.getValue()));

        // The dialog stays open when the text is not a number or is zero or less. An unchanged
        // value just closes it and re-enables the rows.
        DialogUtils.showCustomViewDialog(getSupportFragmentManager(),(di, i) -> {
            try {
                int newValue = Integer.valueOf(((TextView) dialog_layout.findViewById(R.id.editValue)).getText().toString());

                if (newValue != limit.getValue()) {
                    if (newValue > 0) {
                        // oldValue is captured before the limit changes, so the undo can put it
                        // back.
                        int oldValue = limit.getValue();
                        limit.setValue(newValue);
                        spiceManager.execute(new UpdateLimitRequest(vehicle.getId(), (Limit) limit), createSaveListener((Limit) limit, () -> limit.setValue(oldValue)));
                        di.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.Limits_greater_than_zero), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    di.dismiss();
                    LocationUtils.setEnabledRecursively(contentLayout, true);
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, getResources().getString(R.string.Limits_incorrect_value_notification), Toast.LENGTH_SHORT).show();
            }
        }, createCloseCallback(), getResources().getString(R.string.OK), unit, this, dialog_layout);
    }

    /**
     * Each value view shows the shared Calendar and opens a picker seeded from it; a pick stores
     * the new time on the DrivingTime and saves it with an undo back to the earlier text.
     */
    private void bindTimeRange(TextView view, TextView view2, DrivingTime time, LimitRowHolder rowHolder) {
        setTimeValue(view, startTime);

        view.setOnClickListener(v -> TimePickerDialogWrapper.newInstance(new TimePickerDialog(this, (picker, hourOfDay, minute) -> {
            // The row stays disabled until the save listener redraws and re-enables the content;
            // that redraw re-parses the stored text into startTime and endTime.
            disableToggle(rowHolder.toggle, rowHolder.childContainer);
            setValueText(view, NumberUtils.is24HourFormat() ? DateFormatUtils.format24Hour(hourOfDay, minute) :
                    DateFormatUtils.format12Hour(hourOfDay, minute));
            // The new time is stored as 12-hour text, as addTimeRow reads it, whatever the device's
            // 24-hour setting, then sent right away.
            String oldStart = time.getStartTime();
            time.setStartTime(DateFormatUtils.format12Hour(hourOfDay, minute));
            spiceManager.execute(new UpdateLimitRequest(vehicle.getId(), time), createSaveListener(time, () -> time.setStartTime(oldStart)));
        }, startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), NumberUtils.is24HourFormat()))
                .show(getSupportFragmentManager(), null));


        setTimeValue(view2, endTime);

        view2.setOnClickListener(v -> TimePickerDialogWrapper.newInstance(new TimePickerDialog(this, (picker, hourOfDay, minute) -> {
            disableToggle(rowHolder.toggle, rowHolder.childContainer);
            setValueText(view2, NumberUtils.is24HourFormat() ? DateFormatUtils.format24Hour(hourOfDay, minute) :
                    DateFormatUtils.format12Hour(hourOfDay, minute));
            String oldEnd = time.getEndTime();
            // Works the same way as the start picker, for the end time.
            time.setEndTime(DateFormatUtils.format12Hour(hourOfDay, minute));
            spiceManager.execute(new UpdateLimitRequest(vehicle.getId(), time), createSaveListener(time, () -> time.setEndTime(oldEnd)));
        }, endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), NumberUtils.is24HourFormat()))
                .show(getSupportFragmentManager(), null));
    }


    /**
     * Only two types have their own icon; every other type, including "constant_max_speed", gets
     * the speed icon.
     */
    private void setLimitIcon(ImageView imageView, String limitType) {
        switch (limitType) {
            case "driving_time":
                imageView.setImageResource(R.drawable.ic_round_clock);
                break;
            case "daily_mileage":
                imageView.setImageResource(R.drawable.ic_round_path);
                break;
            case "max_speed":
                imageView.setImageResource(R.drawable.ic_speed_monitor);
                break;
            default:
                imageView.setImageResource(R.drawable.ic_speed_monitor);
        }
    }

    private void disableToggle(Switch toggle, LinearLayout optionsLayout) {
        toggle.setEnabled(false);
        LocationUtils.setEnabledRecursively(optionsLayout, false);
    }


    /**
     * Cancel action of both value dialogs: it closes the dialog and re-enables the content that
     * was disabled before it opened.
     */
    private MaterialDialog.SingleButtonCallback createCloseCallback() {
        return (dialog, which) -> {
            dialog.cancel();
            LocationUtils.setEnabledRecursively(contentLayout, true);
        };
    }

    /**
     * A single numeric value on the one-value row layout.
     */
    class ValueRowItem extends RowItem {
        final int value;

        private ValueRowItem(int value, String... titles) {
            super(R.layout.limits_edittext_item, titles);
            this.value = value;
        }
    }

    /**
     * Views of one toggle row, inflated without attaching from the toggle layout; childContainer
     * receives the value rows.
     */
    class LimitRowHolder {
        final LinearLayout childContainer;
        final Switch toggle;
        final ImageView icon;
        final View divider;
        final TextView title;
        final View root;

        private LimitRowHolder(ViewGroup parent) {
            root = inflater.inflate(R.layout.limits_toggle_button_item, parent, false);
            icon = root.findViewById(R.id.ivLimit);
            divider = root.findViewById(R.id.vBottomDivider);
            childContainer = root.findViewById(R.id.llChilds);
            toggle = root.findViewById(R.id.btnToggle);
            title = root.findViewById(R.id.tvTitle);
        }

    }

    /**
     * Start and end text for the two-value row layout that addTimeRow builds.
     */
    class TimeRangeRowItem extends RowItem {
        final String startValue;
        final String endValue;

        private TimeRangeRowItem(String startValue, String endValue, String... titles) {
            super(R.layout.limits_edittext_double_item, titles);
            this.startValue = startValue;
            this.endValue = endValue;
        }
    }

    /**
     * Layout resource and labels for one value row; the subclasses add the values.
     */
    class RowItem {
        final String[] titles;
        final int layoutRes;

        private RowItem(int layoutRes, String... titles) {
            this.layoutRes = layoutRes;
            this.titles = titles;
        }
    }
}
