/*
 * Lets the user create a new waypoint or edit a stored one. The user picks its location from a GPS
 * fix or from a map screen, and sets a name, description and icon. init reads the mode and id from
 * the launching intent, then either builds a fresh Waypoint or loads one through
 * WaypointDBSQLHelper. Both location paths end by setting lastLocation and calling
 * displayLocation. The GPS path relies on locationMode: getGPSLocation sets it, and the local
 * broadcast receiver, registered only between onResume and onPause, accepts one fix while it is
 * set. saveWaypoint checks the input, copies lastLocation into the waypoint, writes it, and
 * finishes with RESULT_OK on success.
 */
package com.zentetix.waypointtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

public class AddWaypointActivity extends AppCompatActivity implements WaypointIconDialogFragment.ChooseIconCaller {

    /**
     * Replaced in init from the "units" preference; displayLocation shows meters only when this
     * equals "meters", and the other unit otherwise.
     */
    private String units = "meters";
    private Spinner icon_spinner;
    /**
     * Location chosen so far. In add mode it stays null until a GPS fix or a map result arrives,
     * and saveWaypoint refuses to save while it is null.
     */
    private Location lastLocation;

    /**
     * One of the WAYPOINT_ACTIVITY_MODE_ values from the intent. It decides between insert and
     * update in saveWaypoint, and whether the map screen is given a starting point.
     */
    private int mode;
    private long waypointID;

    /**
     * Working copy that saveWaypoint fills and writes. In edit mode its name is still the stored
     * one at save time, which lets the waypoint be saved under an unchanged name.
     */
    private Waypoint waypoint;

    private Tracker mTracker;

    public static final String WAYPOINT_ACTIVITY_MODE_NAME = "waypoint_mode";
    public static final int WAYPOINT_ACTIVITY_MODE_ADD = 0;
    public static final int WAYPOINT_ACTIVITY_MODE_EDIT = 1;
    public static final String WAYPOINT_ACTIVITY_ID_NAME = "waypoint_id";

    /**
     * Holds empty, GPS or MAP; only GPS changes behaviour, by letting the receiver take a fix.
     */
    private String locationMode = "";

    public static final String WAYPOINT_LOCATION_MODE_GPS = "gps";
    public static final String WAYPOINT_LOCATION_MODE_MAP = "map";

    /**
     * Request code passed to startActivityForResult so onActivityResult can pick out the map
     * reply.
     */
    public static final int MAP_LOCATION_RESULT = 2;

    WaypointDBSQLHelper sqlDBSQLhelper;

    /**
     * Receives location broadcasts on the action registered in onResume. Fixes that arrive while
     * no GPS request is pending are ignored.
     */
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (locationMode == WAYPOINT_LOCATION_MODE_GPS) {
                Location location = intent.getParcelableExtra("location");
                ProgressBar gpsProgressBar = (ProgressBar) findViewById(R.id.activity_add_waypoint_progressbar);
                gpsProgressBar.setVisibility(View.INVISIBLE);
                lastLocation = location;
                displayLocation();
                // One fix ends GPS mode, so later fixes do not replace it.
                locationMode = "";
                findViewById(R.id.activity_add_waypoint_gps_button).setEnabled(true);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_waypoint);

