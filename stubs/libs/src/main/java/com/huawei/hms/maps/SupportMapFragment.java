/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS map API (com.huawei.hms:maps),
 * which no registry serves, so that the app code calling it (HistoryTabMapFragment, util.HuaweiMapUtil)
 * compiles and runs. Only the members that code calls are here. It behaves like the real API on a device
 * without HMS Core: the map fragment shows nothing and never reports a map ready.
 */
package com.huawei.hms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** The map fragment: an empty view; without HMS Core no map ever gets ready. */
public class SupportMapFragment extends Fragment {

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Without HMS Core the map never gets ready: the callback is never called. */
    public void getMapAsync(OnMapReadyCallback callback) {
    }
}
