/*
 * The base of the Robolectric tests: each test runs in a fresh application. Static helpers play
 * the host's part: launching, starting services, passing results back and delivering GPS fixes.
 * Other helpers write and read the waypoint database and read the shown texts. Helpers that read
 * the UI idle the main looper first, so that posted work such as adapter updates, local broadcasts
 * and snackbars has run before anything is checked.
 */
package com.zentetix.waypointtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as its host does: the launcher's start, the services and screens that the app
 * starts, the results they hand back and the GPS fixes that the device hands on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class App {

    /** Each test gets a new application, so the singletons that hold the last one go too. */
    @Before
    public void forgetSingletons() {
        // The field names must match the private static fields. A rename makes setStaticField
        // throw, and skipping the reset would leave the next test with a helper and a broadcast
        // manager bound to the previous application.
        ReflectionHelpers.setStaticField(WaypointDBSQLHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, then creates the services that it started. */
    static MainActivity start() throws Exception {
        // The launcher comes from the manifest, and the cast assumes that launcher is
        // MainActivity.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Robolectric only records startService calls. This loop drains every recorded one and
        // creates each as a GPSService whatever its intent names, then delivers one start command.
        Intent service;
        while ((service = shadowOf(context()).getNextStartedService()) != null) {
            Robolectric.buildService(GPSService.class, service).create().startCommand(0, 1);
        }
        return main;
    }

    /** Opens the screen that the given one started last. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call for the same launch gets
        // null and fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of a finished screen to the one that started it. */
    static void back(Activity done, Activity caller) {
        // The caller receives the finished screen's result code and intent, matched to its request
        // through the finished screen's own intent. A screen that has not finished fails the
        // assertion.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
    }

    /** Hands a GPS fix to the LocationManager and lets the broadcasts arrive. */
    static void fix(double latitude, double longitude, double altitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the GPS listeners, here the GPSService created by
        // start. That service broadcasts it, and idle delivers the broadcast on the main looper.
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void store(String name, double latitude, double longitude) {
        Waypoint waypoint = new Waypoint();
        waypoint.name = name;
        waypoint.latitude = latitude;
        waypoint.longitude = longitude;
        waypoint.altitude = 0.0;
        waypoint.icon = WaypointIconUtils.CAMP;
        waypoint.description = name + " description";
        // Epoch milliseconds from two hours ago, which the list shows as "Added 2 hours ago".
        waypoint.addedDate = String.valueOf(System.currentTimeMillis() - 2 * 3600 * 1000);
        WaypointDBSQLHelper.getInstance(context()).insertWaypoint(waypoint);
    }

    static List<Waypoint> stored() {
        List<Waypoint> waypoints = new ArrayList<>();
        // getWaypoints fills the list that is passed in, so each call reads the database anew.
        WaypointDBSQLHelper.getInstance(context()).getWaypoints(waypoints);
        return waypoints;
    }

    static View card(MainActivity main, int position) {
        // Idling first lets the RecyclerView lay out after adapter changes. findViewByPosition
        // gives null for a position that is not laid out, which the delete test relies on.
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.activity_main_waypoints_recyclerview);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the red snackbar that the screen shows. */
    static String redSnackbar(Activity activity) {
        idle();
        // With no snackbar shown this is null, and the next line throws.
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // snackbar_text sits in a content layout inside the snackbar, so going up two parents
        // reaches the snackbar itself. Its background must be a plain red ColorDrawable.
        View snackbar = (View) text.getParent().getParent();
        assertEquals(Color.RED, ((ColorDrawable) snackbar.getBackground()).getColor());
        return ((TextView) text).getText().toString();
    }
}
