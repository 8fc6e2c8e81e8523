/*
 * STAND-IN, not the real library: a plain stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart),
 * which no registry serves, so that the app code calling it (test/result/level TestTabLevelFragment,
 * ui/component ScoreMarkerView, monitoring/results BaseMonitoringResultsFragment) compiles and runs.
 * Only the members that code calls are here, plus what the chart needs to draw its bars plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A bar chart view. It draws its bars plainly (no axes labels, legend, touch, zoom or animation):
 * the x range is the bars' extent (or the visible window set by setVisibleXRangeMaximum/moveViewToX),
 * the y range the left axis' range, then the values the data sets ask for and the marker above the
 * highlighted bar. Without data it shows its no-data text.
 */
public class BarChart extends View implements BarDataProvider {
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ChartAnimator animator = new ChartAnimator();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private BarChartRenderer renderer;
    private MarkerView marker;
    private Highlight[] highlighted;
    private String noDataText = "No chart data available.";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touchEnabled = true, dragEnabled = true, pinchZoom = false, doubleTapToZoom = true;
    private boolean drawGridBackground = false, drawValueAboveBar = true, fitBars = false, scaleYEnabled = true;
    private boolean drawBarShadow = false;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewX = Float.NaN;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        renderer = new BarChartRenderer(this, animator, viewPortHandler);
        textPaint.setColor(Color.rgb(247, 189, 51));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    // region data
    public void setData(BarData data) {
        this.data = data;
        highlighted = null;
        if (data != null) {
            axisLeft.calculate(Math.min(0f, data.getYMin()), data.getYMax());
            axisRight.calculate(Math.min(0f, data.getYMin()), data.getYMax());
            xAxis.calculate(data.getXMin() - data.getBarWidth() / 2f, data.getXMax() + data.getBarWidth() / 2f);
        }
        invalidate();
    }

    public BarData getData() { return data; }

    @Override
    public BarData getBarData() { return data; }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (data == null) return;
        data.groupBars(fromX, groupSpace, barSpace);
        xAxis.calculate(fromX, fromX + data.getGroupWidth(groupSpace, barSpace) * maxEntryCount());
        invalidate();
    }

    private int maxEntryCount() {
        int max = 0;
        for (IBarDataSet s : data.getDataSets()) max = Math.max(max, s.getEntryCount());
        return max;
    }

    public float getXChartMax() { return xAxis.getAxisMaximum(); }

    public float getXChartMin() { return xAxis.getAxisMinimum(); }

    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() { return highlighted; }
    // endregion

    // region parts
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public ChartAnimator getAnimator() { return animator; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public BarChartRenderer getRenderer() { return renderer; }
    public void setRenderer(BarChartRenderer renderer) { if (renderer != null) this.renderer = renderer; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public MarkerView getMarker() { return marker; }
    // endregion

    // region options
    public void setNoDataText(String text) { noDataText = text; }
    /**
     * The flag is only stored; unlike MPAndroidChart, this chart handles no touch, drag or zoom
     * gestures, so this setter and the drag, pinch and double-tap ones change nothing on screen.
     */
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    /**
     * Only stored, and nothing here reads it; in MPAndroidChart this option and the bar shadow one
     * change how values and bars are drawn.
     */
    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }
    public boolean isFitBars() { return fitBars; }
    public void setFitBars(boolean enabled) { fitBars = enabled; }
    public boolean isScaleYEnabled() { return scaleYEnabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }
    public void setVisibleXRangeMaximum(float maxXRange) { visibleXRangeMaximum = maxXRange; invalidate(); }
    /**
     * Unlike MPAndroidChart, where the given x becomes the view's left edge, onDraw here makes it
     * the window's right end, clamped to the x range: with x from 0 to 10, a maximum range of 4
     * and x moved to 2, the window is 0 to 4.
     */
    public void moveViewToX(float xValue) { viewX = xValue; invalidate(); }
    // endregion

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewPortHandler.setChartDimens(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (data == null) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        if (drawGridBackground) canvas.drawColor(Color.rgb(240, 240, 240));
        float xMin = xAxis.getAxisMinimum(), xMax = xAxis.getAxisMaximum();
        if (xMax - xMin > visibleXRangeMaximum) {
            // the visible window ends at the x moved to (or at the last bar)
            float end = Float.isNaN(viewX) ? xMax : Math.min(xMax, Math.max(xMin + visibleXRangeMaximum, viewX));
            xMin = end - visibleXRangeMaximum;
            xMax = end;
        }
        renderer.setTransform(xMin, xMax, axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
        renderer.drawData(canvas);
        renderer.drawValues(canvas);
        if (marker != null && highlighted != null) {
            for (Highlight h : highlighted) {
                if (h.getDataSetIndex() >= data.getDataSetCount()) continue;
                IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    if (e.getX() != h.getX()) continue;
                    marker.refreshContent(e, h);
                    float px = viewPortHandler.getContentRect().left + (e.getX() - xMin) / (xMax - xMin == 0 ? 1 : xMax - xMin) * viewPortHandler.getContentRect().width();
                    float range = axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum();
                    float py = viewPortHandler.getContentRect().bottom - (e.getY() - axisLeft.getAxisMinimum()) / (range == 0 ? 1 : range) * viewPortHandler.getContentRect().height();
                    marker.draw(canvas, px, py);
                }
            }
        }
    }
}
