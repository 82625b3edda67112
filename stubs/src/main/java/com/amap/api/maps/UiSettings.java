/*
 * Stand-in for UiSettings of the AMap 3D map SDK, because the real SDK needs a native renderer and
 * the maker's servers. The plain map stand-in draws no my-location button, zoom controls nor logo,
 * so there is nothing for these to change.
 */
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
