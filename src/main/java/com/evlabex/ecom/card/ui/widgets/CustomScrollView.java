/*
 * A ScrollView that takes over a touch gesture from its children only when the gesture scrolls
 * more vertically than horizontally, so mostly sideways drags stay with the child; fading edges
 * are turned off.
 */
package com.evlabex.ecom.card.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private GestureDetector mGestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both checks must pass. Because && short-circuits, the gesture detector only sees events
        // for which the ScrollView itself already wants to intercept.
        return super.onInterceptTouchEvent(ev)
                && mGestureDetector.onTouchEvent(ev);
    }


    // Return false if we're scrolling in the x direction
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A tie is not vertical. For example, distanceX 3 and distanceY 3 gives false, and
            // distanceX 2 with distanceY 5 gives true.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
