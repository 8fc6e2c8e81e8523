/*
 * Shows the locations of history entries as clustered markers on a map. When the view is created
 * it picks either the Huawei map or the Google map by the device brand. onCreateView inflates and
 * binds the layout once, then initMap shows one container, hides the other and adds a support map
 * fragment to the visible one. That fragment's async callback arrives in the matching onMapReady
 * overload. Each overload gets the history view model, observes its entry list, turns each entry's
 * location into that SDK's LatLng, places the markers and animates the camera once the map has
 * loaded.
 */
package qosi.fr.usingqosiframework.history.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapsInitializer;
import com.mapbox.mapboxsdk.Mapbox;

import java.util.ArrayList;

import qosi.fr.qosiui.History.QSHistoryEntry;
import qosi.fr.qosiui.History.QSHistoryViewModel;
import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.util.GMapUtil;
import qosi.fr.usingqosiframework.util.HuaweiMapUtil;

import melnenix.Utils.MyUtils;

public class HistoryTabMapFragment extends Fragment implements OnMapReadyCallback, com.huawei.hms.maps.OnMapReadyCallback {
    /**
     * Cached root view, kept across onCreateView calls, so inflation, binding and map setup happen
     * only the first time this fragment instance builds its view.
     */
    private View mView;

    @BindView(R.id.id_map_huawei_history)
    FrameLayout mapHuaweiHistory;

    @BindView(R.id.id_map_history)
    FrameLayout mapHistory;

    private QSHistoryViewModel qsHistoryViewModel;

    /**
     * Two lists are needed because the Google and Huawei SDKs use different LatLng classes. Each
     * is rebuilt from scratch on every list emission, so it holds only the latest entries.
     */
    private ArrayList<LatLng> mLatLngArrayList;
    private ArrayList<com.huawei.hms.maps.model.LatLng> mLatLngHuaweiArrayList;

    public HistoryTabMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (mView == null){
            mView = inflater.inflate(R.layout.fragment_history_tab_map,
                    container, false);
            ButterKnife.bind(this, mView);
            initMap();
        }
        return mView;
    }

    private void initMap() {
        // Exactly one of the two containers ends up visible. getMapAsync(this) delivers the ready
        // map to the onMapReady overload whose parameter type matches that SDK.
        if(MyUtils.isHuaweiBrand()){
            // init mapbox api
            Mapbox.getInstance(getContext(), getString(R.string.mapbox_token));
            // Both SDK initializations run before the map fragment is added and its map requested
            // a few lines below.
            MapsInitializer.setApiKey(getString(R.string.mapbox_token));

            mapHuaweiHistory.setVisibility(View.VISIBLE);
            mapHistory.setVisibility(View.GONE);
            HuaweiMapUtil.addSupportMapFragment(this, R.id.id_map_huawei_history).getMapAsync(this);
        }else {
            mapHistory.setVisibility(View.VISIBLE);
            mapHuaweiHistory.setVisibility(View.GONE);
            GMapUtil.addSupportMapFragment(this, R.id.id_map_history).getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap gmap) {

        // Created lazily and scoped to this fragment, since whichever callback fires first must
        // find a view model.
        if (qsHistoryViewModel == null) {
            qsHistoryViewModel = ViewModelProviders.of(this).get(QSHistoryViewModel.class);
        }

        // The observer is bound to this fragment's lifecycle and rebuilds the points on every
        // emission. For example, three entries give three LatLng values. An empty list draws
        // nothing and leaves the camera unchanged.
        qsHistoryViewModel.getEntries2().observe(this, list -> {

            mLatLngArrayList = new ArrayList<>();
            for(QSHistoryEntry history :  list){
                mLatLngArrayList.add(new com.google.android.gms.maps.model.LatLng(history.getLocation().getLatitude(),history.getLocation().getLongitude()));
            }

            if(mLatLngArrayList.size() > 0){
                // The helper places the markers and returns a bounds builder over the points. The
                // camera move is deferred to the map-loaded callback rather than run immediately.
                LatLngBounds.Builder res = GMapUtil.setMutipleClusterMarkerOnMap(getActivity(), gmap, mLatLngArrayList);
                gmap.setOnMapLoadedCallback(() -> {
                    GMapUtil.animateCameraAfterOptionsSetted(gmap, res, true);
                });
            }
        });

    }

    @Override
    public void onMapReady(HuaweiMap hmap) {

        if (qsHistoryViewModel == null) {
            qsHistoryViewModel = ViewModelProviders.of(this).get(QSHistoryViewModel.class);
        }

        // Same flow as the Google overload, using Huawei model types and helpers throughout.
        qsHistoryViewModel.getEntries2().observe(this, list -> {

            mLatLngHuaweiArrayList = new ArrayList<>();
            for(QSHistoryEntry history :  list){
                mLatLngHuaweiArrayList.add(new com.huawei.hms.maps.model.LatLng(history.getLocation().getLatitude(),history.getLocation().getLongitude()));
            }

            if(mLatLngHuaweiArrayList.size() > 0) {
                com.huawei.hms.maps.model.LatLngBounds.Builder res = HuaweiMapUtil.setMutipleClusterMarkerOnMap(getActivity(), hmap, mLatLngHuaweiArrayList);

                hmap.setOnMapLoadedCallback(() -> {
                    HuaweiMapUtil.animateCameraAfterOptionsSetted(hmap, res, true);
                });
            }

        });
    }

}
