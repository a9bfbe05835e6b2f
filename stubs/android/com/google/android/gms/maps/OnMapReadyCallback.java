// Stand-in for Google Maps' OnMapReadyCallback: told when a SupportMapFragment's map can be used.
// Java, so implementers may declare the parameter as GoogleMap or GoogleMap?.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
