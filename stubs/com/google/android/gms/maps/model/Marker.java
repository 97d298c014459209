// Stand-in for Google Maps' Marker: keeps its position, icon and visibility for the stand-in
// MapView that draws it.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;

    /**
     * Google Maps makes markers only through GoogleMap.addMarker and has no public constructor.
     */
    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
