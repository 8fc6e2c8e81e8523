/*
 * Connects UsagePlainDialogFragment to its inflated layout. The constructor assigns the title and
 * technology TextViews, sends clicks on the four choice buttons to getUsageOnClick and clicks on
 * id_dunno_tv to closeDialog, and then collects the four buttons into buttonList. It keeps each
 * clicked view so that unbind can detach its listener and clear the fragment's bound fields.
 * unbind may run only once per binding, and a second call throws.
 */
package qosi.fr.usingqosiframework.usage.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class UsagePlainDialogFragment_ViewBinding implements Unbinder {

    /**
     * Non-null while bound; unbind sets it to null, and any later call then throws.
     */
    private UsagePlainDialogFragment target;
    private View testBottomSheet1View;
    private View testBottomSheet2View;
    private View testBottomSheet3View;
    private View testBottomSheet4View;
    private View idDunnoTvView;

    public UsagePlainDialogFragment_ViewBinding(final UsagePlainDialogFragment target, View source) {

        this.target = target;

        View view;
        // Throws if the id is missing or the view is not a TextView, so after binding the fragment
        // can use these fields without null checks.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.id_title_tv, "field 'mTitleTv'", TextView.class);
        target.mTechnoTv = Utils.findRequiredViewAsType(source, R.id.id_techno_tv, "field 'mTechnoTv'", TextView.class);

        // findRequiredView throws with a message naming the target method when the id is absent
        // from the layout.
        view = Utils.findRequiredView(source, R.id.test_bottom_sheet_1, "method 'getUsageOnClick'");
        testBottomSheet1View = view;
        // The debouncing listener ignores a click that comes right after another, so one quick
        // double tap leads to a single getUsageOnClick and a single dismiss.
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

        // Only this control calls closeDialog, which sets unspecified before dismissing.
        view = Utils.findRequiredView(source, R.id.id_dunno_tv, "method 'closeDialog'");
        idDunnoTvView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.closeDialog();
            }

        });


        // Uses the same four ids as the click bindings above. Each lookup throws on a missing or
        // non-Button view, so the list holds four buttons in id order.
        target.buttonList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.test_bottom_sheet_1, "field 'buttonList'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.test_bottom_sheet_2, "field 'buttonList'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.test_bottom_sheet_3, "field 'buttonList'", Button.class),
                Utils.findRequiredViewAsType(source, R.id.test_bottom_sheet_4, "field 'buttonList'", Button.class));

    }


    @Override
    public void unbind() {

        UsagePlainDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Set to null first, so any later unbind call is caught by the check above.
        this.target = null;

        // Clearing the fragment's view fields drops its references to the released view hierarchy.
        target.mTitleTv = null;
        target.mTechnoTv = null;

        target.buttonList = null;

        // Each listener is removed before its reference is dropped, so a click on a view that is
        // still around cannot reach the fragment.
        testBottomSheet1View.setOnClickListener(null);
        testBottomSheet1View = null;
        testBottomSheet2View.setOnClickListener(null);
        testBottomSheet2View = null;
        testBottomSheet3View.setOnClickListener(null);
        testBottomSheet3View = null;
        testBottomSheet4View.setOnClickListener(null);
        testBottomSheet4View = null;
        idDunnoTvView.setOnClickListener(null);
        idDunnoTvView = null;

    }
}
