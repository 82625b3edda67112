/*
 * Stand-in for CameraUpdate of the AMap 3D map SDK, because the real SDK needs a native renderer
 * and the maker's servers: where the camera goes and at what zoom.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
