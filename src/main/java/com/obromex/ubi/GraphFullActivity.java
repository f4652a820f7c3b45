/*
 * Shows a serialized list of ScoreValue points, passed in the "chart" extra, as a full-screen line
 * chart with a close button; the "multiply" extra switches the values and the indicator unit to
 * percent.
 */
package com.obromex.ubi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obromex.dd.networking.model.ScoreValue;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.labels.DateLabelFormatter;
import com.obromex.ubi.utils.NumberUtils;

import org.eazegraph.lib.charts.ValueLineChart;
import org.eazegraph.lib.models.ValueLinePoint;
import org.eazegraph.lib.models.ValueLineSeries;

import java.util.ArrayList;

public class GraphFullActivity extends Activity implements View.OnClickListener {

    private boolean multiply;
    private ArrayList<ScoreValue> chartValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_full);

        ValueLineChart chart = findViewById(R.id.linechart);
        if (getIntent() != null) {
            // The extra is cast without a check, so the sender must put an ArrayList of ScoreValue
            // under "chart".
            chartValues = (ArrayList<ScoreValue>) getIntent().getSerializableExtra("chart");
            multiply = getIntent().getBooleanExtra("multiply", false);
        }
        drawChart(chartValues, chart);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    private void drawChart(ArrayList<ScoreValue> values, ValueLineChart chart) {
        ValueLineSeries series = new ValueLineSeries();
        series.setColor(-10237008);
        for (ScoreValue s : values) {
            // With multiply set, each value is scaled by 100 before NumberUtils.round(…, 0); for
            // example 0.874 is passed as 87.4, otherwise as 0.874.
            series.addPoint(new ValueLinePoint(DateLabelFormatter.format(s), NumberUtils.round(s.getValue() * (multiply ? 100 : 1), 0)));
        }

        // The unit follows the scaling above: "%" only when the values were multiplied.
        if (multiply)
            chart.setIndicatorTextUnit("%");
        else
            chart.setIndicatorTextUnit("");

        chart.addSeries(series);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            finish();
        }
    }
}
