/*
 * Shows a per-tag breakdown of trips as a legend list and a pie chart for a period picked in a
 * spinner, and can export that breakdown as an HTML table shared through the system chooser. Each
 * load runs in two phases: loadTrips reads locally stored per-tag states and redraws the list and
 * chart, and when the filter key is new, loadTripsInRange fetches that date range from the network
 * and then calls loadTrips again. The filterKey field records the key last sent to the network,
 * which stops that cycle after one round. Tag names and colors come from dataManager, and a
 * finished tags request triggers a reload.
 */
package com.obromex.ubi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obromex.dd.local.requests.LocalCategoriesStateRequest;
import com.obromex.dd.networking.requests.CategoriesStateRequest;
import com.obromex.dd.networking.requests.TagsRequest;
import com.obromex.dd.networking.responses.CategoriesStateResponse;
import com.obromex.dd.networking.responses.TagsResponse;
import com.obromex.dd.networking.model.CategoriesStateSpec;
import com.obromex.dd.networking.model.TripLogFilter;
import com.obromex.dd.networking.model.TripTag;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.TripLogAdapter;
import com.obromex.ubi.customviews.PieChartView;
import com.obromex.ubi.customviews.TripLogSpinner;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.DateFormatUtils;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.LogFileHelper;
import com.obromex.ubi.utils.NumberUtils;
import com.obromex.ubi.utils.UnitUtils;
import com.obromex.ubi.utils.ViewAnimationUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements TagInfoProvider so the legend adapter resolves names and colors through the same
 * getTagName and getTagColor used by the chart and the export.
 */
