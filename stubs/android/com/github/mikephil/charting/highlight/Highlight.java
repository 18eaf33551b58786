/*
 * Stand-in for MPAndroidChart's Highlight (2.x API): the selected value handed to a listener; the stand-in
 * chart selects nothing.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