        init();
    }

    private void init(){

        SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        units = settings.getString("units","meters");

        Intent intent = getIntent();
        mode = intent.getIntExtra(WAYPOINT_ACTIVITY_MODE_NAME,WAYPOINT_ACTIVITY_MODE_ADD);
        // Defaults to 0 when no id is sent; only edit mode reads it.
        waypointID = intent.getLongExtra(WAYPOINT_ACTIVITY_ID_NAME,0);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.activity_add_waypoint_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sqlDBSQLhelper = WaypointDBSQLHelper.getInstance(this);

        if (mode == WAYPOINT_ACTIVITY_MODE_ADD) {
            getSupportActionBar().setTitle("New Waypoint");
            waypoint = new Waypoint();
            waypoint.name = sqlDBSQLhelper.getDefaultWaypointName();
            waypoint.icon = WaypointIconUtils.getDefaultIconValue();
        } else {
            getSupportActionBar().setTitle("Edit Waypoint");
            // In edit mode the stored coordinates become lastLocation at once, so the screen shows
            // them and saving works without picking a new point.
            waypoint = sqlDBSQLhelper.getWaypoint(waypointID);

            lastLocation = new Location("WAYPOINTS_PROVIDER");
            lastLocation.setLatitude(waypoint.latitude);
            lastLocation.setLongitude(waypoint.longitude);
            lastLocation.setAltitude(waypoint.altitude);
            // Stored waypoints carry no accuracy, so the accuracy field shows zero in edit mode.
            lastLocation.setAccuracy(0);

            displayLocation();
        }

        EditText nameTxt = (EditText) findViewById(R.id.activity_add_waypoint_name);
        nameTxt.setText(waypoint.name);

        EditText descriptionTxt = (EditText) findViewById(R.id.activity_add_waypoint_description);
        descriptionTxt.setText(waypoint.description);

        WaypointTrackerApplication application = (WaypointTrackerApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.setScreenName("Add Waypoint");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Use to select waypoint icon
        icon_spinner = (Spinner) findViewById(R.id.activity_add_waypoint_icon_spinner);

        // The adapter holds only the current icon value, so the spinner acts as a preview rather
        // than a list.
        ArrayAdapter<StringBuilder> icon_adapter = getIconSpinnerAdapter(this,waypoint.icon);
        icon_spinner.setAdapter(icon_adapter);

        // Returning true for every touch keeps the spinner's own dropdown from opening; lifting
        // the finger opens the icon dialog instead.
        icon_spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( event.getAction() == MotionEvent.ACTION_UP ) {
                    WaypointIconDialogFragment dialogFragment = new WaypointIconDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), null);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_add_waypoint_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Up navigation finishes without setting a result, so the caller gets RESULT_CANCELED and
        // does not reload. The event then still falls through to the superclass.
        if (id == android.R.id.home){
            finish();
        } else if (id == R.id.activity_add_waypoint_menu_save) {
            saveWaypoint();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the input in order: location, then a non-empty name, then whether the name is free.
     * It stops at the first failure with a red snackbar and leaves the screen open. On success it
     * inserts or updates through WaypointDBSQLHelper and finishes.
     */
    private void saveWaypoint() {

        EditText nameTxt = (EditText) findViewById(R.id.activity_add_waypoint_name);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before any check, so it is gone whether or not the save
        // succeeds.
        imm.hideSoftInputFromWindow(nameTxt.getWindowToken(), 0);

        if ( lastLocation == null ){
            showAddWaypointError("No location selected");
            return;
        }

        String waypointName = nameTxt.getText().toString();
        // matches("") is true only for an empty string, so a name made of spaces passes.
        if ( waypointName.matches("") ) {
            showAddWaypointError("No name entered");
            return;
        }

        WaypointDBSQLHelper waypointsSQLHelper = WaypointDBSQLHelper.getInstance(this);

        // An edited waypoint may keep its own name; any other name must be unused
        if (!waypointName.equals(waypoint.name) || mode != WAYPOINT_ACTIVITY_MODE_EDIT){
            if (waypointsSQLHelper.checkIfWaypointExists(waypointName)){
                showAddWaypointError("This waypoint with selected name already exists, " +
                            "please select different name");
                return;
            }
        }

        waypoint.name = waypointName;
        waypoint.latitude = lastLocation.getLatitude();
        waypoint.longitude = lastLocation.getLongitude();
        waypoint.altitude = lastLocation.getAltitude();
        EditText descriptionTxt = (EditText) findViewById(R.id.activity_add_waypoint_description);
        waypoint.description = descriptionTxt.getText().toString();

        if (mode == WAYPOINT_ACTIVITY_MODE_ADD) {

            // The creation time is stored as epoch milliseconds in text form; an edit keeps the
            // value already loaded.
            long time = System.currentTimeMillis();
            waypoint.addedDate = String.valueOf(time);

            Boolean waypointAdded = waypointsSQLHelper.insertWaypoint(waypoint);

            if ( waypointAdded) {

                Toast toast = Toast.makeText(this,waypointName + " is added",Toast.LENGTH_SHORT);
                toast.show();

                // RESULT_OK is what makes MainActivity reload its list for request
                // ADD_WAYPOINT_RESULT.
                setResult(RESULT_OK);

                finish();
            } else {
                showAddWaypointError("Failed to add waypoint");
            }
        } else {

            boolean waypointUpdated = waypointsSQLHelper.updateWaypoint(waypoint);

            if (waypointUpdated){
                Toast toast =  Toast.makeText(this,waypointName + " is updated",Toast.LENGTH_SHORT);
                toast.show();

                setResult(RESULT_OK);
                finish();
            } else {
                showAddWaypointError("Failed to update waypoint");
            }
        }
    }




    public void showAddWaypointError(String err) {

        // Anchored to the content root, with a red background and long duration.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                err,Snackbar.LENGTH_LONG);
        View mView = snackbar.getView();
        mView.setBackgroundColor(Color.RED);
        snackbar.show();
    }

    /**
     * Builds a one-item adapter whose item is defValue. getView draws the drawable for defValue
     * whatever position is asked for, so every icon change needs a new adapter.
     */
    public static ArrayAdapter<StringBuilder> getIconSpinnerAdapter(final Context ctx, final String defValue){
        final ArrayAdapter<StringBuilder> spinnerAdapter =
                new ArrayAdapter<StringBuilder>(ctx, android.R.layout.simple_spinner_item,new StringBuilder[]{
                        new StringBuilder(defValue)
                }){

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ImageView view;

                        if (convertView != null)  // reuse the recycled view
                        {
                            view = (ImageView) convertView;

                        }
                        else {
                            view = new ImageView(getContext());

                        }

                        // The bitmap is decoded again on every getView call.
                        Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), WaypointIconUtils.getIconDrawable(defValue));
                        view.setImageBitmap(bm);
                        view.setPadding(4, 4, 4, 4);
                        return view;
                    }

                };
        return spinnerAdapter;
    }
    @Override
    public void onChooseIconDone(String value) {
        waypoint.icon = value;
        icon_spinner.setAdapter(getIconSpinnerAdapter(this,value));
    }

    /**
     * Puts the screen into GPS mode: the progress bar shows and the GPS button is disabled until
     * the receiver takes the next fix and undoes both.
     */
    public void getGPSLocation(View V){

        locationMode = WAYPOINT_LOCATION_MODE_GPS;

        ProgressBar gpsProgressBar = (ProgressBar) findViewById(R.id.activity_add_waypoint_progressbar);
        gpsProgressBar.setVisibility(View.VISIBLE);

        Button gpsButton = (Button) findViewById(R.id.activity_add_waypoint_gps_button);
        gpsButton.setEnabled(false);
    }


    /**
     * Leaving GPS mode here drops any pending GPS wait. The GPS controls are reset before the map
     * screen opens for a result.
     */
    public void getMapLocation(View V){
        locationMode = WAYPOINT_LOCATION_MODE_MAP;

        Button gpsButton = (Button) findViewById(R.id.activity_add_waypoint_gps_button);
        gpsButton.setEnabled(true);

        ProgressBar gpsProgressBar = (ProgressBar) findViewById(R.id.activity_add_waypoint_progressbar);
        gpsProgressBar.setVisibility(View.INVISIBLE);

        Intent intent = new Intent(this,MapLocationActivity.class);
        // In edit mode init has already set lastLocation, so the current point goes to the map
        // screen under the same key its reply uses.
        if (mode == WAYPOINT_ACTIVITY_MODE_EDIT){
            LatLng currLoc = new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude());
            intent.putExtra("location_latlng",currLoc);
        }
        startActivityForResult(intent, MAP_LOCATION_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == MAP_LOCATION_RESULT) {
            if (resultCode == RESULT_OK) {
                lastLocation = new Location("WAYPOINTS_PROVIDER");
                // The reply carries a LatLng under "location_latlng".
                LatLng latlng = data.getParcelableExtra("location_latlng");
                lastLocation.setLatitude(latlng.latitude);
                lastLocation.setLongitude(latlng.longitude);
                lastLocation.setAltitude(0);           // A map selection carries no altitude
                displayLocation();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes lastLocation into the four text fields, so callers must set lastLocation first.
     * Coordinates use degrees and minutes; for example, a latitude of 51.5 shows as 51:30.
     * Altitude and accuracy go through UnitConversions.getDistanceParts, whose two parts are
     * joined with a space.
     */
    private void displayLocation(){

        TextView longText = (TextView) findViewById(R.id.activity_add_waypoint_longitude);
        longText.setText(Location.convert(lastLocation.getLongitude(), Location.FORMAT_MINUTES));

        TextView latText = (TextView) findViewById(R.id.activity_add_waypoint_latitude);
        latText.setText( Location.convert(lastLocation.getLatitude(), Location.FORMAT_MINUTES));

        // units is read only in init, so a unit change made on the list screen shows the next time
        // this screen opens.
        boolean inMeters = "meters".equals(units);

        TextView altText = (TextView) findViewById(R.id.activity_add_waypoint_altitude);
        String altitudeResults[] = UnitConversions.getDistanceParts(this, (float) lastLocation.getAltitude(),
                inMeters);
        altText.setText(altitudeResults[0] + " " + altitudeResults[1]);

        TextView accuracyText = (TextView) findViewById(R.id.activity_add_waypoint_accuracy);
        String accuracyResults[] = UnitConversions.getDistanceParts(this, lastLocation.getAccuracy(),
                inMeters);
        accuracyText.setText( accuracyResults[0] + " " + accuracyResults[1]);

    }

    @Override
    protected void onResume() {
        // The receiver listens only while the activity is in the foreground. A fix broadcast while
        // paused is lost, and a pending GPS request keeps waiting for the next one.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                gpsUpdateReceiver, new IntentFilter("com.zentetix.waypointtracker.gpsreceived"));

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsUpdateReceiver);
        super.onPause();
    }
}
