/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS location API (com.huawei.hms:location),
 * which no registry serves, so that the SDK code calling it (melnenix QSLocationManagerHuawei) compiles and runs.
 * Only the members that code calls are here. It behaves like the real API on a device without HMS Core:
 * it reports no location (every task fails with "HMS Core is not available on this device").
 */
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

/** Fused location client. Without HMS Core there is no location service to ask: every call fails. */
public class FusedLocationProviderClient {
    static final String NOT_AVAILABLE = "HMS Core is not available on this device";

    FusedLocationProviderClient(Context context) {
    }

    /** The last known location: fails, no location being known without HMS Core. */
    public Task<Location> getLastLocation() {
        return Tasks.fromException(new IllegalStateException(NOT_AVAILABLE));
    }

    /** Fails: no update is ever delivered to the callback. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return Tasks.fromException(new IllegalStateException(NOT_AVAILABLE));
    }

    /** Fails, as no update can have been requested. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.fromException(new IllegalStateException(NOT_AVAILABLE));
    }
}
