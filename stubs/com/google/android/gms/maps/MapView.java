// Stand-in for Google Maps' MapView, which draws only through the Google Play services app: a
// plain view with no map. Like Maps, it hands its GoogleMap to getMapAsync's callback later, on the
// main thread. It turns a tap into the LatLng under it (Web Mercator, 256 dp a tile at zoom 0,
// around the camera's target) for the map's OnMapClickListener, and draws the visible markers' icons.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The lifecycle calls have nothing to pass on.
    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onLowMemory() {}

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_UP counts as a click here, even one ending a drag, and nothing pans or
        // zooms; in Google Maps a drag moves the camera and only a tap reaches OnMapClickListener.
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            map.clickListener.onMapClick(toLatLng(event.getX(), event.getY()));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Marker marker : map.markers) {
            // An iconless marker is skipped and icons are centred on the position, unlike Google
            // Maps, which draws a default pin and anchors icons at their bottom centre.
            if (marker.isVisible() && marker.getIcon() != null) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.getIcon().resourceId);
                double[] point = toPoint(marker.getPosition());
                canvas.drawBitmap(icon, (float) point[0] - icon.getWidth() / 2f,
                        (float) point[1] - icon.getHeight() / 2f, null);
            }
        }
    }

    /** The world's width in pixels at the camera's zoom. */
    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density
                * Math.pow(2, map.getCameraPosition().zoom);
    }

    /** Where a point stands in the world's pixels, x from 180 W and y from the north edge. */
    private double[] toWorld(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[] {
                (latLng.longitude + 180) / 360 * worldSize(),
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
    }

    /** Where a point stands on this view, whose centre shows the camera's target. */
    private double[] toPoint(LatLng latLng) {
        double[] point = toWorld(latLng);
        double[] centre = toWorld(map.getCameraPosition().target);
        return new double[] {
                point[0] - centre[0] + getWidth() / 2.0, point[1] - centre[1] + getHeight() / 2.0};
    }

    private LatLng toLatLng(float x, float y) {
        double[] centre = toWorld(map.getCameraPosition().target);
        double size = worldSize();
        double worldX = centre[0] + x - getWidth() / 2.0;
        double worldY = centre[1] + y - getHeight() / 2.0;
        double longitude = ((worldX / size * 360) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
        return new LatLng(latitude, longitude);
    }
}
