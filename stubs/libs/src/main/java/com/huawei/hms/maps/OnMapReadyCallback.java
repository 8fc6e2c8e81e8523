/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS map API (com.huawei.hms:maps),
 * which no registry serves, so that the app code calling it (HistoryTabMapFragment, util.HuaweiMapUtil)
 * compiles and runs. Only the members that code calls are here. It behaves like the real API on a device
 * without HMS Core: the map fragment shows nothing and never reports a map ready.
 */
package com.huawei.hms.maps;

/** Told when a map is ready to use. */
public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