public class TripLogActivity extends MainActivity implements TripLogAdapter.TagInfoProvider {
    private TripLogAdapter tripLogAdapter;
    private SimpleDateFormat dateFormat = null;
    /**
     * Recomputed by countTrips on every local load, before computeSectorFractions reads it.
     */
    private double totalTrips = 0;
    /**
     * endDate starts as the current time from onCreate; once updateDateRange runs, both are null
     * for every filter except THIS_MONTH and LAST_MONTH.
     */
    private Calendar startDate, endDate;
    private PieChartView pieChart;
    /**
     * Parallel to categoryStates by index: sectorFractions[i] and sectorColors[i] describe the tag
     * of categoryStates.get(i).
     */
    private int[] sectorColors;
    private float[] sectorFractions;
    /**
     * Replaced by the list from each local load; the adapter, the chart, countTrips and the export
     * all read whatever list is held here.
     */
    private ArrayList<CategoriesStateSpec> categoryStates;
    private Animation showAnimation;
    private Animation hideAnimation;
    private View loadingView;
    /**
     * Key last handed to loadTripsInRange; null until the first local load completes. Comparing a
     * load's key with it decides whether a network range request still has to follow.
     */
    private String filterKey;
    /**
     * Written by the export and deleted in onActivityResult when the chooser returns.
     */
    private File exportedFile;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trip_log);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.MENU_TRIP_LOGS));

        final ListView legendView = findViewById(R.id.pie_chart_legend);
        final TripLogSpinner spinner = findViewById(R.id.trip_log_spinner);
        // Items are uppercased labels in TripLogFilter.values() order, so keyForLabel receives the
        // uppercased text of the selected item.
        populateSpinner(spinner);
        final TextView exportButton = findViewById(R.id.trip_log_export_button);


        // Loading
        pieChart = findViewById(R.id.chart);
        loadingView = findViewById(R.id.loginProgress);
        showAnimation = ViewAnimationUtils.createShowAnimation(this, loadingView);
        hideAnimation = ViewAnimationUtils.createHideAnimation(this, loadingView);

        final ProgressBar progressBar = findViewById(R.id.progressLogging);
        // Each turn of the rotate animation lasts 1000 ms; it is started once here, apart from
        // showLoading and hideLoading.
        final Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateAnimation.setDuration(1000);
        progressBar.startAnimation(rotateAnimation);

        // Full month name, two-digit day and year in the default locale, used by getFilterLabel
        // for the export title and caption.
        dateFormat = new SimpleDateFormat("MMMM dd yyyy");
        endDate = Calendar.getInstance();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This local shadows the filterKey field; the field changes only after the local
                // load for the new key finishes.
                String filterKey = TripLogFilter.keyForLabel(TripLogActivity.this, spinner.getSelectedItem().toString());
                loadTrips(filterKey);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner.setClickable(true);

        // Builds the export from whatever categoryStates holds at click time; with no states the
        // table has only its caption.
        exportButton.setOnClickListener(v -> {
            Analytics.logEvent(TripLogActivity.this, "Export button click");
            try {
                String subject = getString(R.string.TripLog_email_subject);
                StringBuilder htmlContent = new StringBuilder();
                // Title and caption use the label of the key last sent to the network, which can
                // differ from the spinner's selection while a load is pending.
                String htmlPart1 = String.format("<html><head><meta charset=\"utf-8\"><title>Trip logs, %s</title></head><body><table border=\"0\" align=\"center\" style=\"font-family: Arial, Helvetica, sans-serif;\"><caption>Trip logs, %s</caption>", getFilterLabel(filterKey), getFilterLabel(filterKey));
                htmlContent.append(htmlPart1);
                for (int i = 0; i < categoryStates.size(); i++) {
                    CategoriesStateSpec state = categoryStates.get(i);
                    int distance;
                    String units;
                    // Metric shows the stored distance as is; otherwise it becomes miles rounded
                    // to a whole number. The singular unit is used only when the shown value is
                    // exactly 1, so a distance that rounds to 1 mile reads as singular.
                    if (UnitUtils.isMetric()) {
                        distance = state.getDistance();
                        units = (distance == 1) ? getString(R.string.units_Kilometer) : getString(R.string.units_Kilometer_plural);
                    } else {
                        double miles = UnitUtils.kmToMiles(state.getDistance());
                        distance = NumberUtils.round(miles, 0);
                        units = (distance == 1) ? getString(R.string.mile_) : getString(R.string.miles_);
                    }
                    // The trip or trips word and the units are joined into the pattern before
                    // formatting. The four %s slots take the color, tag name, trip count and
                    // distance; a tag that findTag cannot resolve is named and colored as in the
                    // legend.
                    String htmlPart2 = String.format("<tr>" +
                                    "<td bgcolor=\"%s\" style=\"padding-right:5px;\"></td>" +
                                    "<td style=\"padding-left:6px; padding-right:30pt;\">%s</td>" +
                                    "<td align=\"center\" style=\"padding-left:30pt; padding-right:30pt;\"><span style=\"color:#00A1CB; font-size:16pt;\">%s</span><br /><span style=\"font-size:8pt\">" + (state.getTripCount() == 1 ? getString(R.string.trip) : getString(R.string.trips)) + "</span></td>" +
                                    "<td align=\"center\"><span style=\"color:#00A1CB; font-size:16pt;\">%s</span><br /><span style=\"font-size:8pt\">" + units + "</span></td>" +
                                    "</tr>",
                            String.format("#%06X", (0xFFFFFF & getTagColor(state.getTagId()))), getTagName(state.getTagId()), state.getTripCount(), distance);

                    // The color cell masks off the alpha byte, so an ARGB value of 0xFF00A1CB
                    // becomes bgcolor #00A1CB.
                    htmlContent.append(htmlPart2);
                }
                htmlContent.append("</table></body></html>");
                // The returned file is the one shared and later deleted; a failure here or in any
                // later step lands in the catch and is shown as a toast.
                exportedFile = LogFileHelper.writeFile(
                        getString(R.string.TripLog_local_html_file_name),
                        htmlContent.toString());

                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("application/octet-stream");
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));

                // The authority must match a FileProvider the app declares, otherwise
                // getUriForFile throws and the catch reports it.
                Uri uri = FileProvider.getUriForFile(TripLogActivity.this, "com.obromex.ubi.utils", exportedFile);
                email.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content URI without access to the file path.
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Request code 123 is what onActivityResult matches to delete the exported file.
                startActivityForResult(Intent.createChooser(email, getString(R.string.email_sending_progress)), 123);
            } catch (Throwable t) {
                // Catching Throwable turns any export failure, errors included, into a toast with
                // the exception text appended.
                Toast.makeText(TripLogActivity.this, getString(R.string.request_failed_notification) + t.toString(), Toast.LENGTH_LONG).show();
            }
        });


        // Prepare list
        categoryStates = new ArrayList<>();
        // The adapter gets this activity as its TagInfoProvider, so legend rows resolve names and
        // colors through getTagName and getTagColor.
        tripLogAdapter = new TripLogAdapter(this, categoryStates, this);
        legendView.setAdapter(tripLogAdapter);

        // Starts with ALL while filterKey is still null, so this load is always followed by a
        // range request.
        loadTrips(TripLogFilter.ALL.getKey());

        // The tags request runs alongside the first load; a failure goes to ErrorHandler with an
        // empty message.
        spiceManager.execute(new TagsRequest(), new RequestListener<TagsResponse>() {
            @Override
            public void onRequestSuccess(TagsResponse tags) {
                handleTagsLoaded(tags);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                ErrorHandler.handle(spiceException, TripLogActivity.this, "");
            }

            public void handleTagsLoaded(TagsResponse tags) {
                // Reloads with the current filter once tags are known, so names and colors resolve
                // through findTag. Before the first local load has set the filter, that load
                // resolves them itself.
                if (filterKey != null) loadTrips(filterKey);
            }
        });
    }

    private void populateSpinner(TripLogSpinner spinner) {
        ArrayList<String> spinnerItems = new ArrayList<>();
        TripLogFilter[] items = TripLogFilter.values();
        for (TripLogFilter item : items) {
            spinnerItems.add(getString(item.getLabelRes()).toUpperCase());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerItems);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the trip tag drawer entry and hides the back button each time the screen returns.
        selectMenuItem(DrawerItem.TRIP_TAG);
        setBackButtonVisible(false);
        Analytics.trackScreen(this, "Trip Logs Screen");
    }

    private String getFilterLabel(String filterKey) {
        // THIS_MONTH and LAST_MONTH labels rely on startDate and endDate set by updateDateRange.
        // No filter yet means the first load, which is for ALL.
        if (filterKey == null || filterKey.equalsIgnoreCase(TripLogFilter.ALL.getKey())) {
            Analytics.logEvent(this, "All filter");
            return getString(R.string.all_time);
        }
        if (filterKey.equalsIgnoreCase(TripLogFilter.THIS_MONTH.getKey())) {
            Analytics.logEvent(this, "This Month filter");
            return dateFormat.format(startDate.getTime()) + " - " + dateFormat.format(endDate.getTime());
        }
        if (filterKey.equalsIgnoreCase(TripLogFilter.LAST_MONTH.getKey())) {
            Analytics.logEvent(this, "Last Month filter");
            return dateFormat.format(startDate.getTime()) + " - " + dateFormat.format(endDate.getTime());
        }

        // Any other key is labeled with endDate alone.
        return dateFormat.format(endDate.getTime());
    }

    /**
     * Called only from a local load that returns an empty list while a range request is about to
     * start.
     */
    private void showLoading() {
        // If tripsList empty
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(showAnimation);
    }

    /**
     * The visibility check lets both the success and failure paths of the range request call this
     * without replaying the hide animation.
     */
    private void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            loadingView.startAnimation(hideAnimation);
        }
    }

    private int countTrips() {
        // The sum is stored into the double totalTrips, so computeSectorFractions divides in
        // floating point.
        int tripCount = 0;
        for (CategoriesStateSpec state : categoryStates) {
            tripCount += state.getTripCount();
        }
        return tripCount;
    }

    /**
     * Returns one fraction per entry of categoryStates in list order, so indexes line up with
     * computeSectorColors.
     */
    private float[] computeSectorFractions() {
        float[] fractions = new float[categoryStates.size()];
        for (int i = 0; i < categoryStates.size(); i++) {
            // Counts 3 and 1 give 0.75 and 0.25. With a total of 0 every fraction is NaN, and
            // drawPieChart drops NaN because NaN > 0 is false.
            fractions[i] = (float) (categoryStates.get(i).getTripCount() / totalTrips);
        }
        return fractions;
    }

    /**
     * Unknown tags take the no-tag color from getTagColor, the same color the legend uses.
     */
    private int[] computeSectorColors() {
        int[] colors = new int[categoryStates.size()];
        for (int i = 0; i < categoryStates.size(); i++) {
            colors[i] = getTagColor(categoryStates.get(i).getTagId());
        }
        return colors;
    }

    /**
     * Reads per-tag states for the key from local storage; a failed read is ignored, leaving the
     * previous list and chart in place.
     */
    private void loadTrips(final String filterKey) {
        tripLogAdapter.notifyDataSetChanged();

        spiceManager.execute(new LocalCategoriesStateRequest(filterKey), new RequestListener<CategoriesStateResponse>() {
            @Override
            public void onRequestSuccess(CategoriesStateResponse result) {
                handleTripsLoaded(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            public void handleTripsLoaded(CategoriesStateResponse result) {
                // The adapter receives this same list through setItems, so the field and the
                // legend share it.
                categoryStates = result.getCategoriesStates();

                // The loader shows only while the range request for a new key is still to come.
                if (categoryStates.size() == 0 && !filterKey.equalsIgnoreCase(TripLogActivity.this.filterKey)) showLoading();

                tripLogAdapter.setItems(categoryStates);
                tripLogAdapter.notifyDataSetChanged();

                // pie chart
                totalTrips = countTrips();
                sectorFractions = computeSectorFractions();
                sectorColors = computeSectorColors();
                drawPieChart();

                // Only a key that differs from the field triggers a network request. The reload
                // after that request carries the same key, so it stops here and no loop follows.
                if (!filterKey.equalsIgnoreCase(TripLogActivity.this.filterKey)) {
                    TripLogActivity.this.filterKey = filterKey;
                    loadTripsInRange(filterKey);
                }
            }
        });
    }

    /**
     * Fetches the states for the key's date range from the network, then calls loadTrips again to
     * reread and redraw them.
     */
    private void loadTripsInRange(final String filterKey) {
        updateDateRange(filterKey);

        String fromDate = "";
        String toDate = "";

        // Filters with no range send both dates as empty strings.
        if ((startDate != null && endDate != null)) {
            fromDate = DateFormatUtils.getRequestDateFormat().format(new Date(startDate.getTimeInMillis()));
            toDate = DateFormatUtils.getRequestDateFormat().format(new Date(endDate.getTimeInMillis()));
        }

        // Load trips info in all the date range
        spiceManager.execute(new CategoriesStateRequest(fromDate, toDate, filterKey), new RequestListener<CategoriesStateResponse>() {
            @Override
            public void onRequestSuccess(CategoriesStateResponse result) {
                handleTripsInRangeLoaded(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure, the local data already on screen stays as it is.
                hideLoading();
                ErrorHandler.handle(spiceException, TripLogActivity.this, "");
            }

            public void handleTripsInRangeLoaded(CategoriesStateResponse result) {
                hideLoading();
                loadTrips(filterKey);
            }
        });
    }


    /**
     * Runs for any result code, so the file is removed whether or not anything was sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sharing finished: remove the exported HTML file
        if (requestCode == 123 && exportedFile != null) exportedFile.delete();
    }

    /**
     * Both dates are reset first, so filters other than THIS_MONTH and LAST_MONTH leave both null.
     */
    private void updateDateRange(final String filterKey) {
        startDate = null;
        endDate = null;
        if (filterKey.equals(TripLogFilter.THIS_MONTH.getKey())) {
            // Start is 00:00 on the 1st, with seconds and milliseconds kept from now because only
            // hour and minute are reset; end is the current moment.
            startDate = Calendar.getInstance();
            startDate.set(Calendar.DAY_OF_MONTH, 1);
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 0);

            endDate = Calendar.getInstance();
        } else if (filterKey.equals(TripLogFilter.LAST_MONTH.getKey())) {
            // Stepping back a month before setting day 1 picks the previous month. Called
            // mid-month, the range runs from the 1st of last month at 00:00 to its last day at the
            // current time of day; getActualMaximum gives 28, 29, 30 or 31 as that month needs.
            startDate = Calendar.getInstance();
            startDate.add(Calendar.MONTH, -1);
            startDate.set(Calendar.DAY_OF_MONTH, 1);
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 0);

            endDate = Calendar.getInstance();
            endDate.add(Calendar.MONTH, -1);
            endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Fractions of zero or NaN are skipped, so tags without trips leave no slice; each color is
     * taken at the same index as its fraction.
     */
    private void drawPieChart() {
        ArrayList<PieChartView.Sector> sectorArray = new ArrayList<>();

        for (int i = 0; i < sectorFractions.length; i++) {
            if (sectorFractions[i] > 0) {
                // Sector is an inner class of PieChartView, so each instance is created against
                // this chart.
                sectorArray.add(pieChart.new Sector(sectorFractions[i], sectorColors[i]));
            }
        }
        pieChart.setChartSectors(sectorArray.toArray(new PieChartView.Sector[sectorArray.size()]));
    }

    @Override
    public String getTagName(int tagId) {
        // Serves the legend adapter and the export alike; a null from findTag yields the fixed
        // label Untagged.
        TripTag tag = dataManager.findTag(tagId);
        if (tag != null)
            return tag.getName();
        else return "Untagged";
    }

    @Override
    public int getTagColor(int tagId) {
        // A null tag maps to the TripLog_no_tag color resource, so every unresolved tag shares one
        // color in the chart, legend and export.
        TripTag tag = dataManager.findTag(tagId);
        if (tag != null)
            return tag.getColor();
        else
            return ContextCompat.getColor(this, R.color.TripLog_no_tag);
    }

}
