/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS map API (com.huawei.hms:maps),
 * which no registry serves, so that the app code calling it (HistoryTabMapFragment, util.HuaweiMapUtil)
 * compiles and runs. Only the members that code calls are here. It behaves like the real API on a device
 * without HMS Core: the map fragment shows nothing and never reports a map ready.
 */
package com.huawei.hms.maps.model;

/** The smallest box holding some points (no wrap across the 180th meridian). */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
