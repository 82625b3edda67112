/*
 * Stand-in for AMap of the AMap 3D map SDK, because the real SDK needs a native renderer and the
 * maker's servers. Enabling my-location activates the location source; the fixes it reports and
 * the camera moves are written as text on the MapView.
 */
package com.amap.api.maps;

import android.location.Location;

import java.util.Locale;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean sourceActive;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
        updateSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateSource();
    }

    /** LOCATION_TYPE_LOCATE (show the fix, the camera stays) is the only behaviour of the plain map. */
    public void setMyLocationType(int type) {
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        // Applied at once, ignoring durationMs, unlike AMap, which animates and calls onFinish
        // when done.
        mapView.showCamera(String.format(Locale.US, "地图中心 %.5f, %.5f  缩放 %.0f",
                update.target.latitude, update.target.longitude, update.zoom));
        if (callback != null) callback.onFinish();
    }

    /** Activates the source while my-location is on, deactivates it when turned off. */
    private void updateSource() {
        if (locationSource == null || myLocationEnabled == sourceActive) return;
        sourceActive = myLocationEnabled;
        if (sourceActive) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mapView.showMyLocation(String.format(Locale.US, "● 我的位置 %.5f, %.5f",
                            location.getLatitude(), location.getLongitude()));
                }
            });
        } else {
            locationSource.deactivate();
        }
    }
}
