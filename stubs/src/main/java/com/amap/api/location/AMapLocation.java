/*
 * Stand-in for AMapLocation of the AMap location SDK (com.amap.api.location), because the real SDK
 * needs the maker's servers and a key: an android.location.Location with a street, or an error
 * code (0 = success) and its text.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final String street;

    AMapLocation(Location fix, String street) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
        this.street = street;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        street = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The street name, "" when not known. */
    public String getStreet() {
        return street;
    }
}
