/*
 * Stand-in for PoiItem of the AMap search SDK (com.amap.api.services), because the real SDK needs
 * the maker's servers and a key: one place of the POI search.
 */
package com.amap.api.services.core;

public class PoiItem {
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String title;

    public PoiItem(String provinceName, String cityName, String adName, String title) {
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.title = title;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    public String getTitle() {
        return title;
    }
}
