/*
 * A text key that routes its touches through a GestureDetector and turns the detected gestures
 * into listener calls. A confirmed single tap goes through performClick to the view's click
 * listener. A long press goes through performLongClick to the long-click listener. A double tap
 * goes straight to tapListener. Each of these paths does nothing while no listener is set.
 */
package com.nz.appos.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text key that tells a single tap, a double tap and a long press apart and reports them to its
 * listener.
 */
public class MultiTapTextView extends AppCompatTextView {

    public interface MultiTapImageViewListener {
        void onSingleTap(View view);

        void onDoubleTap(View view);

        void onLongClick(View view);
    }

    private MultiTapImageViewListener tapListener;

    public MultiTapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Consuming the down event is what keeps the rest of the gesture coming to this
                // view, and the detector needs those events to tell taps, double taps and long
                // presses apart.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap window passes without a second tap, so a double
                // tap never also produces a single tap.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onDoubleTap(MultiTapTextView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Routed through performLongClick so the long-click listener set below does the
                // reporting.
                performLongClick();
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch goes to the detector first; the view's own touch handling runs only
                // for events the detector does not consume.
                return detector.onTouchEvent(event);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tapListener != null) {
                    tapListener.onSingleTap(view);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (tapListener != null) {
                    tapListener.onLongClick(view);
                }
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    /**
     * Null is accepted; gestures are then still detected but reported to no one.
     */
    public void setTapListener(MultiTapImageViewListener tapListener) {
        this.tapListener = tapListener;
    }
}
