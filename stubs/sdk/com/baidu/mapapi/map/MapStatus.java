/*
 * Stand-in for the Baidu map SDK's MapStatus: the map's camera, its centre (target) and zoom
 * level (3 to 21).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng target;
        private float zoom = 12f;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** Zoom levels outside 3..21 are brought to the nearest end. */
        public Builder zoom(float zoom) {
            this.zoom = Math.max(3f, Math.min(21f, zoom));
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
