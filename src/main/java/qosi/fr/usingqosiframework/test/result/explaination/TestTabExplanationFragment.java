/*
 * Turns the results of a test into collapsible sections shown by a RecyclerView. showExplanations
 * builds one Section per shown result kind from the view model's score, feelings and explanations,
 * then hands the list to the adapter. The adapter flattens the sections into a row list in which
 * an open section with text adds a second row. Header taps come back through the header view
 * holder's callback, flip that section's open flag and rebuild the rows.
 */
package qosi.fr.usingqosiframework.test.result.explaination;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melnenix.Database.room.Entities.QSCycle;
import melnenix.TestModule.Model.QSActionType;
import qosi.fr.qosiui.Common.QSResourcesHelper;
import qosi.fr.qosiui.Results.QSResultsViewModel;
import qosi.fr.qosiui.Results.QSResultsViewModel.Feeling;
import qosi.fr.qosiui.Results.QSScore;
import qosi.fr.qosiui.Test.QSTestResultItem;
import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.test.result.explaination.viewholder.TestHeaderViewHolder;
import qosi.fr.usingqosiframework.testResult.explaination.model.TestHeader;

/**
 * The explanation tab: one header per kind of result of the test (the score first for a full
 * test), with the feeling about it (icon, colour, message); a tap opens or closes the plain
 * explanation under it.
 */
public class TestTabExplanationFragment extends Fragment {

    private static final String EXTRA_QSCYCLE = "extra_qscycle_bundle";
    /** The kinds of result QSResultsViewModel has feelings and explanations for, in the order shown. */
    private static final List<QSActionType> EXPLAINED = Arrays.asList(QSActionType.download, QSActionType.request,
            QSActionType.uploadGenerated, QSActionType.uploadEmbedded, QSActionType.web, QSActionType.stream,
            QSActionType.youtube, QSActionType.streaming);

    private QSCycle mQsCycle;
    private QSResultsViewModel mResultsViewModel;
    /**
     * The adapter is created with the fragment rather than with its view, so a recreated
     * RecyclerView gets the same adapter and the sections it already holds.
     */
    private final ExplanationAdapter mAdapter = new ExplanationAdapter();

    public TestTabExplanationFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(QSCycle qsCycle) {
        TestTabExplanationFragment fragment = new TestTabExplanationFragment();
        Bundle bundle = new Bundle();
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
        // The layout's root is the RecyclerView itself, so the inflated view is cast and returned
        // directly.
        RecyclerView recycler = (RecyclerView) inflater.inflate(R.layout.fragment_test_result_viewpager_explanation, container, false);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(mAdapter);
        return recycler;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view's lifecycle owner stops updates when the view goes away; each
        // emission rebuilds every section.
        mResultsViewModel.getResults(mQsCycle).observe(getViewLifecycleOwner(), this::showExplanations);
    }

    private void showExplanations(List<QSTestResultItem> results) {
        // The list starts empty so that a null or empty result list clears the adapter instead of
        // keeping older sections.
        List<Section> sections = new ArrayList<>();
        if (results != null && !results.isEmpty()) {
            Application app = requireActivity().getApplication();
            QSResultsViewModel vm = mResultsViewModel;
            // The score header comes first, and only for a full test with a score. Its explanation
            // is null, so tapping it never opens a text row.
            if (vm.isFullTest()) {
                QSScore score = vm.getScore();
                if (score.getValue() != null) {
                    Feeling feeling = vm.getFeeling(score);
                    sections.add(new Section(new TestHeader(
                            QSResourcesHelper.INSTANCE.getCategoryIcon(app, QSResultsViewModel.ResultCategory.global),
                            getString(R.string.test_result_explanation_score), feeling.getIconDrawable(app), feeling.getColor(),
                            getString(R.string.test_result_value_unit, String.valueOf(score.getValue()), getString(R.string.test_result_points))),
                            null));
                }
            }
            // The set records which kinds the test ran. Several results of one kind still give one
            // header, and kinds absent from EXPLAINED give none.
            Set<QSActionType> types = new HashSet<>();
            for (QSTestResultItem item : results) types.add(item.getActionType());
            // Looping over EXPLAINED rather than over the results fixes the header order. For
            // results of web then download, the download header still comes first.
            for (QSActionType type : EXPLAINED) {
                if (!types.contains(type)) continue;
                Feeling feeling = vm.getFeeling(type);
                sections.add(new Section(new TestHeader(
                        QSResourcesHelper.INSTANCE.getTestIcon(app, type),
                        type.getLocalizedShortName(app),
                        feeling != null ? feeling.getIconDrawable(app) : null,
                        feeling != null ? feeling.getColor() : -1,
                        feeling != null ? feeling.getMessage() : null),
                        vm.getExplanations(type)));
            }
        }
        mAdapter.setSections(sections);
    }

