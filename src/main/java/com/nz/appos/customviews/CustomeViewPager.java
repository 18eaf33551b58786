package com.nz.appos.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The selling screen's pager (portrait). Swiping can be switched off while the screen waits for a
 * category. All three pages stay alive, because they talk to each other: the keypad reads the
 * invoice's totals and every page's additions reach the invoice.
 */
public class CustomeViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(2);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
