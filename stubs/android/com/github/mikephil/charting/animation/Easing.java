/*
 * Stand-in for MPAndroidChart's Easing (2.x API): the easing named for an animation; the stand-in chart
 * does not animate.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption { EaseInOutQuad }
}
