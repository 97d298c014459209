/*
 * A started, unbound Service that registers itself as the GPS listener when created and takes
 * itself off when destroyed. Each fix is wrapped in an Intent and sent through
 * LocalBroadcastManager, so only receivers registered with the app's own local manager get it. The
 * screens never talk to the service directly; they only listen for that broadcast.
 */
package com.zentetix.waypointtracker;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * While started, asks the LocationManager for GPS fixes and sends each one as the local broadcast
 * "com.zentetix.waypointtracker.gpsreceived", with the Location under "location".
 */
public class GPSService extends Service implements LocationListener {

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A minimum time of zero and a minimum distance of zero ask for every fix the provider
        // makes. The platform throws SecurityException here if the location permission has not
        // been granted.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent("com.zentetix.waypointtracker.gpsreceived");
        intent.putExtra("location", location);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onDestroy() {
        // Without this call the LocationManager would go on holding this service and calling it
        // after it is destroyed.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; callers start it instead.
        return null;
    }
}
