/*
 * Connects the bottom sheet's four buttons to UsageBottomSheetFragment. The constructor finds each
 * button in the inflated view, sends its clicks to getUsageOnClick, and stores all four in the
 * fragment's buttonList. It keeps its own reference to each clicked view so that unbind can detach
 * the listeners and clear the fragment's list. unbind may run only once per binding.
 */
package qosi.fr.usingqosiframework.usage.bottomSheet;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class UsageBottomSheetFragment_ViewBinding implements Unbinder {

    /**
     * Non-null while bound; a null here means unbind has already run.
     */
    private UsageBottomSheetFragment target;
    private View testBottomSheet1View;
    private View testBottomSheet2View;
    private View testBottomSheet3View;
    private View testBottomSheet4View;

    public UsageBottomSheetFragment_ViewBinding(final UsageBottomSheetFragment target, View source) {

        this.target = target;

        View view;
        // findRequiredView throws an exception naming this member when the id is missing from the
        // layout, instead of returning null.
        view = Utils.findRequiredView(source, R.id.test_bottom_sheet_1, "method 'getUsageOnClick'");
        testBottomSheet1View = view;
        // DebouncingOnClickListener ignores a click that comes right after another, so a quick
        // double tap calls getUsageOnClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getUsageOnClick(p0);
            }

        });

        view = Utils.findRequiredView(source, R.id.test_bottom_sheet_2, "method 'getUsageOnClick'");
        testBottomSheet2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getUsageOnClick(p0);
            }

        });

        view = Utils.findRequiredView(source, R.id.test_bottom_sheet_3, "method 'getUsageOnClick'");
        testBottomSheet3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getUsageOnClick(p0);
            }

        });

        view = Utils.findRequiredView(source, R.id.test_bottom_sheet_4, "method 'getUsageOnClick'");
        testBottomSheet4View = view;

        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.getUsageOnClick(p0);
            }

        });


        // Each lookup throws if the view is missing or is not a Button, so the list always ends up
        // with four entries in id order, which the fragment's fill loop relies on.
        target.buttonList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.test_bottom_sheet_1, "field 'buttonList'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.test_bottom_sheet_2, "field 'buttonList'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.test_bottom_sheet_3, "field 'buttonList'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.test_bottom_sheet_4, "field 'buttonList'", Button.class));

    }


    @Override
    public void unbind() {

        UsageBottomSheetFragment target = this.target;
        // A second call fails here rather than reaching the fields that were already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Set to null before the other fields, so any later call is caught by the check above.
        this.target = null;

        target.buttonList = null;

        // Removing each listener stops clicks on views that outlive the binding from calling into
        // the fragment.
        testBottomSheet1View.setOnClickListener(null);
        testBottomSheet1View = null;
        testBottomSheet2View.setOnClickListener(null);
        testBottomSheet2View = null;
        testBottomSheet3View.setOnClickListener(null);
        testBottomSheet3View = null;
        testBottomSheet4View.setOnClickListener(null);
        testBottomSheet4View = null;

    }
}
