/*
 * Fills the result tab's views from the results view model each time its LiveData emits for the
 * cycle from the arguments. showResults sets the two rings, their labels and the value row
 * according to the test kind, then showMiniDetails sets the network, usage, place, date and map.
 * mHasResults, set on each emission, decides whether shareTestResult builds a share text or only
 * shows the restart message. Views and strings are bound in onCreateView and unbound in
 * onDestroyView.
 */
package qosi.fr.usingqosiframework.test.result.result;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import melnenix.Database.room.Entities.QSCycle;
import melnenix.TestModule.Model.QSBitrate;
import qosi.fr.qosiui.Results.QSResultsViewModel;
import qosi.fr.qosiui.Test.QSTestResultItem;
import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.util.GMapUtil;

/**
 * The result tab: for a full test the score and the upload in the two rings and latency, download,
 * upload, video and web below; for a speed test download and upload in the rings and the latency
 * below. Then the mini details (network, usage, place, date and time), the share button and the
 * map frame with the cycle's place. The cycle comes from the arguments, else the last stored cycle
 * (QSResultsViewModel).
 * Fields are bound by TestTabResultFragment_ViewBinding.
 */
public class TestTabResultFragment extends Fragment {

    /**
     * The same key the activity uses for its cycle extra, here used for this fragment's own
     * arguments.
     */
    static final String EXTRA_QSCYCLE = "extra_qscycle_bundle";
    /**
     * Google Maps zoom level used when centring the camera on the cycle's place.
     */
    static final float MAP_ZOOM = 13f;

    /**
     * These fields are package-private rather than private so that the binding class in the same
     * package can assign them.
     */
    FrameLayout googleMapResultFrameLayout;
    TextView mLatencyDelayTv;
    TextView mDlBitrateTv;
    TextView mUlBitrateTv;
    TextView mYoutubeDelayTv;
    TextView mWebDelayTv;
    TextView mScoreOrDownloadTv;
    TextView mUploadTv;
    CircleProgressbar mValue1Pb;
    CircleProgressbar mValue2Pb;
    ImageView mShareBtn;
    View mRootView;
    ImageView mDetailTechno;
    TextView mDetailTechnoTv;
    ImageView mDetailUsage;
    TextView mDetailLocation;
    TextView mDetailDate;
    TextView mDetailHour;
    /** Download, upload, video and web: shown for full tests only (a speed test has them in the rings or not at all). */
    List<TextView> mOptionalIconViews;
    /**
     * Share formats: the full one takes score, points word, download, upload and latency in that
     * order; the speed one takes download, upload and latency.
     */
    String mShareFullStr;
    String mShareSpeedStr;
    String mAppName;
    String mPoints;
    String restartTestMsg;

    private QSCycle mQsCycle;
    private QSResultsViewModel mResultsViewModel;
    private Unbinder mUnbinder;
    /**
     * Set by showResults on each emission and read by shareTestResult, so a share before any
     * results arrive is refused.
     */
    private boolean mHasResults;

    public TestTabResultFragment() {
        // Required empty public constructor
    }

    public static TestTabResultFragment newInstance(QSCycle qsCycle) {
        TestTabResultFragment fragment = new TestTabResultFragment();
        Bundle bundle = new Bundle();
        // A null cycle leaves the key out, so onCreate reads null and the view model is asked for
        // results with no cycle.
        if (qsCycle != null) bundle.putSerializable(EXTRA_QSCYCLE, qsCycle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQsCycle = (QSCycle) getArguments().getSerializable(EXTRA_QSCYCLE);
        }
        // Scoped to this fragment, so this tab's view model is separate from those of the other
        // tabs.
        mResultsViewModel = ViewModelProviders.of(this).get(QSResultsViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_result_viewpager_result, container, false);
        // Binds the view and string fields before onViewCreated starts observing, so showResults
        // finds them set.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mResultsViewModel.getResults(mQsCycle).observe(getViewLifecycleOwner(), this::showResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound fields. The observer tied to the view lifecycle has already
        // stopped by then, so no emission reaches the cleared fields.
        if (mUnbinder != null) mUnbinder.unbind();
        mUnbinder = null;
    }

