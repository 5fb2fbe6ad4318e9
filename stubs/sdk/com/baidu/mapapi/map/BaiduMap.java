/*
 * Stand-in for the Baidu map SDK's BaiduMap: the map model behind a MapView. It keeps the markers,
 * the camera (centre and zoom) and the "my location" point the app sets, and redraws its view on
 * each change. A camera change is applied at once rather than animated.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private MyLocationData locationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(MarkerOptions marker) {
        markers.add(marker);
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData locationData) {
        this.locationData = locationData;
        view.invalidate();
    }

    /** Moves the camera; an update without a target keeps the current centre. */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus next = update.status;
        mapStatus = new MapStatus(next.target != null ? next.target : mapStatus.target, next.zoom);
        view.invalidate();
    }

    /** The markers added, in order. */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The camera: centre (target, null until set) and zoom. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }
}
