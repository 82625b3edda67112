/*
 * Stand-in for CameraUpdateFactory of the AMap 3D map SDK, because the real SDK needs a native
 * renderer and the maker's servers.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
