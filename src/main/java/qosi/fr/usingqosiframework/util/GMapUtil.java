package qosi.fr.usingqosiframework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Google map helpers: the map fragment in a container, a marker per location, the camera on them,
 * the device's last known location.
 */
public final class GMapUtil {

    /** Room left around the markers when the camera shows them all, in pixels. */
    public static final int BOUNDS_PADDING_PX = 100;

    private GMapUtil() {
    }

    /**
     * The map fragment of the container containerId of fragment's view: the one already there, or a
     * new one added through fragment's child fragment manager (committed, so it may be called from
     * onCreateView, before the container is attached). Call getMapAsync on it.
     */
    public static SupportMapFragment addSupportMapFragment(Fragment fragment, int containerId) {
        FragmentManager fm = fragment.getChildFragmentManager();
        String tag = tag(containerId);
        Fragment present = fm.findFragmentByTag(tag);
        if (present instanceof SupportMapFragment) return (SupportMapFragment) present;
        SupportMapFragment map = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(containerId, map, tag).commit();
        return map;
    }

    /**
     * Puts a marker on map at each location and returns the bounds builder holding them all (for
     * animateCameraAfterOptionsSetted).
     */
    public static LatLngBounds.Builder setMutipleClusterMarkerOnMap(FragmentActivity activity, GoogleMap map,
                                                                    ArrayList<LatLng> locations) {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng location : locations) {
            map.addMarker(new MarkerOptions().position(location));
            bounds.include(location);
        }
        return bounds;
    }

    /**
     * Moves the camera to show all the points of bounds (with BOUNDS_PADDING_PX around them),
     * animated or at once. Call it once the map is laid out (setOnMapLoadedCallback).
     */
    public static void animateCameraAfterOptionsSetted(GoogleMap map, LatLngBounds.Builder bounds, boolean animate) {
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds.build(), BOUNDS_PADDING_PX);
        if (animate) map.animateCamera(update);
        else map.moveCamera(update);
    }

    /**
     * Centres map at zoom on the device's last known location (the newest of the location
     * providers'), with a marker when addMarker, animated when animate. With the fine-location
     * permission it also shows the "my location" layer. Nothing moves without a known location.
     * (infer.: the caller, HomeTabTestFragment, passes false, 13, false.)
     */
    public static void setMyLastKnownLocationOnMap(FragmentActivity activity, GoogleMap map, boolean addMarker,
                                                   int zoom, boolean animate) {
        if (activity == null || map == null) return;
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            try {
                map.setMyLocationEnabled(true);
            } catch (SecurityException ignored) {
                // permission withdrawn meanwhile
            }
        }
        Location last = lastKnownLocation(activity);
        if (last == null) return;
        LatLng position = new LatLng(last.getLatitude(), last.getLongitude());
        if (addMarker) map.addMarker(new MarkerOptions().position(position));
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, zoom);
        if (animate) map.animateCamera(update);
        else map.moveCamera(update);
    }

    static Location lastKnownLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    static String tag(int containerId) {
        return "map:" + containerId;
    }
}
