/*
 * Lazily makes one analytics Tracker per application instance and hands that same one to every
 * caller.
 */
package com.zentetix.waypointtracker;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics Tracker that every screen sends its screen view through.
 */
public class WaypointTrackerApplication extends Application {

    private Tracker mTracker;

    /**
     * Makes the Tracker on the first call, with the tracking id from the resources, and returns
     * the same one after.
     */
    synchronized public Tracker getDefaultTracker() {
        // The method's lock makes the null check and the creation one step, so two threads calling
        // at once still share a single Tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
