/*
 * Stand-in for LatLng of the AMap 3D map SDK (com.amap.api.maps), because the real SDK needs a
 * native renderer and the maker's servers: a latitude and a longitude in degrees.
 */
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
