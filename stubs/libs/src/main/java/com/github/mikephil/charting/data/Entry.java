/*
 * STAND-IN, not the real library: a plain stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart),
 * which no registry serves, so that the app code calling it (test/result/level TestTabLevelFragment,
 * ui/component ScoreMarkerView, monitoring/results BaseMonitoringResultsFragment) compiles and runs.
 * Only the members that code calls are here, plus what the chart needs to draw its bars plainly.
 */
package com.github.mikephil.charting.data;

/** One point of a data set: x and y. */
public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    protected void setY(float y) {
        this.y = y;
    }
}
