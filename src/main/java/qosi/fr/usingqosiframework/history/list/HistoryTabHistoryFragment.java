package qosi.fr.usingqosiframework.history.list;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qosi.fr.qosiui.Common.IQSDatabaseChangesListener;
import qosi.fr.qosiui.Common.QSDatabaseChangesListener;
import qosi.fr.qosiui.History.QSHistoryEntry;
import qosi.fr.qosiui.History.QSHistoryViewModel;
import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.data.model.HistoryButtonState;
import qosi.fr.usingqosiframework.home.Navigator;
import qosi.fr.usingqosiframework.util.DataUtil;
import qosi.fr.usingqosiframework.util.UiUtil;

import melnenix.Collector.QSDataCollector;

import timber.log.Timber;

/**
 * Here is an example of a fragment allowing to list all user previous tests
 * results
 */
public class HistoryTabHistoryFragment extends Fragment implements HistoryTabDetailAdapter.Holder,
        IQSDatabaseChangesListener
{
    //region FIELD

    // PROGRESS BAR
    @BindView(R.id.id_empty_history)
    protected TextView mEmptyTv;
    @BindView(R.id.id_progressbar_history)
    protected ProgressBar mProgressBar;
    @BindView(R.id.id_progressbar_scroll)
    protected ProgressBar mProgressBarScrollDown;
    protected HistoryTabDetailAdapter mAdapter;
    protected boolean mItemHasBeenClicked;
    protected boolean loadingRecyclerView = false;
    protected int listShown = 0;
    protected int listCount = 20;// item to show by default
    protected int paginationValue = 20;// item to add at each scrolling
    protected int scrollDelay = 1000;
    protected String TAG = "Histroy tab";

    // VIEW HOLDER
    @BindView(R.id.id_recycler_history)
    protected RecyclerView mRecyclerView;
    @BindViews({R.id.id_history_btn_date, R.id.id_history_btn_score, R.id.id_history_btn_dl,
        R.id.id_history_btn_ul, R.id.id_history_btn_techno})
    protected List<Button> radioButtonArrayList;
    protected LinearLayoutManager layoutManager;
    protected View mView;
    protected HistoryButtonState historyButtonState;
    protected QSDataCollector.QSCycleOrder order;
    protected QSHistoryViewModel qsHistoryViewModel;
    protected List<QSHistoryEntry> allData = new ArrayList<>();
    protected ArrayList<QSHistoryEntry> data = new ArrayList<>();
    // Whether the view model's observer and the database listener are set up (done once).
    protected boolean observing = false;


    //endregion


    //region LIFECYCLE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, bound and styled only once and then reused, so state held on the
        // views survives later onCreateView calls.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_history_tab_history, container, false);
            ButterKnife.bind(this, mView);
            initDesign();
            initScrollListener();
        }
        // Clears the tap guard in case its 500 ms reset never ran before the view was rebuilt.
        mItemHasBeenClicked = false;
        return mView;
    }

    /** Added once, with the view: the scroll listener that loads the next page at the list's end. */
    protected void initScrollListener() {
        //region ON SROLL LISTENER
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.e(TAG, "scroll position "+dy);
                // Only downward scrolls can trigger loading the next page.
                if (dy > 0) {
                    int totalItemCount = layoutManager.getItemCount();
                    // This is the last visible index plus one, e.g. 20 when position 19 is the
                    // last row on screen.
                    int pastVisiblesItems = layoutManager.findLastVisibleItemPosition() + 1;
                    int visibleItemCount = layoutManager.findLastVisibleItemPosition();

                    // loadingRecyclerView blocks more triggers while a page is pending;
                    // showNextPage sets it back to false.
                    if (!loadingRecyclerView && totalItemCount > 0) {
                        // Fires only when the last adapter row is visible, e.g. 20 rows with
                        // position 19 on screen.
                        if (totalItemCount - 1 == visibleItemCount) {
                            mProgressBarScrollDown.setVisibility(View.VISIBLE);
                            loadingRecyclerView = true;
                            Log.e(TAG, "scroll positions " + pastVisiblesItems +" " + visibleItemCount+" "+loadingRecyclerView+" "+totalItemCount);
                            // The footer spinner shows for scrollDelay ms (1000) before the next
                            // page is requested.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBarScrollDown.setVisibility(View.GONE);
                                    initDatas(pastVisiblesItems);
                                }
                            }, scrollDelay);
                        }
                    }
                }
            }
        });
        //endregion
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Zero means a first load, so no scroll position is restored afterwards. The view is kept
        // across tab switches, and so are its rows: nothing more to load then.
        if (!observing) initDatas(0);
    }

    //endregion

    //region USER INTERFACE

    protected void initDesign() {
        // user interface initialization
        for (Button button : radioButtonArrayList) {
            // The first bound button starts as the active sort criterion with the selected
            // drawable; all others get the unselected one.
            if (button == radioButtonArrayList.get(0)) {// init by default the first button
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, UiUtil.getDrawable(getContext(),
                    R.drawable.button_history_selected_selector));
                button.setSelected(false);
                historyButtonState = new HistoryButtonState(true, button.getId(), 1);
            } else {
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, UiUtil.getDrawable(getContext(),
                    R.drawable.button_history_unselected_selector));
            }
        }

        // Only the progress bar shows until the observer decides between the list and the empty
        // message.
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTv.setVisibility(View.GONE);

        // layout manager
        layoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * pastVisiblesItems is zero on the first load, or the row count up to the last visible row
     * when called from the scroll listener.
     * The first call sets up the view model, its observer and the database listener, once; later
     * calls (the scroll listener's) append the next page of the list already loaded.
     */
    protected void initDatas(final int pastVisiblesItems) {

        if (mAdapter == null)
            mAdapter = new HistoryTabDetailAdapter(getContext(), this);

        // Created once and scoped to this fragment, so later calls reuse the same view model.
        if (qsHistoryViewModel == null)
            qsHistoryViewModel = ViewModelProviders.of(this).get(QSHistoryViewModel.class);

        if (observing) {
            showNextPage(pastVisiblesItems);
            return;
        }
        observing = true;

        // Bound to this fragment's lifecycle: it stops with the fragment, and while the tab is
        // detached (another top tab shown) it waits and reports the latest count on return.
        if (getActivity() != null && !TextUtils.isEmpty(getActivity().getPackageName())) {
            new QSDatabaseChangesListener(this,
                getActivity().getApplicationContext(),
                this);
        }

        qsHistoryViewModel.getEntries2().observe(this, allData -> {
            if ((allData != null) && (allData.size() != 0)) {
                // A new list (first load, or a refresh after a new cycle): it is shown again from
                // the top, in the order the user chose, with as many rows as were shown before.
                this.allData = new ArrayList<>(allData);
                if (order != null && historyButtonState != null) {
                    sortAllData(historyButtonState, order);
                }
                int rows = Math.max(data.size(), paginationValue);
                data.clear();
                listShown = 0;
                listCount = rows;
                showNextPage(pastVisiblesItems);
                // The updates are posted to each view's queue, so they run on the UI thread after
                // the list update.
                mProgressBar.post(() -> mProgressBar.setVisibility(View.GONE));
                mEmptyTv.post(() -> mEmptyTv.setVisibility(View.INVISIBLE));

            } else {
                mRecyclerView.post(() -> {
                    this.allData = new ArrayList<>();
                    data.clear();
                    listShown = 0;
                    listCount = paginationValue;
                    mAdapter.refreshDatas(data);
                    mRecyclerView.setVisibility(View.GONE);
                });
                mProgressBar.post(() -> mProgressBar.setVisibility(View.GONE));
                mEmptyTv.post(() -> mEmptyTv.setVisibility(View.VISIBLE));
            }
        });
    }

    /**
     * Appends the rows [listShown, listCount) of allData to the rows shown, then moves the window
     * one page on.
     */
    protected void showNextPage(final int pastVisiblesItems) {
        loadingRecyclerView = false;
        // This is the last valid index, e.g. 44 for 45 entries.
        final int sizeE = allData.size() - 1;

        mRecyclerView.post(() -> {
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mRecyclerView.getAdapter() != mAdapter) {
                mRecyclerView.setAdapter(mAdapter);
            }

            // This copies the window [listShown, listCount) into data, e.g. 0..19 first
            // and then 20..39. Indexes past sizeE are skipped, so with 45 entries the
            // third page adds only 40..44.
            for (int i = listShown; i < listCount; i++)// add only the next page of items
            {
                if (i <= sizeE) {
                    data.add(allData.get(i));// new data ar added per list
                }
            }
            mAdapter.refreshDatas(data);
            // The window moves on by a page, even when the page was only partly filled.
            listShown = listCount;
            listCount = listCount + paginationValue;
            Log.d(TAG, "Total list " + allData.size() + " " + data.size() + " " + pastVisiblesItems);

            // After a page is appended, this keeps the user near the row that was last
            // visible instead of jumping back to the top.
            if (pastVisiblesItems > 0) {// when the user scrolls down at the end of the list
                if (pastVisiblesItems == sizeE) {
                    mRecyclerView.scrollToPosition(sizeE - 1);
                } else {
                    mRecyclerView.scrollToPosition(pastVisiblesItems - 1);
                }
            }
        });
    }

    //endregion

    //region ONCLICK LISTENER

    @Optional
    @OnClick({R.id.id_history_btn_date, R.id.id_history_btn_score, R.id.id_history_btn_dl, R.id.id_history_btn_ul, R
        .id.id_history_btn_techno})
    public void onHistoryRadioBtnClick(View v) {
        //region SORT
        // sort the list in order to have a different order when a user clicks on a button more than 2 times
        if (historyButtonState.getId() != v.getId()) {
            historyButtonState.setId(v.getId());
            historyButtonState.setFirstClic(true);
        }

        for (Button button : radioButtonArrayList) {
            if (button.getId() == historyButtonState.getId()) {
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, UiUtil.getDrawable(getContext(),
                    R.drawable.button_history_selected_selector));

                // While the first-click flag is set, state 1 is recorded, which pairs with
                // descending order here.
                if (historyButtonState.isFirstClic()) {
                    button.setSelected(false);
                    historyButtonState.setState(1);
                    order = QSDataCollector.QSCycleOrder.descending;
                    historyButtonState.setFirstClic(false);
                } else {
                    // set user preference for this criteria
                    if (historyButtonState.getState() == 1) { // no selected
                        button.setSelected(true);
                        order = QSDataCollector.QSCycleOrder.ascending;
                        historyButtonState.setState(0);
                    } else {
                        button.setSelected(false);
                        order = QSDataCollector.QSCycleOrder.descending;
                        historyButtonState.setState(1);
                    }
                }
            } else {
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, UiUtil.getDrawable(getContext(),
                    R.drawable.button_history_unselected_selector));
                button.setSelected(false);
            }
        }
        sortHistoryByCriteria(historyButtonState, order);
    }

    /**
     * This sorts the full allData list, not only the rows shown, and then shows the same number of
     * rows again from the top of the sorted list (scrolling on pages through the sorted list).
     */
    private void sortHistoryByCriteria(HistoryButtonState historyButtonState, QSDataCollector.QSCycleOrder order) {
        sortAllData(historyButtonState, order);
        int rows = Math.max(data.size(), paginationValue);
        data.clear();
        for (int i = 0; i < rows && i < allData.size(); i++) {
            data.add(allData.get(i));
        }
        listShown = rows;
        listCount = rows + paginationValue;
        if (mAdapter != null) mAdapter.refreshDatas(data);
        mRecyclerView.scrollToPosition(0);
    }

    private void sortAllData(HistoryButtonState historyButtonState, QSDataCollector.QSCycleOrder order) {
        switch (historyButtonState.getId()) {
            case R.id.id_history_btn_date:
                // Descending order swaps the compared arguments instead of negating the result.
                Collections.sort(allData, (a, b) -> {
                    int result;
                    if (order == QSDataCollector.QSCycleOrder.ascending)
                        result = a.getDate().compareTo(b.getDate());
                    else result = b.getDate().compareTo(a.getDate());
                    return result;
                });
                break;
            case R.id.id_history_btn_dl:
                Collections.sort(allData, (a, b) -> {
                    int result;
                    if (order == QSDataCollector.QSCycleOrder.ascending)
                        result = Double.compare(a.getDl().getValue(), b.getDl().getValue());
                    else result = Double.compare(b.getDl().getValue(), a.getDl().getValue());
                    return result;
                });
                break;
            case R.id.id_history_btn_score:
                Collections.sort(allData, (a, b) -> {
                    int result;
                    if (order == QSDataCollector.QSCycleOrder.ascending)
                        result = Integer.compare(a.getScore(), b.getScore());
                    else result = Integer.compare(b.getScore(), a.getScore());
                    return result;
                });
                break;
            case R.id.id_history_btn_techno:
                Collections.sort(allData, (a, b) -> {
                    int result;
                    if (order == QSDataCollector.QSCycleOrder.ascending)
                        result = Integer.compare(a.getTechno().getValue(), b.getTechno().getValue());
                    else result = Integer.compare(b.getTechno().getValue(), a.getTechno().getValue());
                    return result;
                });
                break;
            case R.id.id_history_btn_ul:
                Collections.sort(allData, (a, b) -> {
                    int result;
                    if (order == QSDataCollector.QSCycleOrder.ascending)
                        result = Double.compare(a.getUl().getValue(), b.getUl().getValue());
                    else result = Double.compare(b.getUl().getValue(), a.getUl().getValue());
                    return result;
                });
                break;
            // An unknown button id falls back to sorting by date.
            default:
                Collections.sort(allData, (a, b) -> {
                    int result;
                    if (order == QSDataCollector.QSCycleOrder.ascending)
                        result = a.getDate().compareTo(b.getDate());
                    else result = b.getDate().compareTo(a.getDate());
                    return result;
                });
                break;
        }
        //endregion
    }
    //endregion

    //region INTERFACE IMPLEMENTATION

    @Override
    public void onHistoryDetailClick(final QSHistoryEntry pHistoryEntry) {
        // Ignores further taps for 500 ms so a single item does not start the result screen twice.
        if (!mItemHasBeenClicked) {
            mItemHasBeenClicked = true;

            final Bundle bundle = new Bundle();
            // The cycle goes in as a serializable extra, with a flag telling the result screen
            // that it was opened from the history list.
            bundle.putSerializable("extra_qscycle_bundle", pHistoryEntry.getCycle());
            bundle.putSerializable("extra_from_history_bundle", true);
            Navigator.startResultProcess(((AppCompatActivity) (getActivity())), bundle);

            // avoid multiple clic on the same item
            new Handler().postDelayed(() -> {
                mItemHasBeenClicked = false;
            }, 500);
        }
    }

    @Override
    public void onDatabaseSizeChanged(Integer changedLines) {
        // database content change
        Timber.d("========QSDatabase onChanged======= : size = " + changedLines);
        if (getContext() == null || qsHistoryViewModel == null || changedLines == null) return;
        // Refreshes only when the reported count differs from the stored history size. An equal
        // count is logged as a false positive.
        if (changedLines != DataUtil.getDbHistoricSize(getContext())) {
            qsHistoryViewModel.refresh(true);
        } else {
            Timber.d("========false positive======= : old size = " + DataUtil.getDbHistoricSize(getContext()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //endregion
}
