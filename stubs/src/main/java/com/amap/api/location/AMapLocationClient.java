/*
 * Stand-in for AMapLocationClient of the AMap location SDK, because the real SDK needs the maker's
 * servers and a key. startLocation reports, on the main looper, the newest last known location of
 * Android's LocationManager (any provider) with the street that android.location.Geocoder gives
 * for it; error 12 when location permission is missing, error 6 when there is no fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static Geocoder geocoder;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(locate());
            // The interval is fixed at 2 s here; the real client takes it from the option, 2000 ms
            // by default.
            if (!option.isOnceLocation()) handler.postDelayed(this, 2000);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The Geocoder that names the streets, one per process (tests give it answers through Robolectric's ShadowGeocoder). */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null) geocoder = new Geocoder(context.getApplicationContext(), Locale.CHINA);
        return geocoder;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) fix = last;
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限");
        }
        if (fix == null) return new AMapLocation(6, "定位失败，没有位置");
        String street = "";
        try {
            List<Address> found = getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getThoroughfare() != null) {
                street = found.get(0).getThoroughfare();
            }
        } catch (IOException e) {
            // no street for this fix
        }
        return new AMapLocation(fix, street);
    }
}
