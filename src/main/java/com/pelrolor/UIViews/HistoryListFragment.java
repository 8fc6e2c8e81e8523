/*
 * Loads every stored test result once in onCreate, computes averages and the most frequent network
 * technology over them, and shows both above a list whose first row is a header of sortable
 * columns. onCreate must run before onCreateView, because it fills historics, resources, unit and
 * the static levelColors that the view code and the color helpers read. Clicking a header column
 * sorts the shared historics list in place and tells the adapter, which holds that same list, to
 * redraw. The averages are computed only at load, so sorting reorders rows but never changes them.
 */
package com.pelrolor.UIViews;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolor.Constants.ScenarioType;
import com.pelrolor.Constants.TechnoLevel;
import com.pelrolor.Constants.Unit;
import com.pelrolor.Historic.CycleHistoric;
import com.pelrolor.Utils.AppUtils;
import com.pelrolor.Utils.HistoricDatabase;
import com.pelrolor.adapters.HistoryListAdapter;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment that displays a list view with each test made.
 */
public class HistoryListFragment extends Fragment {

    static final String TAG = HistoryListFragment.class.getSimpleName();

    /**
     * Passed by reference to the adapter in onCreateView, so sorting it in place is enough to
     * reorder the rows. It is null when the database returns null, and each sort method checks for
     * that first; loadStatistics is only called after the same check.
     */
    List<CycleHistoric> historics;

    Resources resources;
    /**
     * Display unit read in onCreate, used both when converting bitrates in loadStatistics and for
     * the label appended to the average speeds.
     */
    private Unit unit;

    View headerView;
    private ListView resultsListView;
    private HistoryListAdapter historicAdapter;

    private ImageView dateSortImageView;
    private ImageView scoreSortImageView;
    private ImageView downloadSortImageView;
    private ImageView uploadSortImageView;
    private ImageView technoSortImageView;

    /**
     * Always shows two decimals, so 12.5 is printed as 12.50; being static, one instance is shared
     * by every fragment of this class.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Filled by loadStatistics and read only by onCreateView; when historics is null they keep
     * their defaults of zero and _NOTAVAILABLE.
     */
    int testCount;
    float averageDownload;
    float averageUpload;
    int averageScore;
    private int unusedCount = 0;
    private float unusedSumA = 0;
    private float unusedSumB = 0;
    TechnoLevel mostUsedTechno = TechnoLevel._NOTAVAILABLE;
    int mostUsedTechnoPercent;

    /**
     * Bands used by colorForSpeed: a value below 1 picks levelColors[0], below 5 picks
     * levelColors[1], and anything else picks levelColors[2].
     */
    static float[] scoreThresholds = { 1f, 5f };
    /**
     * Bands used by colorForScore: below 500 picks levelColors[0], below 5000 picks
     * levelColors[1], and anything else picks levelColors[2].
     */
    static int[] bitrateThresholds = { 500, 5000 };
    /**
     * Static, so all instances share it; onCreate fills it, and until then every slot is 0, which
     * is what the color helpers would return.
     */
    static int[] levelColors = new int[3];

    /**
     * Default constructor.
     */
    public HistoryListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must be opened before getHistorics is called; the returned list is the
        // single source for both the averages and the list rows.
        HistoricDatabase historicDatabase = new HistoricDatabase(getActivity());
        historicDatabase.open();
        historics = historicDatabase.getHistorics(false);
        resources = getActivity().getResources();

        unit = AppUtils.getUnit(getActivity());

        // Index order matters: both color helpers map the lowest band to index 0 (red) and the
        // highest to index 2 (green).
        levelColors[0] = resources.getColor(com.pelrolor.euroconsumers.R.color.applicationRedColor);
        levelColors[1] = resources.getColor(com.pelrolor.euroconsumers.R.color.applicationOrangeColor);
        levelColors[2] = resources.getColor(com.pelrolor.euroconsumers.R.color.applicationGreenColor);

