// Stand-in for Google Maps' OnMapReadyCallback: what the stand-in MapView hands its map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
