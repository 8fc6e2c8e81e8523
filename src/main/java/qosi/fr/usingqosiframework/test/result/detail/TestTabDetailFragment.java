/*
 * Builds the detail tab's rows by hand into a linear container. The cycle from the arguments, or
 * null when none was passed, goes to the results view model. Its LiveData is observed with the
 * view's lifecycle, and each emission redraws the container from the view model's category order
 * and detail table. The view model is scoped to this fragment through ViewModelProviders.of(this),
 * so each tab gets its own instance.
 */
package qosi.fr.usingqosiframework.test.result.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import melnenix.Database.room.Entities.QSCycle;
import qosi.fr.qosiui.Common.QSResourcesHelper;
import qosi.fr.qosiui.Results.QSResultsViewModel;
import qosi.fr.qosiui.Results.QSResultsViewModel.ResultCategory;
import qosi.fr.qosiui.Test.QSTestResultItem;
import qosi.fr.usingqosiframework.R;

/**
 * The detail tab: for each result category of the test (global and transfer; streaming and web for
 * a full test) its title and the measures QSResultsViewModel gives (consumed data, position,
 * server, latency, video quality and delays, each page's load time...).
 */
public class TestTabDetailFragment extends Fragment {

    private static final String EXTRA_QSCYCLE = "extra_qscycle_bundle";

    private QSCycle mQsCycle;
    private QSResultsViewModel mResultsViewModel;
    private LinearLayout mContainer;

    public TestTabDetailFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(QSCycle qsCycle) {
        TestTabDetailFragment fragment = new TestTabDetailFragment();
        Bundle bundle = new Bundle();
        // A null cycle leaves the key out of the bundle, so onCreate reads null back and passes
        // null to getResults.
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
        mResultsViewModel = ViewModelProviders.of(this).get(QSResultsViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_result_viewpager_detail, container, false);
        mContainer = view.findViewById(R.id.id_test_result_detail_container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view's lifecycle owner stops updates once the view is destroyed, so
        // showDetails only runs while mContainer belongs to the current view.
        mResultsViewModel.getResults(mQsCycle).observe(getViewLifecycleOwner(), this::showDetails);
    }

    private void showDetails(List<QSTestResultItem> results) {
        // The container is cleared first so that each new emission replaces the rows of the last
        // one instead of appending to them. A null or empty list leaves the tab blank.
        mContainer.removeAllViews();
        if (results == null || results.isEmpty()) return;
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        HashMap<ResultCategory, Pair<String, String>[]> details = mResultsViewModel.getDetails();
        // Categories follow the view model's order. Each one gets a title row with its icon and
        // localized name, even when it has no detail rows.
        for (ResultCategory category : mResultsViewModel.getResultsCategories()) {
            View title = inflater.inflate(R.layout.item_test_result_detail_category, mContainer, false);
            ImageView icon = title.findViewById(R.id.id_test_result_detail_category_icon);
            icon.setImageDrawable(QSResourcesHelper.INSTANCE.getCategoryIcon(requireContext(), category));
            ((TextView) title.findViewById(R.id.id_test_result_detail_category_title))
                    .setText(mResultsViewModel.localizedName(category));
            mContainer.addView(title);
            Pair<String, String>[] rows = details.get(category);
            // A category with no entry in the detail map keeps only its title row.
            if (rows == null) continue;
            for (Pair<String, String> row : rows) {
                // Each pair is a label and its already formatted value, shown side by side as one
                // row.
                View line = inflater.inflate(R.layout.item_test_result_detail_row, mContainer, false);
                ((TextView) line.findViewById(R.id.id_test_result_detail_row_label)).setText(row.getFirst());
                ((TextView) line.findViewById(R.id.id_test_result_detail_row_value)).setText(row.getSecond());
                mContainer.addView(line);
            }
        }
    }
}
