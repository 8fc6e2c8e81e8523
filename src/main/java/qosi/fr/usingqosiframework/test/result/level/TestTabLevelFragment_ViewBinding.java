/*
 * Connects TestTabLevelFragment's annotated fields to its layout. The constructor looks up the
 * chart and both text views in the given view, then reads the color array and explanation strings
 * from that view's resources. unbind clears only the view references, leaves the strings in place,
 * and may be called once.
 */
package qosi.fr.usingqosiframework.test.result.level;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;

import qosi.fr.usingqosiframework.R;

public class TestTabLevelFragment_ViewBinding implements Unbinder {
  private TestTabLevelFragment target;

  public TestTabLevelFragment_ViewBinding(TestTabLevelFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, if the id is missing or the view has
    // a different type.
    target.barChart = Utils.findRequiredViewAsType(source, R.id.barchart, "field 'barChart'", BarChart.class);
    target.explanationOneTextView = Utils.findRequiredViewAsType(source, R.id.explanation_one_textview, "field 'explanationOneTextView'", TextView.class);
    target.explanationTwoTextView = Utils.findRequiredViewAsType(source, R.id.explanation_two_textview, "field 'explanationTwoTextView'", TextView.class);
    // Resources come from the source view's context, so the strings follow that context's locale
    // and configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.historyLevelColorArray = res.getStringArray(R.array.history_level_color_array);
    target.historyLevelExplanationBad = res.getString(R.string.history_level_explanation_bad);
    target.historyLevelExplanationMedium = res.getString(R.string.history_level_explanation_medium);
    target.historyLevelExplanationBestOne = res.getString(R.string.history_level_explanation_best_one);
    target.historyLevelExplanationBestTwo = res.getString(R.string.history_level_explanation_best_two);
    target.historyLevelExplanationMediumTwo = res.getString(R.string.history_level_explanation_medium_two);
    target.historyLevelExplanationError = res.getString(R.string.history_level_explanation_error);
  }

  @Override
  public void unbind() {
    TestTabLevelFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barChart = null;
    target.explanationOneTextView = null;
    target.explanationTwoTextView = null;
  }
}
