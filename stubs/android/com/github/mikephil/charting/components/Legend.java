/*
 * Stand-in for MPAndroidChart's Legend (2.x API): holds the legend settings the app gives; the stand-in
 * chart draws no legend. Only the members the app calls.
 */
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend {

    public enum LegendPosition { BELOW_CHART_CENTER }

    private boolean enabled = true;
    private LegendPosition position;
    private int textColor;
    private List<Integer> colors;
    private float xEntrySpace, yEntrySpace;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setComputedColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
