/*
 * Guides the user to one stored waypoint with a compass rose, a needle aimed at it, and distance
 * and accuracy readouts. onCreate loads the waypoint named by the waypointID extra. Accelerometer
 * and magnetometer readings and local location broadcasts are received only between onResume and
 * onPause. Each fix sets the distance, bearing and magnetic declination, sensor readings are
 * averaged into a heading, and both paths redraw through updateCompassViews. The first fix under
 * 30 metres stores the current time as the waypoint's last visit.
 */
package com.zentetix.waypointtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackWaypointActivity extends AppCompatActivity implements SensorEventListener {
    public static final String TAG = "com.zentetix";

    /**
     * Only the exact value PREFS_METERS selects metric display; any other stored value shows miles
     * and feet.
     */
    private String units = "meters";
    /**
     * Set by the first location fix; until then setDistanceText writes nothing.
     */
    private boolean gpsReceived = false;
    /**
     * Latest accelerometer and magnetometer values, overwritten in place and combined into the
     * rotation matrix mR.
     */
    private float[] mGData = new float[3];
    private float[] mMData = new float[3];
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mOrientation = new float[3];
    /**
     * mCount and avgSum hold the current batch of up to ten heading readings; roseDir keeps the
     * last batch average in degrees.
     */
    private int mCount;
    private float distance, accuracy;
    private float avgSum = 0;
    private int declination = 0;
    private int roseDir = 0;
    private int needleDir = 0;
    private int bearings = 0;
    /**
     * Limits the last-visited write to at most one per activity instance.
     */
    private boolean lastVisitedUpdated;
    private SensorManager mSensorManager;
    private Tracker mTracker;
    private AdView mAdView;
    Waypoint waypoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_waypoint);

        SharedPreferences settings = getSharedPreferences(UnitConversions.PREFS_NAME, MODE_PRIVATE);
        units = settings.getString(UnitConversions.PREFS_UNITS, UnitConversions.PREFS_METERS);

        // Obtain the shared Tracker instance.
        WaypointTrackerApplication application = (WaypointTrackerApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Waypoint Tracker");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_track_waypoint_toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // The id arrives as a string extra; a missing or non-numeric value makes parseLong throw
        // before the screen is set up.
        long waypointID = Long.parseLong(intent.getStringExtra("waypointID"));

        WaypointDBSQLHelper wpSQLHelper = WaypointDBSQLHelper.getInstance(this);
        // This object is later changed and written back whole by updateWaypoint when the waypoint
        // is reached.
        waypoint = wpSQLHelper.getWaypoint(waypointID);

        getSupportActionBar().setTitle(waypoint.name);

        lastVisitedUpdated = false;

        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }

    public void onLocationChanged(Location location) {
        if (!gpsReceived) {
            CompassNeedle cn = (CompassNeedle) findViewById(R.id.activity_track_waypoint_compass_needle);
            cn.setVisibility(CompassNeedle.VISIBLE);
        }
        gpsReceived = true;
        float[] results = new float[2];
        // results[0] is the distance in metres and results[1] the initial bearing in degrees from
        // the current position to the waypoint.
        Location.distanceBetween(location.getLatitude(),
                location.getLongitude(), waypoint.latitude, waypoint.longitude, results);
        distance = results[0];
        accuracy = location.getAccuracy();
        setDistanceText();

        // Declination depends on position, altitude and time, so it is recomputed on every fix.
        GeomagneticField gf = new GeomagneticField( (float) location.getLatitude(),
                (float) location.getLongitude(),
                (float) location.getAltitude(),
                System.currentTimeMillis());

        declination = (int)gf.getDeclination();
        needleDir = (int)results[1];
        updateCompassViews();

        // The threshold is in metres: a fix 25.4 m away records the visit, while one at exactly 30
        // m does not.
        if (!lastVisitedUpdated && distance < 30) {
            long time = System.currentTimeMillis();
            waypoint.lastVisited = String.valueOf(time);
            WaypointDBSQLHelper wpSQLHelper = WaypointDBSQLHelper.getInstance(this);
            wpSQLHelper.updateWaypoint(waypoint);
            lastVisitedUpdated = true;
        }
    }

    /**
     * Kept in a field so onPause unregisters the same instance that onResume registered.
     */
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("location");
            onLocationChanged(location);
        }
    };

    protected void onResume() {
        super.onResume();
        mAdView.resume();

        Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Not using deprecated orientation sensor, but accelerometer/magnetometer
        Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors report to onSensorChanged; SENSOR_DELAY_GAME gives frequent readings, which
        // the batching there thins out.
        mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);

        LocalBroadcastManager.getInstance(this).registerReceiver(gpsUpdateReceiver,
                new IntentFilter("com.zentetix.waypointtracker.gpsreceived"));
    }

    protected void onPause() {
        mAdView.pause();
        mSensorManager.unregisterListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsUpdateReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        float[] data;
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // data aliases one of the two arrays, so the copy below updates the array for this
            // sensor while the other keeps its last values.
            data = mGData;
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            data = mMData;
        } else {
            // no good
            return;
        }
        for (int i=0 ; i<3 ; i++) {
            data[i] = event.values[i];
        }
        SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
        SensorManager.getOrientation(mR, mOrientation);
        SensorManager.getInclination(mI);

        // getOrientation gives the azimuth in radians; multiplying by 57.2957795 converts it to
        // degrees, and the sign is flipped.
        float reading = -mOrientation[0] * 57.2957795f;
        // A reading across the 180/-180 seam from the average so far is turned by 360, so facing
        // south does not average to north.
        if (mCount > 0) {
            reading += 360 * Math.round((avgSum / mCount - reading) / 360);
        }
        avgSum += reading;
        mCount++;
        // Every tenth reading closes the batch: the mean becomes roseDir, truncated toward zero so
        // that -45.7 gives -45, and the views are redrawn.
        if (mCount > 9) {
            roseDir = (int) (avgSum / 10.0f);
            mCount = 0;
            avgSum = 0;
            updateCompassViews();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    private void updateCompassViews() {
        // The needle angle is the rose angle plus the bearing. Facing east (rose -90) with a
        // bearing of 90 and declination 0 gives 0, straight ahead. The declination turns the
        // averaged reading once per call, so repeated fixes do not add it up.
        int roseDir = this.roseDir - declination;
        // Both views are looked up on every call, which happens once per sensor batch and once per
        // fix.
        CompassRose cr = (CompassRose) findViewById(R.id.activity_track_waypoint_compass_rose);
        cr.setDirection(roseDir);
        CompassNeedle cn = (CompassNeedle) findViewById(R.id.activity_track_waypoint_compass_needle);
        cn.setDirection(roseDir + needleDir);
    }

    private void setDistanceText() {
        // Only onLocationChanged calls this, after setting gpsReceived, so the guard holds there.
        if (gpsReceived) {
            boolean metricUnits = UnitConversions.PREFS_METERS.equals(units);

            // Each value gets its own unit choice, so a 12 m distance and a 1500 m accuracy show
            // as metres and kilometres.
            String[] results = UnitConversions.getDistanceParts(this, distance, metricUnits);
            TextView dtv = (TextView) findViewById(R.id.activity_track_waypoint_distance);
            dtv.setText(results[0]);
            TextView dutv = (TextView) findViewById(R.id.activity_track_waypoint_distance_units);
            dutv.setText(results[1]);
            String[] accuracyResults = UnitConversions.getDistanceParts(this, accuracy, metricUnits);
            TextView atv = (TextView) findViewById(R.id.activity_track_waypoint_accuracy);
            atv.setText(accuracyResults[0]);
            TextView autv = (TextView) findViewById(R.id.activity_track_waypoint_accuracy_units);
            autv.setText(accuracyResults[1]);
        }
    }
}
