/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS location API (com.huawei.hms:location),
 * which no registry serves, so that the SDK code calling it (melnenix QSLocationManagerHuawei) compiles and runs.
 * Only the members that code calls are here. It behaves like the real API on a device without HMS Core:
 * it reports no location (every task fails with "HMS Core is not available on this device").
 */
package com.huawei.hms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Locations of one update, oldest first. */
public class LocationResult {
    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations == null ? Collections.<Location>emptyList() : new ArrayList<>(locations);
    }

    /** The newest location, or null. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
