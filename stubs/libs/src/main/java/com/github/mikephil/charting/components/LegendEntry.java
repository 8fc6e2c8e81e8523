/*
 * STAND-IN, not the real library: a plain stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart),
 * which no registry serves, so that the app code calling it (test/result/level TestTabLevelFragment,
 * ui/component ScoreMarkerView, monitoring/results BaseMonitoringResultsFragment) compiles and runs.
 * Only the members that code calls are here, plus what the chart needs to draw its bars plainly.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/** One legend line: its label, form and colour. */
public class LegendEntry {
    public String label;
    public Legend.LegendForm form;
    public float formSize;
    public float formLineWidth;
    public DashPathEffect formLineDashEffect;
    public int formColor;

    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
                       DashPathEffect formLineDashEffect, int formColor) {
        this.label = label;
        this.form = form;
        this.formSize = formSize;
        this.formLineWidth = formLineWidth;
        this.formLineDashEffect = formLineDashEffect;
        this.formColor = formColor;
    }
}