        // Statistics are computed once per fragment creation, so the values shown are those at
        // load time even after the user re-sorts the list.
        if (historics != null) loadStatistics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(com.pelrolor.euroconsumers.R.layout.results_history_list_fragment, container, false);
        resultsListView = (ListView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.listResultsView);
        // The adapter gets the same list reference as historics, which is why the sort methods
        // only need notifyDataSetChanged afterwards.
        historicAdapter = new HistoryListAdapter(getActivity(), com.pelrolor.euroconsumers.R.layout.result_history_list_item, historics);

        // A ListView holds a single item click listener, so this one is replaced by the
        // setOnItemClickListener call made after the header is added.
        resultsListView.setOnItemClickListener(listItemSelectListener);

        // The header is inflated with the list as parent only for layout params and is not
        // attached. It is added as not selectable, so it gets no item clicks, and it is added
        // before setAdapter as older ListView versions require.
        headerView = inflater.inflate(com.pelrolor.euroconsumers.R.layout.result_history_list_header, resultsListView, false);
        resultsListView.addHeaderView((ViewGroup)headerView, null, false);
        resultsListView.setAdapter(historicAdapter);
        resultsListView.setOnItemClickListener(listItemClickListener);

        // All five column labels share one listener, which tells the columns apart by view id.
        headerView.findViewById(com.pelrolor.euroconsumers.R.id.dateSortTextView).setOnClickListener(sortClickListener);
        headerView.findViewById(com.pelrolor.euroconsumers.R.id.scoreSortTextView).setOnClickListener(sortClickListener);
        headerView.findViewById(com.pelrolor.euroconsumers.R.id.downloadSortTextView).setOnClickListener(sortClickListener);
        headerView.findViewById(com.pelrolor.euroconsumers.R.id.uploadSortTextView).setOnClickListener(sortClickListener);
        headerView.findViewById(com.pelrolor.euroconsumers.R.id.technoSortTextView).setOnClickListener(sortClickListener);

        dateSortImageView = (ImageView) headerView.findViewById(com.pelrolor.euroconsumers.R.id.dateSortImageView);
        scoreSortImageView = (ImageView) headerView.findViewById(com.pelrolor.euroconsumers.R.id.scoreSortImageView);
        downloadSortImageView = (ImageView) headerView.findViewById(com.pelrolor.euroconsumers.R.id.downloadSortImageView);
        uploadSortImageView = (ImageView) headerView.findViewById(com.pelrolor.euroconsumers.R.id.uploadSortImageView);
        technoSortImageView = (ImageView) headerView.findViewById(com.pelrolor.euroconsumers.R.id.technoSortImageView);

