/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS map API (com.huawei.hms:maps),
 * which no registry serves, so that the app code calling it (HistoryTabMapFragment, util.HuaweiMapUtil)
 * compiles and runs. Only the members that code calls are here. It behaves like the real API on a device
 * without HMS Core: the map fragment shows nothing and never reports a map ready.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

/** A map: keeps its camera and load callback, draws nothing (nothing makes one without HMS Core). */
public final class HuaweiMap {

    /** Told when the map has finished drawing. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private OnMapLoadedCallback onMapLoadedCallback;
    private CameraUpdate camera;

    HuaweiMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition(), options.getTitle());
    }

    /** Removes the markers (none are drawn). */
    public void clear() {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.onMapLoadedCallback = callback;
    }

    public void animateCamera(CameraUpdate update) {
        this.camera = update;
    }

    public void moveCamera(CameraUpdate update) {
        this.camera = update;
    }
}
