/*
 * STAND-IN, not the real library: a plain stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart),
 * which no registry serves, so that the app code calling it (test/result/level TestTabLevelFragment,
 * ui/component ScoreMarkerView, monitoring/results BaseMonitoringResultsFragment) compiles and runs.
 * Only the members that code calls are here, plus what the chart needs to draw its bars plainly.
 */
package com.github.mikephil.charting.components;

/** A vertical axis (left or right). */
public class YAxis extends AxisBase {
    private boolean drawZeroLine = false;

    public void setDrawZeroLine(boolean enabled) { drawZeroLine = enabled; }

    public boolean isDrawZeroLineEnabled() { return drawZeroLine; }
}
