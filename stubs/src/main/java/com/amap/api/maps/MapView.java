/*
 * Stand-in for MapView of the AMap 3D map SDK, because the real SDK needs a native renderer and
 * the maker's servers: a plain view that shows, as text, the my-location fix and the camera of its
 * AMap. onDestroy turns my-location off, which deactivates the location source.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final TextView text;
    private String myLocation = "";
    private String camera = "";

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE9E5DC);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here; the real MapView needs these calls to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    void showMyLocation(String line) {
        myLocation = line;
        text.setText(myLocation + "\n" + camera);
    }

    void showCamera(String line) {
        camera = line;
        text.setText(myLocation + "\n" + camera);
    }
}
