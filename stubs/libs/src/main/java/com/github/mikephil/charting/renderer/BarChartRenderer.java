/*
 * STAND-IN, not the real library: a plain stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart),
 * which no registry serves, so that the app code calling it (test/result/level TestTabLevelFragment,
 * ui/component ScoreMarkerView, monitoring/results BaseMonitoringResultsFragment) compiles and runs.
 * Only the members that code calls are here, plus what the chart needs to draw its bars plainly.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the bars of a chart as filled rectangles (stacked values one above the other) and, for the
 * data sets that ask for it, each bar's value through drawValue, which subclasses may override.
 * Values are mapped to pixels by the chart's transform (see setTransform).
 */
public class BarChartRenderer {
    protected final BarDataProvider mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float xMin, xMax, yMin, yMax;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** The value ranges shown in the content rectangle (x from left to right, y from bottom to top). */
    public void setTransform(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    protected float pixelX(float x) {
        RectF r = mViewPortHandler.getContentRect();
        return xMax == xMin ? r.centerX() : r.left + (x - xMin) / (xMax - xMin) * r.width();
    }

    protected float pixelY(float y) {
        RectF r = mViewPortHandler.getContentRect();
        return yMax == yMin ? r.bottom : r.bottom - (y - yMin) / (yMax - yMin) * r.height();
    }

    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        float half = data.getBarWidth() / 2f;
        for (IBarDataSet set : data.getDataSets()) {
            borderPaint.setColor(set.getBarBorderColor());
            borderPaint.setStrokeWidth(set.getBarBorderWidth());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] vals = e.isStacked() ? e.getYVals() : new float[]{e.getY()};
                float base = 0f;
                for (int k = 0; k < vals.length; k++) {
                    float top = base + vals[k] * mAnimator.getPhaseY();
                    barPaint.setColor(set.getColor(e.isStacked() ? k : i));
                    RectF bar = new RectF(pixelX(e.getX() - half), pixelY(Math.max(base, top)),
                            pixelX(e.getX() + half), pixelY(Math.min(base, top)));
                    c.drawRect(bar, barPaint);
                    if (set.getBarBorderWidth() > 0f) c.drawRect(bar, borderPaint);
                    base = top;
                }
            }
        }
    }

    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        List<IBarDataSet> sets = data.getDataSets();
        for (int d = 0; d < sets.size(); d++) {
            IBarDataSet set = sets.get(d);
            if (!set.isDrawValuesEnabled()) continue;
            mValuePaint.setTextSize(data.getValueTextSize() * 2f);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                drawValue(c, set.getValueFormatter(), e.getY(), e, d, pixelX(e.getX()), pixelY(e.getY()) - 4f,
                        data.getValueTextColor());
            }
        }
    }

    public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex,
                          float x, float y, int color) {
        mValuePaint.setColor(color);
        c.drawText(formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x, y, mValuePaint);
    }
}
