/*
 * Lets the user pick a point by tapping a map and hands it back to the calling activity under
 * LOCATION_LATLNG with RESULT_OK. onCreate reads an optional starting location and requests the
 * map asynchronously. onMapReady then adds one hidden marker and either centres on the starting
 * location or restores the camera that onDestroy saved to shared preferences. Taps move the marker
 * and replace selectedLocation, which the mark menu item returns. The activity forwards its
 * lifecycle calls to the MapView.
 */
package com.zentetix.waypointtracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapLocationActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    /**
     * Extra key for both the starting location passed in and the selection returned by the mark
     * item; onCreate reads the same key written as a string literal.
     */
    public static final String LOCATION_LATLNG = "location_latlng";
    /**
     * Preference file and keys for the last camera target and zoom; onDestroy stores the values as
     * strings and onMapReady parses them back.
     */
    public static final String PREFS_NAME = "PrefsFile";
    public static final String PREFS_MAP_LAT = "prefs_map_lat";
    public static final String PREFS_MAP_LNG = "prefs_map_lng";
    public static final String PREFS_MAP_ZOOM = "prefs_map_zoom";
    private Tracker mTracker;

    MapView mapView;
    GoogleMap map;
    Marker marker;
    LatLng selectedLocation;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);

        // Null when the caller passes no location; onMapReady then restores the saved camera and
        // leaves the marker hidden.
        selectedLocation = getIntent().getParcelableExtra("location_latlng");

        mapView = (MapView)findViewById(R.id.activity_map_location_mapview);
        // The MapView gets the saved-state bundle before the async map request; the GoogleMap
        // arrives later in onMapReady, so nothing in onCreate may touch map or marker.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Obtain the shared Tracker instance.
        WaypointTrackerApplication application = (WaypointTrackerApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Waypoint Add Map");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        init();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // Taps reach onMapClick only from here on, which is why onMapClick can rely on marker
        // already being set.
        this.map.setOnMapClickListener(this);

        // A single marker is created at 0,0 and hidden; taps move it and show it instead of adding
        // new markers.
        marker = map.addMarker(new MarkerOptions().position(new LatLng(0, 0)));
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
        marker.setVisible(false);

        if (selectedLocation != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation, 15));
            marker.setPosition(selectedLocation);
            marker.setVisible(true);
        } else {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // With nothing saved, each default "0" parses to 0, so the first visit opens at
            // latitude 0, longitude 0, zoom 0.
            Double lat = Double.parseDouble(settings.getString(PREFS_MAP_LAT, "0"));
            Double lng = Double.parseDouble(settings.getString(PREFS_MAP_LNG, "0"));
            Float zoom = Float.parseFloat(settings.getString(PREFS_MAP_ZOOM, "0"));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    private void init() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.activity_map_location_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Map Location");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_map_location_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // No setResult call here, so the caller receives RESULT_CANCELED and no location.
            finish();
        } else if (id == R.id.activity_map_location_menu_mark) {
            // Returns the latest tap, or the starting location from the intent if the user never
            // tapped.
            if (selectedLocation != null) {
                Intent data = new Intent();
                data.putExtra(LOCATION_LATLNG, selectedLocation);
                setResult(RESULT_OK, data);
                finish();
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Location is not selected. Tap on map to select location.", Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.RED);
                snackbar.show();
            }
            // Only the mark item returns true here; the home item falls through to the superclass
            // after finish.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The camera is saved here so the next onMapReady without a location can restore it. It
        // must be read before the MapView is destroyed below, and there is none before onMapReady.
        if (map != null) {
            CameraPosition cameraPosition = map.getCameraPosition();

            // Stored as strings, so onMapReady must parse them with Double.parseDouble and
            // Float.parseFloat; changing the stored type means changing those reads too.
            editor.putString(PREFS_MAP_LAT, String.valueOf(cameraPosition.target.latitude));
            editor.putString(PREFS_MAP_LNG, String.valueOf(cameraPosition.target.longitude));
            editor.putString(PREFS_MAP_ZOOM, String.valueOf(cameraPosition.zoom));
        }

        // apply writes asynchronously and also runs when map is null, which leaves the previously
        // saved camera untouched.
        editor.apply();

        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Each tap replaces the previous selection, so only the last tap is returned.
        selectedLocation = latLng;
        marker.setPosition(latLng);
        marker.setVisible(true);
    }
}
