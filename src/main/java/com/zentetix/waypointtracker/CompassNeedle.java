/*
 * A second rotatable image that adds nothing to CompassRose, so the screen turns it on its own
 * through the same setDirection.
 */
package com.zentetix.waypointtracker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tracking screen's needle: it turns as the rose does, with its own face from the layout.
 */
public class CompassNeedle extends CompassRose {

    public CompassNeedle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
