/*
 * Stand-in for AMapLocationListener of the AMap location SDK, because the real SDK needs the
 * maker's servers and a key: receives each result of AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
