/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS map API (com.huawei.hms:maps),
 * which no registry serves, so that the app code calling it (HistoryTabMapFragment, util.HuaweiMapUtil)
 * compiles and runs. Only the members that code calls are here. It behaves like the real API on a device
 * without HMS Core: the map fragment shows nothing and never reports a map ready.
 */
package com.huawei.hms.maps.model;

/** A marker put on a map. */
public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