    private void showResults(List<QSTestResultItem> results) {
        mHasResults = results != null && !results.isEmpty();
        // With nothing to show, the three main values read as no value, the optional row and the
        // map are hidden, and the restart message appears as a toast.
        if (!mHasResults) {
            mScoreOrDownloadTv.setText(R.string.test_result_no_value);
            mUploadTv.setText(R.string.test_result_no_value);
            mLatencyDelayTv.setText(R.string.test_result_no_value);
            for (TextView tv : mOptionalIconViews) tv.setVisibility(View.GONE);
            googleMapResultFrameLayout.setVisibility(View.GONE);
            Toast.makeText(requireContext(), restartTestMsg, Toast.LENGTH_LONG).show();
            return;
        }
        QSResultsViewModel vm = mResultsViewModel;
        // One unit from the view model is used for every bitrate text and ring on the tab.
        String unit = vm.getBitrateUnit().getLocalizedShortName(requireContext());
        String dl = orDash(vm.getDlBitrateString());
        String ul = orDash(vm.getUlBitrateString());
        // The ring labels are not bound fields, so they are looked up from the bound root view on
        // each emission.
        TextView label1 = mRootView.findViewById(R.id.id_test_result_value_1_label);
        TextView label2 = mRootView.findViewById(R.id.id_test_result_value_2_label);

        // Ring one uses the score colour in both test kinds, including when it shows the download.
        mValue1Pb.setBackgroundProgressColor(ContextCompat.getColor(requireContext(), R.color.test_result_ring_background));
        mValue2Pb.setBackgroundProgressColor(ContextCompat.getColor(requireContext(), R.color.test_result_ring_background));
        mValue1Pb.setForegroundProgressColor(ContextCompat.getColor(requireContext(), R.color.test_result_ring_score));
        mValue2Pb.setForegroundProgressColor(ContextCompat.getColor(requireContext(), R.color.test_result_ring_upload));

        if (vm.isFullTest()) {
            Integer score = vm.getScore().getValue();
            mScoreOrDownloadTv.setText(score != null ? String.valueOf(score) : getString(R.string.test_result_no_value));
            label1.setText(mPoints);
            // The ring shows the score as a share of the estimated maximum: a score of 60 with a
            // maximum of 80 gives 75 percent. A missing score leaves the ring empty.
            mValue1Pb.setProgress(score != null ? percent(score, vm.getEstimatedMaxScoreValue()) : 0f);
            for (TextView tv : mOptionalIconViews) tv.setVisibility(View.VISIBLE);
        } else {
            mScoreOrDownloadTv.setText(dl);
            label1.setText(getString(R.string.test_result_value_unit, getString(R.string.test_result_download), unit));
            // For a speed test, ring one carries the download as a share of its estimated maximum,
            // with both converted into the view model's unit.
            mValue1Pb.setProgress(percent(vm.getDlBitrate(), vm.getEstimatedMaxDlBitrate()));
            for (TextView tv : mOptionalIconViews) tv.setVisibility(View.GONE);
        }
        mUploadTv.setText(ul);
        label2.setText(getString(R.string.test_result_value_unit, getString(R.string.test_result_upload), unit));
        // Ring two shows the upload in both test kinds, which is why this is set outside the
        // branch.
        mValue2Pb.setProgress(percent(vm.getUlBitrate(), vm.getEstimatedMaxUlBitrate()));

        // Latency and delay strings are used as the view model gives them, whereas the bitrates
        // fall back to a dash through orDash.
        mLatencyDelayTv.setText(getString(R.string.test_result_value_unit, vm.getLatencyDelayString(), vm.getLatencyUnitString()));
        mDlBitrateTv.setText(getString(R.string.test_result_value_unit, dl, unit));
        mUlBitrateTv.setText(getString(R.string.test_result_value_unit, ul, unit));
        mYoutubeDelayTv.setText(getString(R.string.test_result_value_unit, vm.getYoutubeDelayString(), vm.getYoutubeUnitString()));
        mWebDelayTv.setText(getString(R.string.test_result_value_unit, vm.getWebDelayString(), vm.getWebUnitString()));

        showMiniDetails(vm);
    }

