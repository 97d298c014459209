/*
 * Checks, run under Robolectric for resources, of the rules the screens use: when distances switch
 * units, how default waypoint names are numbered, and which drawable an icon name maps to.
 */
package com.zentetix.waypointtracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that the screens rest on. */
public class RulesTest extends App {

    private static String[] parts(float meters, boolean metric) {
        return UnitConversions.getDistanceParts(context(), meters, metric);
    }

    @Test
    public void distancesSwitchToKmAbove500mAndToMilesAboveHalfAMile() {
        // 500 m stays in metres and 500.5 m switches to "0.5 km". 804 m / 0.3048 = 2637.8 ft,
        // while 805 m passes half a mile (804.672 m) and shows "0.5 mi". NaN keeps the unit with a
        // null number.
        assertArrayEquals(new String[] {"500", "m"}, parts(500, true));
        assertArrayEquals(new String[] {"0.5", "km"}, parts(500.5f, true));
        assertArrayEquals(new String[] {"2,637.8", "ft"}, parts(804, false));
        assertArrayEquals(new String[] {"0.5", "mi"}, parts(805, false));
        assertArrayEquals(new String[] {null, "ft"}, parts(Float.NaN, false));
    }

    @Test
    public void defaultNameIsTheNextFreeNumberPaddedToThreeDigits() {
        WaypointDBSQLHelper helper = WaypointDBSQLHelper.getInstance(context());
        store("WP002", 0, 0);
        // The expected names follow the row count plus one, stepping past a taken name. One row
        // named WP002 gives WP003, nine rows give WP010, and ninety-nine rows give WP100, where
        // padding adds no zeros.
        assertEquals("WP003", helper.getDefaultWaypointName());
        for (int i = 1; i < 9; i++) {
            store("Other " + i, 0, 0);
        }
        assertEquals("WP010", helper.getDefaultWaypointName());
        for (int i = 9; i < 99; i++) {
            store("Other " + i, 0, 0);
        }
        assertEquals("WP100", helper.getDefaultWaypointName());
    }

    @Test
    public void iconsFallBackToTheAddWaypointDrawable() {
        assertEquals(R.drawable.symbol_boat, WaypointIconUtils.getIconDrawable(WaypointIconUtils.BOAT));
        // A null icon name and an unknown one both fall back to the add-waypoint drawable.
        assertEquals(R.drawable.ic_action_add_waypoint, WaypointIconUtils.getIconDrawable(null));
        assertEquals(R.drawable.ic_action_add_waypoint, WaypointIconUtils.getIconDrawable("ANCHOR"));
    }
}
