/*
 * Shows where a test cycle's score ranks against country benchmark levels, as a bar chart with one
 * colored bar per level and two explanation texts. newInstance stores the cycle in the arguments,
 * and onCreate reads it back and obtains the QSResultsViewModel. onCreateView binds the views,
 * then initDatas registers the LiveData observers. The results observer fills scoreValue; the
 * levels observer derives levelCount and index, then calls initBarChartDatas (which calls
 * setBarChartConfig) and initExplanationLabel, which all read these shared fields.
 */
package qosi.fr.usingqosiframework.test.result.level;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

import qosi.fr.qosiui.Results.QSResultsViewModel;
import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.ui.component.ScoreMarkerView;
import qosi.fr.usingqosiframework.util.ColorUtil;

import melnenix.Benchmark.QSBenchmarkLevel;
import melnenix.Benchmark.RequestScope;
import melnenix.Database.room.Entities.QSCycle;

import timber.log.Timber;

public class TestTabLevelFragment extends BaseTestTabLevelFragment {

    private static final String TABLEVEL = "TestTabLevelFragment";

    @BindView(R.id.barchart) BarChart barChart;
    @BindView(R.id.explanation_one_textview) TextView explanationOneTextView;
    @BindView(R.id.explanation_two_textview) TextView explanationTwoTextView;
    @BindArray(R.array.history_level_color_array) String[] historyLevelColorArray;
    @BindString(R.string.history_level_explanation_bad) String historyLevelExplanationBad;
    @BindString(R.string.history_level_explanation_medium) String historyLevelExplanationMedium;
    @BindString(R.string.history_level_explanation_best_one) String historyLevelExplanationBestOne;
    @BindString(R.string.history_level_explanation_best_two) String historyLevelExplanationBestTwo;
    @BindString(R.string.history_level_explanation_medium_two) String historyLevelExplanationMediumTwo;
    @BindString(R.string.history_level_explanation_error) String historyLevelExplanationError;
    private QSCycle mQsCycle;
    /**
     * Running position in the 0 to 1 color range, reset on every chart build so repeated level
     * updates do not keep growing it.
     */
    private float completion = 0;
    private int scoreValue = 0;
    private int levelCount = 0;
    /**
     * Position of the score's level as returned by the view model; it is also the highlighted x
     * value and the index into colors for the marker.
     */
    private int index = 0;
    private List<Integer> colors;
    private BarDataSet barDataSet;

    private QSResultsViewModel qsResultsViewModel;
    private View mView;


    public TestTabLevelFragment() {
        // Required empty public constructor
    }

