/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS location API (com.huawei.hms:location),
 * which no registry serves, so that the SDK code calling it (melnenix QSLocationManagerHuawei) compiles and runs.
 * Only the members that code calls are here. It behaves like the real API on a device without HMS Core:
 * it reports no location (every task fails with "HMS Core is not available on this device").
 */
package com.huawei.hms.location;

/** Receives location updates; the stand-in never calls it. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
