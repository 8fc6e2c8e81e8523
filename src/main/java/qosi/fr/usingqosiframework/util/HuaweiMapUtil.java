package qosi.fr.usingqosiframework.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * GMapUtil's helpers for Huawei devices without Google services, on the HMS map types.
 */
public final class HuaweiMapUtil {

    private HuaweiMapUtil() {
    }

    /** As GMapUtil.addSupportMapFragment, with HMS's map fragment. */
    public static SupportMapFragment addSupportMapFragment(Fragment fragment, int containerId) {
        FragmentManager fm = fragment.getChildFragmentManager();
        String tag = GMapUtil.tag(containerId);
        Fragment present = fm.findFragmentByTag(tag);
        if (present instanceof SupportMapFragment) return (SupportMapFragment) present;
        SupportMapFragment map = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(containerId, map, tag).commit();
        return map;
    }

    /** A marker on map at each location; returns the bounds builder holding them all. */
    public static LatLngBounds.Builder setMutipleClusterMarkerOnMap(FragmentActivity activity, HuaweiMap map,
                                                                    ArrayList<LatLng> locations) {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng location : locations) {
            map.addMarker(new MarkerOptions().position(location));
            bounds.include(location);
        }
        return bounds;
    }

    /** Moves the camera to show all the points of bounds, animated or at once. */
    public static void animateCameraAfterOptionsSetted(HuaweiMap map, LatLngBounds.Builder bounds, boolean animate) {
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds.build(), GMapUtil.BOUNDS_PADDING_PX);
        if (animate) map.animateCamera(update);
        else map.moveCamera(update);
    }
}