    public static TestTabLevelFragment newInstance(QSCycle qsCycle) {
        TestTabLevelFragment fragment = new TestTabLevelFragment();
        Bundle bundle = new Bundle();
        // A null cycle leaves the bundle empty, which onCreate treats as no cycle, so mQsCycle
        // stays null.
        if (qsCycle != null) bundle.putSerializable("extra_qscycle_bundle", qsCycle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(TABLEVEL);
        Timber.d("TestTabLevelFragment fragment section 1");
        if (getArguments() != null && !getArguments().isEmpty()) {
            mQsCycle = (QSCycle) getArguments().get("extra_qscycle_bundle");
        }
        if (qsResultsViewModel == null) {
            qsResultsViewModel = ViewModelProviders.of(this).get(QSResultsViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = super.onCreateView(inflater,container,savedInstanceState);
        // Binding must come before initDatas, because the observers write to barChart and the
        // explanation views.
        ButterKnife.bind(this, mView);
        initDatas();
        return mView;
    }

    private void initDatas() {

        // Observers are tied to the view lifecycle owner, so they are removed when the view is
        // destroyed and do not pile up when the view is recreated.
        qsResultsViewModel.getResults(mQsCycle).observe(getViewLifecycleOwner(), qsPerformanceResults -> {
            // The score is kept only for a full test with a non-null value; otherwise scoreValue
            // keeps its previous value, 0 at first.
            if (qsResultsViewModel.isFullTest() && qsResultsViewModel.getScore().getValue() != null) {
                scoreValue = qsResultsViewModel.getScore().getValue();
            }
        });

        qsResultsViewModel.getLevels(mQsCycle, RequestScope.country).observe(getViewLifecycleOwner(), qsBenchmarkLevelArrayList -> {

            if (qsBenchmarkLevelArrayList != null && qsBenchmarkLevelArrayList.size() > 0) {
                levelCount = qsResultsViewModel.getLevelCount();
                // index is computed from whatever scoreValue holds when the levels arrive, so it
                // reflects the score only if the results were delivered first.
                index = qsResultsViewModel.getIndex(scoreValue);
                initBarChartDatas(qsBenchmarkLevelArrayList);
                initExplanationLabel(qsBenchmarkLevelArrayList);
            } else {
                // A null or empty level list hides the chart and leaves both explanation texts
                // unset.
                barChart.setVisibility(View.GONE);

            }
        });

        qsResultsViewModel.getPerformances(mQsCycle).observe(getViewLifecycleOwner(), qsPerformanceResultsList -> {
        });
    }


    private void initBarChartDatas(ArrayList<QSBenchmarkLevel> qsBenchmarkLevelArrayList) {
        colors = new ArrayList<Integer>();
        completion = 0;

        // Each bar moves the color position by 1/size; with 4 levels, the bars get ColorUtil
        // colors for 0.25, 0.5, 0.75 and 1.0.
        float shift = 1f / qsBenchmarkLevelArrayList.size();

        final List<BarEntry> values = new ArrayList<>();
        for (QSBenchmarkLevel qsBenchmarkLevel : qsBenchmarkLevelArrayList) {
            // The x value is the level's lower bound divided by 10; a level score of 0 or less is
            // drawn with height 1 so the bar stays visible.
            values.add(new BarEntry(qsBenchmarkLevel.getFrom() / 10, (float) qsBenchmarkLevel.getScore() > 0 ? (float) qsBenchmarkLevel.getScore() : 1f));
            completion += shift;
            colors.add(ColorUtil.getColor(completion));
        }

        barDataSet = new BarDataSet(values, "");
        setBarChartConfig();
        BarData barData = new BarData(barDataSet);
        barChart.setData(barData);

        // Highlights the entry whose x equals index in data set 0, which is what makes the chart
        // show the score marker.
        Highlight highlight = new Highlight(index, 0, 0);
        barChart.highlightValues(new Highlight[]{highlight});

        barChart.invalidate();
        // Raises the top of the left axis by 15%, e.g. a computed maximum of 200 becomes 230,
        // leaving room above the tallest bar; the chart is then redrawn so the new maximum
        // applies.
        barChart.getAxisLeft().setAxisMaximum(barChart.getAxisLeft().getAxisMaximum() * 1.15f);
        barChart.invalidate();
    }

    private void initExplanationLabel(ArrayList<QSBenchmarkLevel> qsBenchmarkLevelArrayList) {
        // Three cases: the lowest level, a middle level, and the last level as counted by
        // levelCount.
        if (index == 0) {

            explanationOneTextView.setText(historyLevelExplanationBad);

            // A zero score at the lowest level shows the error text instead of a percentage.
            if (scoreValue == 0) {

                explanationTwoTextView.setText(historyLevelExplanationError);
            } else {
                // Compares the score with the score of the last level in the list, and formats the
                // share below it as a percentage.
                double worst = 1d
                        - scoreValue
                        / qsBenchmarkLevelArrayList.get(qsBenchmarkLevelArrayList.size() - 1).getScore();

                double worstpercent = 100 * worst;
                explanationTwoTextView.setText(String.format(historyLevelExplanationMediumTwo, worstpercent));
            }
        } else {

            if (index != levelCount - 1) {

                // The level index is shown in tens, e.g. index 3 is formatted as 30.
                explanationOneTextView.setText(String.format(historyLevelExplanationMedium, index * 10));
                double worst = 1d
                        - scoreValue
                        / qsBenchmarkLevelArrayList.get(qsBenchmarkLevelArrayList.size() - 1).getScore();

                double worstpercent = 100 * worst;
                explanationTwoTextView.setText(String.format(historyLevelExplanationMediumTwo, worstpercent));
            } else {

                // An index equal to levelCount - 1 is the top level, and it uses fixed texts with
                // no numbers.
                explanationOneTextView.setText(historyLevelExplanationBestOne);
                explanationTwoTextView.setText(historyLevelExplanationBestTwo);
            }
        }
    }


    private void setBarChartConfig() {

        // The chart is static: touch, drag and zoom are off, and grid lines, the right axis and x
        // labels are hidden, leaving the bars and the left axis.
        barChart.setTouchEnabled(false);
        barChart.setDragEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setDrawAxisLine(false);
        barChart.getXAxis().setDrawLabels(false);

        Description description = barChart.getDescription();
        description.setEnabled(false);

        Legend legend = barChart.getLegend();
        legend.setEnabled(false);

        barDataSet.setColors(colors);
        barDataSet.setDrawValues(false);

        barDataSet.setBarBorderColor(Color.BLACK);
        barDataSet.setBarBorderWidth(1.f);

        // A transparent highlight leaves the highlighted bar unchanged; the highlight serves only
        // to place the marker.
        barDataSet.setHighLightColor(Color.TRANSPARENT);
        barDataSet.setHighLightAlpha(0);
        // create a custom MarkerView (extend MarkerView) and specify the layout
        if (index >= 0) {
            // The marker gets the score and the color of the score's bar, so index must be a valid
            // position in colors, which holds one entry per level.
            ScoreMarkerView mv = new ScoreMarkerView(getContext(), R.layout.item_score_marker, scoreValue, colors.get(index));
            barChart.setMarker(mv);

        }
    }
}
