package qosi.fr.usingqosiframework.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.github.mikephil.charting.components.MarkerView;

import qosi.fr.usingqosiframework.R;

/**
 * The level chart's marker: the test's score ("2816 points") on a label of the colour of the level
 * that holds it, drawn above that level's bar.
 */
public class ScoreMarkerView extends MarkerView {

    public ScoreMarkerView(Context context, int layoutResource, int score, int color) {
        super(context, layoutResource);
        TextView scoreTv = findViewById(R.id.item_score_marker_text);
        scoreTv.setText(context.getString(R.string.test_result_value_unit, String.valueOf(score),
                context.getString(R.string.test_result_points)));
        ViewCompat.setBackgroundTintList(scoreTv, ColorStateList.valueOf(color));
    }
}
