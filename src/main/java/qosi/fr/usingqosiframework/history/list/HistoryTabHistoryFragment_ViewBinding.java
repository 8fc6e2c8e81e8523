/*
 * Connects a history fragment to its layout: it looks up the list, empty-text and progress views
 * and stores them in the fragment's fields. It also gives each of the five sort buttons a click
 * listener that calls the fragment's onHistoryRadioBtnClick, and gathers those buttons into the
 * fragment's button list. The constructor must run before the fragment touches any of these
 * fields. unbind reverses every step and can run only once.
 */
package qosi.fr.usingqosiframework.history.list;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class HistoryTabHistoryFragment_ViewBinding implements Unbinder {
  private HistoryTabHistoryFragment target;

  /**
   * Each button that was found is kept here so that unbind can remove its listener later.
   */
  private View viewDate;

  private View viewScore;

  private View viewDl;

  private View viewUl;

  private View viewTechno;

  public HistoryTabHistoryFragment_ViewBinding(final HistoryTabHistoryFragment target, View source) {
    this.target = target;

    View view;
    // These four views are required; the sort buttons below are looked up optionally and skipped
    // when absent.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.id_recycler_history, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.id_empty_history, "field 'mEmptyTv'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.id_progressbar_history, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressBarScrollDown = Utils.findRequiredViewAsType(source, R.id.id_progressbar_scroll, "field 'mProgressBarScrollDown'", ProgressBar.class);
    // When the button is present, it gets a debouncing listener, so rapid repeat taps do not sort
    // the list several times in a row.
    view = source.findViewById(R.id.id_history_btn_date);
    if (view != null) {
      viewDate = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onHistoryRadioBtnClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_history_btn_score);
    if (view != null) {
      viewScore = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onHistoryRadioBtnClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_history_btn_dl);
    if (view != null) {
      viewDl = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onHistoryRadioBtnClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_history_btn_ul);
    if (view != null) {
      viewUl = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onHistoryRadioBtnClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_history_btn_techno);
    if (view != null) {
      viewTechno = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onHistoryRadioBtnClick(p0);
        }
      });
    }
    // Buttons that were not found are dropped from the list, so it can hold fewer than five. The
    // order still matters: date comes first, and initDesign selects the first entry by default.
    target.radioButtonArrayList = Utils.listFilteringNull(
        Utils.<Button>findOptionalViewAsType(source, R.id.id_history_btn_date, "field 'radioButtonArrayList'", Button.class), 
        Utils.<Button>findOptionalViewAsType(source, R.id.id_history_btn_score, "field 'radioButtonArrayList'", Button.class), 
        Utils.<Button>findOptionalViewAsType(source, R.id.id_history_btn_dl, "field 'radioButtonArrayList'", Button.class), 
        Utils.<Button>findOptionalViewAsType(source, R.id.id_history_btn_ul, "field 'radioButtonArrayList'", Button.class), 
        Utils.<Button>findOptionalViewAsType(source, R.id.id_history_btn_techno, "field 'radioButtonArrayList'", Button.class));
  }

  @Override
  public void unbind() {
    HistoryTabHistoryFragment target = this.target;
    // target is cleared first, so a second call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyTv = null;
    target.mProgressBar = null;
    target.mProgressBarScrollDown = null;
    target.radioButtonArrayList = null;

    // Removing the listeners stops buttons that outlive this binding from calling back into the
    // fragment.
    if (viewDate != null) {
      viewDate.setOnClickListener(null);
      viewDate = null;
    }
    if (viewScore != null) {
      viewScore.setOnClickListener(null);
      viewScore = null;
    }
    if (viewDl != null) {
      viewDl.setOnClickListener(null);
      viewDl = null;
    }
    if (viewUl != null) {
      viewUl.setOnClickListener(null);
      viewUl = null;
    }
    if (viewTechno != null) {
      viewTechno.setOnClickListener(null);
      viewTechno = null;
    }
  }
}