    private void showMiniDetails(QSResultsViewModel vm) {
        // A techno image of -1 hides the icon; any other value is used as a drawable resource.
        int techno = vm.getTechnoImage();
        if (techno != -1) {
            mDetailTechno.setImageResource(techno);
            mDetailTechno.setVisibility(View.VISIBLE);
        } else {
            mDetailTechno.setVisibility(View.GONE);
        }
        mDetailTechnoTv.setText(vm.getOperatorName());
        mDetailUsage.setImageResource(vm.getLocationTypeImage());
        String city = vm.getCity();
        String country = vm.getCountry();
        // With both parts present, they are joined by the location format. With only one, that
        // part is shown alone, and with neither, a dash: a city with no country shows just the
        // city.
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(country)) {
            mDetailLocation.setText(getString(R.string.test_result_location, city, country));
        } else {
            mDetailLocation.setText(!TextUtils.isEmpty(city) ? city : orDash(country));
        }
        QSCycle cycle = vm.getCycle();
        // Date and time are shown only when the cycle has a script date. Otherwise the date reads
        // no value and the time stays blank.
        boolean dated = cycle != null && cycle.getScriptDate() != null;
        mDetailDate.setText(dated ? vm.getCycleDate() : getString(R.string.test_result_no_value));
        mDetailHour.setText(dated ? vm.getCycleTime() : "");
        showMap(vm.getLatitude(), vm.getLongitude());
    }

    /** A marker on the cycle's place in the map frame; no map for a cycle without one (0, 0 is none). */
    private void showMap(Double latitude, Double longitude) {
        // A null coordinate, or exactly 0, 0, counts as no place. A latitude of 0 with a non-zero
        // longitude still shows the map.
        boolean located = latitude != null && longitude != null && (latitude != 0d || longitude != 0d);
        googleMapResultFrameLayout.setVisibility(located ? View.VISIBLE : View.GONE);
        if (!located) return;
        LatLng place = new LatLng(latitude, longitude);
        // The map arrives asynchronously through getMapAsync, so the lambda captures place and
        // uses it once the map is ready.
        GMapUtil.addSupportMapFragment(this, R.id.id_google_map_result_container).getMapAsync(map -> {
            // Clearing first keeps a single marker when a later emission runs this again.
            map.clear();
            map.addMarker(new MarkerOptions().position(place));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, MAP_ZOOM));
        });
    }

    /** Shares the result as text through the system chooser. */
    void shareTestResult() {
        // Uses the flag from the last emission, so before any results, or with none, the user only
        // gets the restart message.
        if (!mHasResults) {
            Toast.makeText(requireContext(), restartTestMsg, Toast.LENGTH_LONG).show();
            return;
        }
        QSResultsViewModel vm = mResultsViewModel;
        String unit = vm.getBitrateUnit().getLocalizedShortName(requireContext());
        String dl = getString(R.string.test_result_value_unit, orDash(vm.getDlBitrateString()), unit);
        String ul = getString(R.string.test_result_value_unit, orDash(vm.getUlBitrateString()), unit);
        String text;
        if (vm.isFullTest()) {
            Integer score = vm.getScore().getValue();
            // A missing score appears as a dash, like a missing bitrate. The latency goes in
            // without its unit, unlike on screen.
            text = String.format(mShareFullStr, score != null ? String.valueOf(score) : "-", mPoints, dl, ul,
                    vm.getLatencyDelayString());
        } else {
            text = String.format(mShareSpeedStr, dl, ul, vm.getLatencyDelayString());
        }
        // The app name always ends the shared text, on its own line.
        text = text + "\n" + mAppName;

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.test_result_title));
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks the user to pick the receiving app each time.
        startActivity(Intent.createChooser(send, getString(R.string.test_result_share_chooser)));
    }

    private static String orDash(String s) {
        // Null and empty strings both read as a dash.
        return TextUtils.isEmpty(s) ? "-" : s;
    }

    private static float percent(double value, double max) {
        // A zero or negative maximum gives 0, so nothing is divided by zero. The result is capped
        // at 100: 150 against a maximum of 100 gives 100, and 25 gives 25.
        return max > 0 ? (float) Math.min(100d, 100d * value / max) : 0f;
    }

    private float percent(QSBitrate value, QSBitrate max) {
        // A null value gives an empty ring. Both bitrates are converted into the view model's unit
        // before dividing, so values held in different units still compare on one scale.
        return value == null ? 0f : percent(value.intoUnit(mResultsViewModel.getBitrateUnit()),
                max.intoUnit(mResultsViewModel.getBitrateUnit()));
    }
}