        dateSortImageView.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.top_bar_color));
        scoreSortImageView.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.top_bar_color));
        downloadSortImageView.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.top_bar_color));
        uploadSortImageView.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.top_bar_color));
        technoSortImageView.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.top_bar_color));

        // These summary views come from the fragment layout itself, not from the header, since the
        // header is not yet part of the root view's hierarchy at this point.
        TextView date = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.resultDate);
        TextView score = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.resultScore);
        TextView upload = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.resultUpload);
        TextView download = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.resultDownload);
        ImageView technologie = (ImageView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.resultTechno);
        TextView technologiePercent = (TextView) rootView.findViewById(com.pelrolor.euroconsumers.R.id.resultTechnoPercent);

        date.setText(getActivity().getString(com.pelrolor.euroconsumers.R.string.history_moyenne).toUpperCase());

        // The averages are filled only when a list was loaded; otherwise these views keep their
        // layout text.
        if (historics != null) {

            score.setText(averageScore + resources.getString(com.pelrolor.euroconsumers.R.string.result_points));
            // For example, an average score of 1200 is at least 500 but below 5000, so
            // colorForScore returns levelColors[1], orange.
            score.setTextColor(colorForScore(averageScore));
            download.setText(decimalFormat.format(averageDownload)+AppUtils.getUnitLabel(unit,getActivity()));
            // Speeds are compared in the display unit against 1 and 5: an average of 3.2 is below
            // 5 but not below 1, so it gets levelColors[1].
            download.setTextColor(colorForSpeed(averageDownload));
            upload.setText(decimalFormat.format(averageUpload)+AppUtils.getUnitLabel(unit,getActivity()));
            upload.setTextColor(colorForSpeed(averageUpload));

            // _4G_plus shares the 4G icon, and _NOTAVAILABLE leaves the layout's image unchanged.
            switch (mostUsedTechno) {
                case _NOTAVAILABLE:
                    break;
                case _WIFI:
                    technologie.setImageResource( com.pelrolor.euroconsumers.R.drawable.ic_wifi);
                    break;
                case _2G:
                    technologie.setImageResource( com.pelrolor.euroconsumers.R.drawable.ic_2g);
                    break;
                case _3G:
                    technologie.setImageResource( com.pelrolor.euroconsumers.R.drawable.ic_3g);
                    break;
                case _4G_plus:
                case _4G:
                    technologie.setImageResource( com.pelrolor.euroconsumers.R.drawable.ic_4g);
                    break;
            }
        }
        // The tint is applied whether or not an icon was set above.
        technologie.setColorFilter(resources.getColor(com.pelrolor.euroconsumers.R.color.default_text_color));

        // Shown even without history, in which case it reads 0%.
        technologiePercent.setText(mostUsedTechnoPercent + "%");
        technologiePercent.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Internal function used to load history statistics.
     */
    void loadStatistics() {
      // Five slots indexed by TechnoLevel ordinal; _4G_plus is counted in the _4G slot, so only
      // the ordinals named in the switch below are ever incremented. Java already zero-fills the
      // array, so the loop that follows sets no new values.
      int[] technoCounts = new int[5];
      for (int i = 0; i < technoCounts.length; i++) technoCounts[i] = 0;

      float totalDownloadSum = 0;
      float totalUploadSum = 0;
      int downloadCount = 0;
      int uploadCount = 0;
      int fullTestCount = 0;
      int fullTestScoreSum = 0;

      for (int i = 0; i < historics.size(); i++) {
        CycleHistoric h = historics.get(i);
        // Multiplies the stored bitrate by 1000 and divides by 8, and computeBitrate receives that
        // as the size, with 1000 as the duration (HomeFragment passes duration, then size). A
        // stored value of 8 becomes 1000; the cast to long drops any fraction.
        float download = h.getDownloadBitrate() * 1000.0F / 8.0F;
        float upload = h.getUploadBitrate() * 1000.0F / 8.0F;

        totalDownloadSum += AppUtils.computeBitrate(unit,1000L, (long) download);
        // Each entry adds one to both counters, so downloadCount and uploadCount both equal the
        // list size.
        downloadCount++;
        totalUploadSum += AppUtils.computeBitrate(unit,1000L, (long) upload);
        uploadCount++;

        // A null technology is counted as _NOTAVAILABLE, so the switch never receives null.
        switch (h.getTechnoLevel() != null ? h.getTechnoLevel() : TechnoLevel._NOTAVAILABLE) {
          case _NOTAVAILABLE:
            technoCounts[TechnoLevel._NOTAVAILABLE.ordinal()]++;
            break;
          case _WIFI:
            technoCounts[TechnoLevel._WIFI.ordinal()]++;
            break;
          case _2G:
            technoCounts[TechnoLevel._2G.ordinal()]++;
            break;
          case _3G:
            technoCounts[TechnoLevel._3G.ordinal()]++;
            break;
          case _4G_plus:
          case _4G:
            technoCounts[TechnoLevel._4G.ordinal()]++;
            break;
        }

        // Only FULL scenario tests feed the average score; all other entries still count toward
        // the speeds and the technology share.
        if (h.getScenarioType() == ScenarioType.FULL) {
          fullTestCount++;
          fullTestScoreSum += h.getScore();
        }
      }

      // Because the comparison uses <=, a tie goes to the later slot: with counts {2,0,0,2,0}
      // index 3 wins. With an empty list every slot is 0, so index 4 wins and the percentage
      // computed below is 0. testCount ends as the sum of all slots.
      int mostUsedTechnoValue = 0;
      int mostUsedTechnoIndex = 0;
      testCount = 0;
      for (int technoCountIndex = 0; technoCountIndex < technoCounts.length; technoCountIndex++) {
        testCount += technoCounts[technoCountIndex];
        if (mostUsedTechnoValue <= technoCounts[technoCountIndex]) {
          mostUsedTechnoValue = technoCounts[technoCountIndex];
          mostUsedTechnoIndex = technoCountIndex;
        }
      }

      if (downloadCount != 0) {
        averageDownload = totalDownloadSum / (float) downloadCount;
      } else
        averageDownload = 0;
      if (uploadCount != 0) {
        averageUpload = totalUploadSum / (float) uploadCount;
      } else
        averageUpload = 0;
      if (fullTestCount != 0) {
        // Integer division truncates: scores of 10 and 11 give 21 / 2 = 10.
        averageScore = fullTestScoreSum / fullTestCount;
      } else
        averageScore = 0;

      // The index maps back through TechnoLevel.values(), which relies on slot i holding the count
      // for ordinal i.
      mostUsedTechno = TechnoLevel.values()[mostUsedTechnoIndex];
      // The percentage is an integer and truncates: 2 of 3 tests gives 200 / 3 = 66.
      mostUsedTechnoPercent = testCount != 0 ? mostUsedTechnoValue * 100 / testCount : 0;
    }

    /**
     * Sort history array by date.
     *
     * @param ascending: sort order.
     */
    void sortByDate(final boolean ascending) {
        if (historics != null) {
            // Sorts the shared list in place. The long date difference is cast to int only to give
            // the comparator its sign.
            Collections.sort(historics, new Comparator<CycleHistoric>() {
                @Override
                public int compare(CycleHistoric o1, CycleHistoric o2) {
                    if (ascending)
                        return (int) (o1.getDate() - o2.getDate());
                    else
                        return (int) (o2.getDate() - o1.getDate());
                }
            });
            // The adapter holds the same list, so this call is enough to show the new order.
            historicAdapter.notifyDataSetChanged();
            resultsListView.invalidate();
        }
    }

    /**
     * Sort history array by score.
     *
     * @param ascending: sort order.
     */
    void sortByScore(final boolean ascending) {
        if (historics != null) {
            // Orders rows by integer score; the ascending flag only swaps the operands of the
            // subtraction.
            Collections.sort(historics, new Comparator<CycleHistoric>() {
                @Override
                public int compare(CycleHistoric o1, CycleHistoric o2) {
                    if (ascending)
                        return o1.getScore() - o2.getScore();
                    else
                        return o2.getScore() - o1.getScore();
                }
            });
            historicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sort history array by download speed.
     *
     * @param ascending: sort order.
     */
    void sortByDownload(final boolean ascending) {
        if (historics != null) {
            // Compares stored download bitrates and casts the difference to int, so any fractional
            // part is dropped before its sign is read.
            Collections.sort(historics, new Comparator<CycleHistoric>() {
                @Override
                public int compare(CycleHistoric o1, CycleHistoric o2) {
                    if (ascending)
                        return (int) (o1.getDownloadBitrate() - o2.getDownloadBitrate());
                    else
                        return (int) (o2.getDownloadBitrate() - o1.getDownloadBitrate());
                }
            });
            historicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sort history array by upload speed.
     *
     * @param ascending: sort order.
     */
    void sortByUpload(final boolean ascending) {
        if (historics != null) {
            // Same comparison as for download, applied to the stored upload bitrates.
            Collections.sort(historics, new Comparator<CycleHistoric>() {
                @Override
                public int compare(CycleHistoric o1, CycleHistoric o2) {
                    if (ascending)
                        return (int) (o1.getUploadBitrate() - o2.getUploadBitrate());
                    else
                        return (int) (o2.getUploadBitrate() - o1.getUploadBitrate());
                }
            });
            historicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sort history array by technology type.
     *
     * @param ascending: sort order.
     */
    void sortByTechno(final boolean ascending) {
        if (historics != null) {
            // Orders rows by TechnoLevel ordinal, so the order follows the enum declaration.
            Collections.sort(historics, new Comparator<CycleHistoric>() {
                @Override
                public int compare(CycleHistoric o1, CycleHistoric o2) {
                    if (ascending)
                        return o1.getTechnoLevel().ordinal() - o2.getTechnoLevel().ordinal();
                    else
                        return o2.getTechnoLevel().ordinal() - o1.getTechnoLevel().ordinal();
                }
            });
            historicAdapter.notifyDataSetChanged();
        }
    }

  /**
   * Compute speed color given during the test.
   *
   * @param speed: current speed.
   * @return color relative to the speed, Integer corresponding to the RGB code.
   */
  public int colorForSpeed(float speed) {
    // Returns the color of the first band whose threshold the value is below. For example, 0.5
    // gives levelColors[0], 3 gives levelColors[1], and 5 or more leaves the loop with i equal to
    // the array length, so it returns levelColors[2].
    int i;
    for (i = 0; i < scoreThresholds.length; i++) {
      if (speed < scoreThresholds[i]) return levelColors[i];
    }
    return (i == scoreThresholds.length) ? levelColors[2] : levelColors[0];
  }

  /**
   * Compute score color given during the test.
   *
   * @param score: current score.
   * @return color relative to the score, Integer corresponding to the RGB code.
   */
  public int colorForScore(int score) {
    // Same banding as colorForSpeed, using the integer thresholds 500 and 5000: 499 gives red,
    // 4999 orange and 5000 green.
    int i;
    for (i = 0; i < bitrateThresholds.length; i++) {
      if (score < bitrateThresholds[i]) return levelColors[i];
    }
    return (i == bitrateThresholds.length) ? levelColors[2] : levelColors[0];
  }

    /**
     * Default listener used by the history list view.
     * Nothing to do by default.
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        // This is the listener in effect on the list; rows have no click action, and the
        // non-selectable header never reaches it.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * OnClick listener used by the sort columns of the list header.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The date column sorts descending, with the largest date value first, while every
            // other column sorts ascending. The direction is fixed, so clicking the same column
            // again does not reverse it.
            boolean ascending = v.getId() != com.pelrolor.euroconsumers.R.id.dateSortTextView;

            // Sort by column
            switch (v.getId()) {
                case com.pelrolor.euroconsumers.R.id.dateSortTextView:
                    sortByDate(ascending);
                    break;
                case com.pelrolor.euroconsumers.R.id.scoreSortTextView:
                    sortByScore(ascending);
                    break;
                case com.pelrolor.euroconsumers.R.id.downloadSortTextView:
                    sortByDownload(ascending);
                    break;
                case com.pelrolor.euroconsumers.R.id.uploadSortTextView:
                    sortByUpload(ascending);
                    break;
                case com.pelrolor.euroconsumers.R.id.technoSortTextView:
                    sortByTechno(ascending);
                    break;
            }
        }
    };

    /**
     * Item click listener set on the history list view before its header is added.
     * Nothing to do by default.
     */
    private AdapterView.OnItemClickListener listItemSelectListener = new AdapterView.OnItemClickListener() {
        // Set first in onCreateView and then replaced by listItemClickListener, so it never
        // receives clicks.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

}
