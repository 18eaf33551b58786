/*
 * Stand-in for MPAndroidChart's PercentFormatter (2.x API): marks a chart's values as percentages; the
 * stand-in chart draws no value text.
 */
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
