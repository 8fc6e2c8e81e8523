/*
 * Places a marker on a Google map for each cycle historic, at the position of the historic's last
 * detail entry, and labels it with a score or a measured speed. The view is then fitted to those
 * markers. When no historic has usable coordinates, the view falls back to a box around the city
 * named in the last detail, looked up in a table that is loaded once and kept. Marker ids are
 * mapped back to their historic in historicByMarkerId. googleMap, historicByMarkerId and historics
 * must be set before fitCameraToHistorics runs.
 */
package com.pelrolor.UIViews;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.pelrolor.Constants.Unit;
import com.pelrolor.Core.MapHelper;
import com.pelrolor.Historic.CycleHistoric;
import com.pelrolor.Historic.DetailHistoric;
import com.pelrolor.Utils.AppUtils;
import com.pelrolor.euroconsumers.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.a_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map Fragment using Google Map Frame
 */
public class Map4gFragment extends Fragment {
    /** Tag */
    static final String TAG = Map4gFragment.class.getSimpleName();

    /**  application resources */
    Resources resources;

    /** List of the historics to display */
    ArrayList<CycleHistoric> historics;

    /** HashMap of the citiesCoordinates values */
    HashMap<String, double[]> cityCoordinates;

    /** The Google map */
    com.google.android.gms.maps.c googleMap;

    /** The activity reference */
    Activity activity;

    /** The View's wrapper */
    View mapWrapper;

    /** The Unit used */
    Unit unit;

    /** The icon used for the markers */
    a_2 markerIcon;

    /** The SupportMapFragment holding the google map */
    SupportMapFragment mapFragment;

    /** Whether we got at least one non default center for the map */
    boolean hasMarkers = false;

    /** The DisplayMetrics used to compute the padding in pixels */
    DisplayMetrics displayMetrics;

    /** HashMap of the historics mapped by their markers */
    HashMap<String, CycleHistoric> historicByMarkerId;

    int pendingCount;

    /**
     * Map Helper
     */
    MapHelper mapHelper;

    /**
     * Global layout listener on the map's wrapper
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new MapLayoutListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        final View layout = inflater.inflate(R.layout.mapfragment_layout, container, false);
        mapFragment = SupportMapFragment.a();

        p().a().a(R.id.map_wrapper, mapFragment).a();

        mapWrapper = layout.findViewById(R.id.map_wrapper);
        // The layout listener is registered only when the wrapper exists and its observer is still
        // alive, and MapLayoutListener receives this fragment.
        if (mapWrapper != null && mapWrapper.getViewTreeObserver().isAlive()) {
            mapWrapper.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        resources = n();

        unit = AppUtils.getUnit(activity);
        // Kept so that fitCameraToHistorics can convert its 8 dp padding into pixels.
        displayMetrics = resources.getDisplayMetrics();
        return layout;
    }

    /**
     * Adjusts the camera to the historics and displays the historics pointers
     */
    public void fitCameraToHistorics(){
        // bounds gathers the real marker positions, and singleCityBounds gathers the fallback city
        // box.
        com.google.android.gms.maps.model.d bounds = new com.google.android.gms.maps.model.d();

        com.google.android.gms.maps.model.d singleCityBounds = new com.google.android.gms.maps.model.d();

        // With a null or empty list, no marker is added, the view is not moved and no idle
        // listener is registered.
        if (historics != null && historics.size() > 0) {
            for (CycleHistoric c : historics) {
                a_2 markerIcon = this.markerIcon;
                // Only the last detail entry supplies the position. A historic with no details
                // adds no marker but still reaches the camera step below.
                if (c.getDetails().size() > 0) {
                    double lat = ((DetailHistoric) c.getDetails().get(c.getDetails().size() - 1)).getLatitude();
                    double lng = ((DetailHistoric) c.getDetails().get(c.getDetails().size() - 1)).getLongitude();
                    // Skip coordinates holding the -998 and -997 placeholder values
                    if (lat != -998.0 && lng != -998.0
                            && lat != -997.0 && lng != -997.0) {
                        LatLng latlng = new LatLng(lat, lng);
                        String label = "";

                        // FULL shows the score followed by the result_points string, so a score of
                        // 120 gives "120 " plus that string. QUICK shows a speed only when the
                        // historic has exactly three details. Any other type gets an empty label.
                        switch (c.getScenarioType()) {
                            case FULL:
                                label = c.getScore() + " " + resources.getString(R.string.result_points);
                                break;
                            case QUICK:
                                if (c.getDetails().size() == 3) {

                                    // With three details, size() - 2 is index 1, so the speed
                                    // comes from the middle entry's duration and size.
                                    float speed = AppUtils.computeRate(unit,
                                            ((DetailHistoric) c.getDetails().get(c.getDetails().size() - 2)).getDuration(),
                                            ((DetailHistoric) c.getDetails().get(c.getDetails().size() - 2)).getSize());
                                    label = AppUtils.getFormat(unit).format(speed) + AppUtils.getUnitLabel(unit, activity);
                                }
                                break;
                            default:
                                label = "";
                                break;
                        }

                        // The returned marker id keys historicByMarkerId, so a marker can later be
                        // mapped back to its historic.
                        String markerId = googleMap.a(new MarkerOptions().a(latlng)
                                .a(c.getTitle()).b(label).a(false).a(markerIcon)).a();
                        historicByMarkerId.put(markerId, c);

                        bounds.a(latlng);
                        // This is a field, so once it is true the city fallback is skipped for
                        // later historics and in later calls.
                        hasMarkers = true;
                    }
                    else if (!hasMarkers) {
                        // The fallback runs only for placeholder coordinates, and only while no
                        // real marker has been placed.
                        String nameSrc = ((DetailHistoric) c.getDetails().get(c.getDetails().size() - 1)).getCityName();
                        if (nameSrc != null) {
                            if (cityCoordinates == null) {
                                cityCoordinates = AppUtils.getCityCoordinates();
                            }

                            // The name is lowercased before lookup, so the table's keys must be
                            // lowercase.
                            double[] coordinates = cityCoordinates.get(nameSrc.toLowerCase());

                            if (coordinates != null) {
                                // Each entry holds two corners as lat/lng pairs, [0],[1] and
                                // [2],[3], and both are added to the fallback box.
                                singleCityBounds.a(new LatLng(coordinates[0], coordinates[1]));
                                singleCityBounds.a(new LatLng(coordinates[2], coordinates[3]));
                            }
                        }
                    }
                }

                try {
                    // This converts 8 dp to pixels, rounded. At density 2.0, 8*2+0.5 = 16.5 gives
                    // 16. At density 1.5, 12.5 gives 12.
                    int padding = (int) (8 * displayMetrics.density + 0.5);
                    // The real marker bounds are used when any marker exists, otherwise the city
                    // box. Exceptions from building or applying the update are caught and printed,
                    // so the loop continues.
                    com.google.android.gms.maps.a_2 cu = com.google.android.gms.maps.b.a(hasMarkers ? bounds.a() : singleCityBounds.a(),
                            mapFragment.A().getWidth(), mapFragment.A().getHeight(), padding);
                    googleMap.a(cu);
                    // When the map reports a value above 14, the view is set again with 14 in its
                    // place, keeping the other reported field.
                    if (googleMap.b().b > 14) {
                        googleMap.b(com.google.android.gms.maps.b.a(googleMap.b().a, 14));
                    }
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
                // This sits inside the loop, so the fitting and the listener registration run once
                // per historic.
                googleMap.a(new CameraIdleListener(this));
            }
        }
    }


}