    /**
     * One header with its optional explanation. expanded is the only mutable state and lives on
     * the section, so it survives each rebuild of the rows.
     */
    private static final class Section {
        final TestHeader header;
        final String explanation;
        boolean expanded;

        Section(TestHeader header, String explanation) {
            this.header = header;
            this.explanation = explanation;
        }

        /**
         * Both null and empty text count as no explanation, which keeps an open section from
         * adding an empty row.
         */
        boolean hasExplanation() {
            return !TextUtils.isEmpty(explanation);
        }
    }

    /** Headers, each followed by its explanation while it is open. */
    private final class ExplanationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements TestHeaderViewHolder.HeaderViewHolderCallback {
        private static final int HEADER = 0;
        private static final int TEXT = 1;
        private List<Section> sections = new ArrayList<>();
        /** Per row: the index of its section; negative (-1 - index) for an explanation row. */
        private final List<Integer> rows = new ArrayList<>();

        /**
         * The new list is held as given. Its sections come from showExplanations freshly made, so
         * they all start closed.
         */
        void setSections(List<Section> sections) {
            this.sections = sections;
            rebuild();
        }

        /**
         * Rows are recomputed from scratch. For three sections where only the second is open and
         * has text, rows become 0, 1, -2, 2, where -2 is -1 - 1, the text row of section 1.
         */
        private void rebuild() {
            rows.clear();
            for (int i = 0; i < sections.size(); i++) {
                rows.add(i);
                if (sections.get(i).expanded && sections.get(i).hasExplanation()) rows.add(-1 - i);
            }
            // Every row is rebound after a change, which is also how a toggled header gets its
            // arrow set again in onBindViewHolder.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Non-negative entries are headers. -1 - index stays negative even for index 0, which
            // plain negation would not.
            return rows.get(position) >= 0 ? HEADER : TEXT;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == HEADER) {
                return new TestHeaderViewHolder(parent.getContext(),
                        inflater.inflate(R.layout.item_header_test_explaination, parent, false), this);
            }
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract. The text
            // row needs no fields, since its root is the TextView filled in onBindViewHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_test_explaination_text, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Decodes the row: an entry r of 0 or more is the header of section r, and a negative
            // r is the text of section -1 - r, so -3 shows section 2's explanation.
            int row = rows.get(position);
            if (row >= 0) {
                TestHeaderViewHolder header = (TestHeaderViewHolder) holder;
                header.fillView(sections.get(row).header);
                if (sections.get(row).expanded) header.setDisclosureDown();
            } else {
                ((TextView) holder.itemView).setText(sections.get(-1 - row).explanation);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public void onHeaderClick(int position) {
            // position is an adapter row, mapped to a section through rows. Positions outside the
            // rows and taps on a text row are ignored.
            if (position < 0 || position >= rows.size() || rows.get(position) < 0) return;
            Section section = sections.get(rows.get(position));
            // A section without text flips too, but rebuild adds no text row for it.
            section.expanded = !section.expanded;
            rebuild();
        }

        @Override
        public boolean isExpanded(int position) {
            // Same guards as onHeaderClick, answering closed for any position that is not a header
            // row.
            if (position < 0 || position >= rows.size() || rows.get(position) < 0) return false;
            return sections.get(rows.get(position)).expanded;
        }
    }
}
