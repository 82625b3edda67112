/*
 * Stand-in for LocationSource of the AMap 3D map SDK, because the real SDK needs a native renderer
 * and the maker's servers: what gives the map its my-location fixes.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
