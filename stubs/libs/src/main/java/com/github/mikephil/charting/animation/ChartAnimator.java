/*
 * STAND-IN, not the real library: a plain stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart),
 * which no registry serves, so that the app code calling it (test/result/level TestTabLevelFragment,
 * ui/component ScoreMarkerView, monitoring/results BaseMonitoringResultsFragment) compiles and runs.
 * Only the members that code calls are here, plus what the chart needs to draw its bars plainly.
 */
package com.github.mikephil.charting.animation;

/** The chart's animation phases; this stand-in does not animate, the phases stay at 1 (fully drawn). */
public class ChartAnimator {
    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
