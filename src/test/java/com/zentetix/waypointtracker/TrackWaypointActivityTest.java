/*
 * Tests of the tracking screen, opened by tapping a list card. GPS fixes fill in distance and
 * accuracy, reveal the needle and record a visit once within 30 m. Accelerometer and magnetic
 * readings turn the rose, and the needle turns further by the bearing to the waypoint once a fix
 * is known.
 */
package com.zentetix.waypointtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class TrackWaypointActivityTest extends App {

    private static TrackWaypointActivity openTrack(MainActivity main) {
        // Tapping a card opens tracking for that card's waypoint.
        card(main, 0).performClick();
        return next(main, TrackWaypointActivity.class).get();
    }

    @Test
    public void fixesShowDistanceAndAccuracyRevealTheNeedleAndAVisitWithin30mIsRecorded() throws Exception {
        store("Home", 45.0, 14.0);
        MainActivity main = start();
        TrackWaypointActivity track = openTrack(main);
        assertEquals("Home", track.getSupportActionBar().getTitle());
        View needle = track.findViewById(R.id.activity_track_waypoint_compass_needle);
        assertEquals(View.INVISIBLE, needle.getVisibility());

        // 0.001 degrees east at latitude 45 is about 78.85 m: shown in metres, and too far to
        // count as a visit.
        fix(45.0, 14.001, 0, 6);
        assertEquals(View.VISIBLE, needle.getVisibility());
        assertEquals("78.85", text(track, R.id.activity_track_waypoint_distance));
        assertEquals("m", text(track, R.id.activity_track_waypoint_distance_units));
        assertEquals("6", text(track, R.id.activity_track_waypoint_accuracy));
        assertEquals("m", text(track, R.id.activity_track_waypoint_accuracy_units));
        assertNull(stored().get(0).lastVisited);

        // 0.0002 degrees is about 15.8 m, within 30 m, so the visit is written to the database.
        fix(45.0, 14.0002, 0, 6);
        assertNotNull(stored().get(0).lastVisited);
        // A new list screen reads the stored visit afresh.
        assertTrue(text(card(start(), 0), R.id.waypoints_recyclerview_item_visited)
                .startsWith("Last visited "));
    }

    @Test
    public void sensorReadingsTurnTheRoseAndTheNeedleFurtherByTheBearing() throws Exception {
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager starts with no sensors, so both are added or the screen
        // would have none to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // The waypoint lies due east of the fixes sent below, so its bearing is 90 degrees.
        store("East", 45.0, 14.001);
        TrackWaypointActivity track = openTrack(start());
        View rose = track.findViewById(R.id.activity_track_waypoint_compass_rose);
        View needle = track.findViewById(R.id.activity_track_waypoint_compass_needle);

        // Lying flat, facing east: north is to the device's left.
        read(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // The same magnetic reading is sent repeatedly so the rose settles on this one heading.
        for (int i = 0; i < 19; i++) {
            read(sensors, Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        }
        assertEquals(-90, rose.getRotation(), 0);
        // Before any fix there is no bearing, so the needle turns exactly as the rose does.
        assertEquals(-90, needle.getRotation(), 0);

        // True north is east of magnetic north there, by the declination, so the rose turns on.
        fix(45.0, 14.0, 0, 5);
        float rosePerFix = rose.getRotation();
        // A declination under 10 degrees east moves the rose from -90 to between -90 and -100. The
        // needle then sits 90 degrees on from it, the bearing to the east waypoint.
        assertTrue(rosePerFix < -90 && rosePerFix > -100);
        assertEquals(rosePerFix + 90, needle.getRotation(), 1);
        fix(45.0, 14.0, 0, 5);
        // A second fix in the same place turns the rose no further, so declination is applied once
        // per heading and does not build up.
        assertEquals(rosePerFix, rose.getRotation(), 0);

        // Facing south, the readings swing between 180 and -180; their average is still south.
        for (int i = 0; i < 10; i++) {
            // An x of ±1 against y -20 puts each heading just either side of south.
            read(sensors, Sensor.TYPE_MAGNETIC_FIELD, i % 2 == 0 ? 1 : -1, -20, -40);
        }
        // Facing south, the rose should be 180 degrees from where it was facing east with the
        // needle's bearing added. For example, with rosePerFix -93 a rose of -183 gives |-183 + 93
        // - 90| = 180, and a rose of 177 gives |177 + 93 - 90| = 180.
        assertEquals(180, Math.abs(rose.getRotation() - rosePerFix - 90), 1);
    }

    private static void read(SensorManager sensors, int type, float x, float y, float z) {
        // Each event comes from the default sensor of that type, with the three values as x, y and
        // z.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(type), new float[] {x, y, z}).build());
    }
}
