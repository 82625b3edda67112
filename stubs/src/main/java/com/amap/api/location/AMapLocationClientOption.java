/*
 * Stand-in for AMapLocationClientOption of the AMap location SDK, because the real SDK needs the
 * maker's servers and a key.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy }

    private boolean onceLocation;

    /** Hight_Accuracy, the only mode here, takes the fix from any provider. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        // Ignored; real modes include Battery_Saving, Device_Sensors.
        return this;
    }

    /** true: one result per startLocation; false: a result every 2 s until stopLocation. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
