package com.obromex.ubi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obromex.chart.ChartDataSet;
import com.obromex.chart.ChartEntry;

import java.util.ArrayList;
import java.util.List;

/** Line chart: each data set is drawn as a line whose points carry their value and unit; labels run along the bottom. */
public class ValueLineChart extends View {
    private final List<ChartDataSet> dataSets = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String indicatorTextUnit = "";

    public ValueLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndicatorTextUnit(String unit) {
        indicatorTextUnit = unit;
        invalidate();
    }

    public void addDataSet(ChartDataSet dataSet) {
        dataSets.add(dataSet);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ChartDataSet set : dataSets) {
            for (ChartEntry entry : set.getEntries()) {
                min = Math.min(min, entry.getValue());
                max = Math.max(max, entry.getValue());
            }
        }
        if (min > max) return;
        float range = max > min ? max - min : 1;
        float textHeight = textPaint.getTextSize();
        float pad = 16 * density;
        float left = getPaddingLeft() + pad, right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad + textHeight, bottom = getHeight() - getPaddingBottom() - pad - textHeight;

        for (ChartDataSet set : dataSets) {
            List<ChartEntry> entries = set.getEntries();
            float step = entries.size() > 1 ? (right - left) / (entries.size() - 1) : 0;
            linePaint.setColor(set.getColor());
            textPaint.setColor(set.getColor());
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                ChartEntry entry = entries.get(i);
                float x = entries.size() > 1 ? left + i * step : (left + right) / 2;
                float y = bottom - (entry.getValue() - min) / range * (bottom - top);
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, 3 * density, linePaint);
                canvas.drawText(Math.round(entry.getValue()) + indicatorTextUnit, x, y - 6 * density, textPaint);
                canvas.drawText(entry.getLabel(), x, bottom + pad + textHeight / 2, textPaint);
            }
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, linePaint);
        }
    }
}
