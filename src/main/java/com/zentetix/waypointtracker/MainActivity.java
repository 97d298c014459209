/*
 * Shows the stored waypoints in a list with a live distance to each, and routes the add, edit,
 * show and delete actions. onCreate starts GPSService, which onDestroy stops, and builds the
 * RecyclerView over waypointList. The adapter shares that list, and reloadWaypoints refills it
 * through WaypointDBSQLHelper. While the activity is resumed, a local broadcast receiver passes
 * each location to updateDistances, which rewrites every waypoint's distance text in the current
 * units. The add and edit screens are started for a result, and the list reloads only when they
 * return RESULT_OK.
 */
package com.zentetix.waypointtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
    implements WaypointsRecyclerViewAdapter.WaypointsRecycleViewAdapterCallback {

    public static final String TAG = "com.zentetix";
    private RecyclerView waypointsRecyclerView;
    private RecyclerView.Adapter waypointsRVAdapter;
    private RecyclerView.LayoutManager waypointsRVLayoutManager;
    /**
     * Shared by reference with the adapter and assigned only once. It is filled in place and the
     * adapter is notified, never replaced.
     */
    private List<Waypoint> waypointList;

    /**
     * Holds "meters" or "feet". changeUnits toggles it and persists it in the "units" preference,
     * which AddWaypointActivity also reads.
     */
    private String units = "meters";

    /**
     * One request code serves both add and edit launches, so a single branch in onActivityResult
     * handles both.
     */
    public static final int ADD_WAYPOINT_RESULT = 1;

    private Tracker mTracker;

    /**
     * Saved in onCreateOptionsMenu; setUnitsMenuTitle needs it set before it runs.
     */
    private Menu menu;

    /**
     * Every broadcast fix recomputes distances; unlike the add screen's receiver, there is no mode
     * check here.
     */
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("location");
            updateDistances(location);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        units = settings.getString("units","meters");

        Intent gpsIntent = new Intent(this, GPSService.class);
        // The service runs for this activity's lifetime; onDestroy stops it.
        startService(gpsIntent);

        WaypointTrackerApplication application = (WaypointTrackerApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.setScreenName("Waypoints List");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);

        ImageButton addWaypoint = (ImageButton) findViewById(
                R.id.activity_main_add_waypoint_image_button);

        addWaypoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddWaypoint();
            }
        });

        initWaypointsList();
    }

    private void initWaypointsList(){

        waypointList = new ArrayList<>();

        waypointsRecyclerView = (RecyclerView) findViewById(R.id.activity_main_waypoints_recyclerview);
        waypointsRecyclerView.setHasFixedSize(true); // improves performance
        waypointsRVLayoutManager = new LinearLayoutManager(this);
        waypointsRecyclerView.setLayoutManager(waypointsRVLayoutManager);

        waypointsRVAdapter =
            new WaypointsRecyclerViewAdapter(waypointList,this);
        waypointsRecyclerView.setAdapter(waypointsRVAdapter);

        reloadWaypoints();
    }

    /**
     * Refills waypointList through the database helper and notifies the adapter. When the list has
     * no entries, it swaps the list for the empty-state layout.
     */
    private void reloadWaypoints(){

        WaypointDBSQLHelper waypointsSQLHelper = WaypointDBSQLHelper.getInstance(this);
        waypointsSQLHelper.getWaypoints(waypointList);

        // data is populated into the waypointList in getWaypoints method
        waypointsRVAdapter.notifyDataSetChanged();

        LinearLayout emptyState = (LinearLayout)findViewById(R.id.activity_main_empty_state);

        if ( waypointList.size() > 0 ){
            waypointsRecyclerView.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.INVISIBLE);
        } else {
            waypointsRecyclerView.setVisibility(View.INVISIBLE);
            emptyState.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);

        // Re-reads the preference so the menu title matches the stored units.
        SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        units = settings.getString("units","meters");
        setUnitsMenuTitle();


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the add item is marked handled here. The units and GPS items still run their
        // action, then fall through to the superclass result.
        boolean retValue = false;
        if (id == R.id.activity_main_menu_add_waypoint) {
            onAddWaypoint();
            retValue = true;
        }

        if (id == R.id.activity_main_change_units_menu){
            changeUnits();

        }

        if (id == R.id.activity_main_gps_settings){
            showGPSSettings();
        }

        if (!retValue){
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    private void showGPSSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Flips between the two units and saves with apply. Distances already shown keep the old unit
     * until the next fix reaches updateDistances.
     */
    private void changeUnits(){

        if ("meters".equals(units)) {
            units = "feet";
        } else {
            units = "meters";
        }

        SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("units", units);
        editor.apply();

        setUnitsMenuTitle();

    }

    /**
     * The title names the system to switch to: while in feet it shows the metric name, otherwise
     * the imperial one.
     */
    private void setUnitsMenuTitle(){

        MenuItem unitsMenuItem = menu.findItem(R.id.activity_main_change_units_menu);
        if ("feet".equals(units)){
            unitsMenuItem.setTitle(getString(R.string.units_menu_metrics_name));
        } else {
            unitsMenuItem.setTitle(getString(R.string.units_menu_imperial_name));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == ADD_WAYPOINT_RESULT) {
            if (resultCode == RESULT_OK) {
                reloadWaypoints();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Launches the add screen in add mode; no id is sent, so it builds a fresh waypoint.
     */
    private void onAddWaypoint(){

        Intent intent = new Intent(this, AddWaypointActivity.class);
        intent.putExtra(AddWaypointActivity.WAYPOINT_ACTIVITY_MODE_NAME,
                AddWaypointActivity.WAYPOINT_ACTIVITY_MODE_ADD);

        startActivityForResult(intent,ADD_WAYPOINT_RESULT);
    }

    @Override
    public void onShowItemCallback(String itemID) {
        Intent intent = new Intent(getBaseContext(), TrackWaypointActivity.class);
        // The show screen receives the id as text, while the edit and delete paths parse it to a
        // long first.
        intent.putExtra("waypointID", itemID);
        startActivity(intent);
    }

    @Override
    public void onEditItemCallback(String itemID) {
        Intent intent = new Intent(this, AddWaypointActivity.class);
        intent.putExtra(AddWaypointActivity.WAYPOINT_ACTIVITY_MODE_NAME,
                AddWaypointActivity.WAYPOINT_ACTIVITY_MODE_EDIT);

        // Sent as a long to match getLongExtra in AddWaypointActivity.
        intent.putExtra(AddWaypointActivity.WAYPOINT_ACTIVITY_ID_NAME,
                Long.parseLong(itemID));

        startActivityForResult(intent, ADD_WAYPOINT_RESULT);
    }

    @Override
    public void onDeleteItemCallback(String itemID) {

        // Final so the dialog's click listener can read it.
        final long deleteID = Long.parseLong(itemID);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete");
        alert.setMessage("Do you want delete this waypoint?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                WaypointDBSQLHelper waypointsSQLHelper =
                        WaypointDBSQLHelper.getInstance(MainActivity.this);
                Boolean waypointDeleted = waypointsSQLHelper.deleteWaypoint(deleteID);

                // The list reloads only when the delete reports success.
                if (waypointDeleted){
                    reloadWaypoints();
                }
            }
        });

        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * For each waypoint, measures the distance from location with Location.distanceBetween, whose
     * results[0] is in meters, then formats it. For example, with units set to "meters", a 1500 m
     * gap goes to getDistanceParts as 1500 with inMeters true. The number and unit parts are
     * joined with a space, and the adapter is notified once after the loop.
     */
    public void updateDistances(Location location){

        for (int i=0;i<waypointList.size();i++) {
            Waypoint waypoint = waypointList.get(i);
            float[] results = new float[2];
            Location.distanceBetween(
                    location.getLatitude(),location.getLongitude(),
                    waypoint.latitude,waypoint.longitude,results);
            float distance = results[0];

            // units is read on every pass, so a unit change shows on the next fix.
            boolean inMeters = "meters".equals(units);
            String[] distParts = UnitConversions.getDistanceParts(this,distance,inMeters);

            waypoint.distance = distParts[0] + " " + distParts[1];
        }

        waypointsRVAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Fixes reach the list only while it is in the foreground; onPause unregisters the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                gpsUpdateReceiver, new IntentFilter("com.zentetix.waypointtracker.gpsreceived"));

        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsUpdateReceiver);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Intent intent = new Intent(this, GPSService.class);
        // Stops the service started in onCreate.
        stopService(intent);

        super.onDestroy();
    }
}
