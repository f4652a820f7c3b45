/*
 * Binds one ranked trip-trending row: ordinal number, start and end names, addresses, score
 * impact, trips, distance and duration totals, risk level, per-event counts, and road and area
 * type. bind stores the trip and listener in fields that onClick reads later, so clicks always
 * report the most recently bound trip. Bold and light fonts are loaded once per holder and
 * combined by NumberUtils.buildStyledText into value and label spans. Taps on the row or chevron
 * become onItemClick, taps on the names area become onNamesClick, and the road or area icons open
 * a type info dialog through the activity's fragment manager.
 */
package com.obromex.ubi.adapters.holders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.model.TripTrending;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.EventStatsView;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.DimensionUtils;
import com.obromex.ubi.utils.NumberUtils;
import com.obromex.ubi.utils.UnitUtils;

import java.util.Locale;

public class TripTrendingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Used for string lookups and as the host for the type info dialogs, which cast it to
     * FragmentActivity.
     */
    private final Context context;
    /**
     * Both fonts are built from asset files named by string resources; the value parts use bold
     * and the labels light.
     */
    private final Typeface boldFont;
    private final Typeface lightFont;

    private final TextView numberText;
    private final View namesParent;
    private final TextView namesText;
    private final View namesProgress;
    private final TextView addressesText;
    private final TextView scoreImpactText;
    private final ImageView noScoreImpactIcon;
    private final TextView scoreImpactTitle;
    private final TextView tripsText;
    private final TextView milesText;
    private final TextView hoursText;
    private final TextView timeText;
    private final ImageView riskIcon;
    private final TextView riskText;

    private final EventStatsView accelerationStats;
    private final EventStatsView speedingStats;
    private final EventStatsView brakingStats;
    private final EventStatsView turnStats;
    private final EventStatsView phoneUsageStats;
    private final EventStatsView callStats;

    private final ImageView chevron;

    private final ImageView areaTypeIcon;
    private final ImageView roadTypeIcon;
    private final TextView areaTypeText;
    private final TextView roadTypeText;
    private final View areaTypeLayout;
    private final View roadTypeLayout;

    private final View noEventsView;

    /**
     * Set on each bind and read by onClick, so a recycled holder reports the trip it currently
     * shows.
     */
    private TripTrending trip;
    private TripTrendingListener listener;

    public TripTrendingHolder(Context context, View parent) {
        super(parent);

        this.context = context;
        AssetManager assets = context.getAssets();

        boldFont = Typeface.createFromAsset(assets, context.getString(R.string.font_file_bold));
        lightFont = Typeface.createFromAsset(assets, context.getString(R.string.font_file_light));

        numberText = parent.findViewById(R.id.tvNumber);
        namesParent = parent.findViewById(R.id.vwNamesPrent);
        namesText = parent.findViewById(R.id.tvNames);
        namesProgress = parent.findViewById(R.id.vwNamesProgress);
        addressesText = parent.findViewById(R.id.tvAddresses);
        scoreImpactText = parent.findViewById(R.id.tvScoreImpact);
        noScoreImpactIcon = parent.findViewById(R.id.ivNoScoreImpact);
        scoreImpactTitle = parent.findViewById(R.id.tvScoreImpactTitle);
        tripsText = parent.findViewById(R.id.tvTrips);
        milesText = parent.findViewById(R.id.tvMiles);
        hoursText = parent.findViewById(R.id.tvHours);
        timeText = parent.findViewById(R.id.tvTime);
        riskIcon = parent.findViewById(R.id.ivRisk);
        riskText = parent.findViewById(R.id.tvRisk);

        roadTypeIcon = parent.findViewById(R.id.ivRoadType);
        areaTypeIcon = parent.findViewById(R.id.ivAreaType);

        accelerationStats = parent.findViewById(R.id.event_acceleration);
        speedingStats = parent.findViewById(R.id.event_speeding);
        brakingStats = parent.findViewById(R.id.event_branking);
        turnStats = parent.findViewById(R.id.event_turn);
        phoneUsageStats = parent.findViewById(R.id.event_phone_usage);
        callStats = parent.findViewById(R.id.event_call);

        chevron = parent.findViewById(R.id.chevron);

        roadTypeText = parent.findViewById(R.id.tvRoadType);
        areaTypeText = parent.findViewById(R.id.tvAreaType);

        roadTypeLayout = parent.findViewById(R.id.llRoadType);
        areaTypeLayout = parent.findViewById(R.id.llAreaType);

        noEventsView = parent.findViewById(R.id.vwNoEvents);
    }

    /**
     * position is zero-based and shown as one-based; adrStart and adrEnd may be null or empty;
     * hideNames swaps the names text for a progress view.
     */
    public void bind(int position, TripTrending trip, String adrStart, String adrEnd, boolean hideNames, TripTrendingListener listener) {
        SharedPreferences prefs = UBIApplication.getPreferences();
        this.trip = trip;
        this.listener = listener;

        // With a null listener no click listeners are attached, but ones from an earlier bind
        // stay; onClick then does nothing because the stored listener is null.
        if (listener != null) {
            chevron.setOnClickListener(this);
            namesParent.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        // Position 0 shows as 1 followed by the suffix NumberUtils returns for 1, rendered through
        // HTML markup.
        numberText.setText(Html.fromHtml((position + 1) + NumberUtils.toHtmlSuffix(NumberUtils.getNumberSuffix(position + 1))));
        // The names area is clickable only when names are shown and a listener exists; while
        // hidden, the progress view takes the place of the text.
        if(!hideNames) {
            if(listener != null) {
                namesParent.setClickable(true);
            }else{
                namesParent.setClickable(false);
            }
            namesText.setVisibility(View.VISIBLE);
            namesProgress.setVisibility(View.GONE);
            // An empty start or end name falls back to a string resource, and the two are joined
            // with an em dash.
            namesText.setText(((NumberUtils.isEmpty(trip.getStartName()) ? context.getString(R.string.TripTrendingName_start) : trip.getStartName()) + " — " + (NumberUtils.isEmpty(trip.getEndName()) ? context.getString(R.string.TripTrendingName_end) : trip.getEndName())));
        }else{
            namesParent.setClickable(false);
            namesText.setVisibility(View.GONE);
            namesProgress.setVisibility(View.VISIBLE);
        }
        // Empty addresses become blanks, so two empty addresses still show the en dash separator.
        addressesText.setText((NumberUtils.isEmpty(adrStart) ? "" : adrStart) + " – " + (NumberUtils.isEmpty(adrEnd) ? "" : adrEnd));

        // Only a negative impact is printed as a formatted number; zero or positive impact shows
        // the no-impact icon and title instead.
        if (trip.getScoreImpact() < 0) {
            noScoreImpactIcon.setVisibility(View.GONE);
            scoreImpactText.setVisibility(View.VISIBLE);
            scoreImpactText.setText(Html.fromHtml(UnitUtils.getScoreFormat().format(trip.getScoreImpact())));
            scoreImpactTitle.setText(R.string.score_impact);
        } else {
            noScoreImpactIcon.setVisibility(View.VISIBLE);
            scoreImpactText.setVisibility(View.GONE);
            scoreImpactTitle.setText(R.string.no_score_impact);
        }

        // Count and label are styled separately: the count bold at full size, the label light at
        // 0.8 scale.
        tripsText.setText(NumberUtils.buildStyledText(
                new String[]{String.valueOf(trip.getTripsCount()), context.getString(R.string._trips)},
                new Typeface[]{boldFont, lightFont},
                new float[]{1.0f, 0.8f},
                true
        ));
        // The unit label follows UnitUtils.isMetric and is uppercased to match the other totals.
        milesText.setText(NumberUtils.buildStyledText(
                new String[]{UnitUtils.getDistanceFormat().format(trip.getDistance()), context.getString(UnitUtils.isMetric() ? R.string.kms : R.string.miles).toUpperCase()},
                new Typeface[]{boldFont, lightFont},
                new float[]{1.0f, 0.8f},
                true
        ));
        // Duration is split as seconds into hours and minutes: 5430 gives 5430/3600 = 1 hour and
        // (5430 % 3600)/60 = 30 minutes, so "01:30". Locale.US keeps the digits ASCII, and more
        // than 99 hours prints extra digits.
        hoursText.setText(NumberUtils.buildStyledText(
                new String[]{
                        String.format(Locale.US,
                                "%02d:%02d",
                                (int) (trip.getDuration() / 3600.f),
                                (int)  ((trip.getDuration() % 3600.f) / 60.f)
                        ),
                        context.getString(R.string._houres).toUpperCase()
                },
                new Typeface[]{boldFont, lightFont},
                new float[]{1.0f, 0.8f},
                true
        ));

        // A ratio above 0.25 counts as high risk, so exactly 0.25 is still low. The time text
        // comes from stored preferences when present, otherwise from a string resource chosen by
        // the 24-hour setting.
        if (trip.getRisk().getRatio() > 0.25) {
            riskText.setText(R.string.high_risk);
            riskIcon.setBackgroundResource(R.drawable.ic_clock_red);
            timeText.setText(prefs.getString("high_risk_time", NumberUtils.is24HourFormat() ? context.getString(R.string.high_risk_time_24) : context.getString(R.string.high_risk_time)));
        } else {
            riskText.setText(R.string.less_risk);
            riskIcon.setBackgroundResource(R.drawable.ic_clock_green);
            timeText.setText(prefs.getString("low_risk_time", NumberUtils.is24HourFormat() ? context.getString(R.string.less_risk_time_24) : context.getString(R.string.less_risk_time)));
        }

        // Every event type is visited and each known type writes its count even when it is zero,
        // so a recycled row never keeps an old count. A type outside the six handled cases still
        // sets hasEvents but is not shown.
        boolean hasEvents = false;
        for (Trip.EventType type : Trip.EventType.values()) {
            int count = trip.getEventCount(type);
            if (count > 0) {
                hasEvents = true;
            }

            switch (type) {
                case HARSH_ACCELERATION:
                    accelerationStats.setEventCount(count, type);
                    break;
                case SPEEDING:
                    speedingStats.setEventCount(count, type);
                    break;
                case HARSH_BRAKING:
                    brakingStats.setEventCount(count, type);
                    break;
                case HARSH_TURN:
                    turnStats.setEventCount(count, type);
                    break;
                case PHONE_USAGE:
                    phoneUsageStats.setEventCount(count, type);
                    break;
                case CALL_USAGE:
                    callStats.setEventCount(count, type);
                    break;
                default:
                    break;
            }
        }

        // The no-events view appears only when no type has a count above zero.
        noEventsView.setVisibility((hasEvents ? View.GONE : View.VISIBLE));

        // Each dimension layout is hidden when its value is null; otherwise getTypeIconRes
        // supplies the icon resource and is given the matching text view.
        if (trip.getRoadType() != null) {
            roadTypeLayout.setVisibility(View.VISIBLE);
            roadTypeIcon.setImageResource(DimensionUtils.getTypeIconRes(trip.getRoadType(), roadTypeText));
        } else {
            roadTypeLayout.setVisibility(View.GONE);
        }

        if (trip.getAreaType() != null) {
            areaTypeLayout.setVisibility(View.VISIBLE);
            areaTypeIcon.setImageResource(DimensionUtils.getTypeIconRes(trip.getAreaType(), areaTypeText));
        } else {
            areaTypeLayout.setVisibility(View.GONE);
        }

        // These listeners are replaced on every bind regardless of the row listener, and each
        // captures the trip passed to this bind. The cast needs the holder to have been created
        // with a FragmentActivity context.
        areaTypeIcon.setOnClickListener(view -> {
            Analytics.logEvent(context, "Area type button click");
            NumberUtils.showTypeInfo(
                    trip.getAreaType(),
                    ((FragmentActivity) context).getSupportFragmentManager(),
                    context
            );
        });

        roadTypeIcon.setOnClickListener(view -> {
            Analytics.logEvent(context, "Road type button click");
            NumberUtils.showTypeInfo(
                    trip.getRoadType(),
                    ((FragmentActivity) context).getSupportFragmentManager(),
                    context
            );
        });
    }

    /**
     * Dispatches by view id; vwTripTrendingItem must be the id of the row's root for row taps to
     * count, and any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vwNamesPrent:
                if(listener != null) {
                    listener.onNamesClick(trip);
                }
                break;
            case R.id.chevron:
            case R.id.vwTripTrendingItem:
                if (listener != null) {
                    listener.onItemClick(trip);
                }
                break;
        }
    }

    /**
     * onItemClick fires for the row and chevron, onNamesClick for the names area; both receive the
     * currently bound trip.
     */
    public interface TripTrendingListener {
        void onItemClick(TripTrending trip);
        void onNamesClick(TripTrending trip);
    }
}
