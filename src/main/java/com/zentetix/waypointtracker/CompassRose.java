/*
 * An ImageView whose whole face setDirection rotates about the view's pivot, which is its centre
 * unless the layout sets another.
 */
package com.zentetix.waypointtracker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The tracking screen's compass rose: its face, from the layout, turned by the degrees last set.
 */
public class CompassRose extends ImageView {

    public CompassRose(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the face clockwise by this many degrees and draws it again.
     */
    public void setDirection(int degrees) {
        // setRotation sets the angle outright rather than adding to it, so two calls with 90 leave
        // the face at 90, and negative values turn it counter-clockwise.
        setRotation(degrees);
    }
}
