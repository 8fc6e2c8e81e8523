/*
 * Shows a bottom sheet of four buttons, each given an icon resource and a label at creation, and
 * reports the user's pick as a LocationType to a UsageListener. newInstance stores the two arrays
 * in the argument Bundle, and onCreate reads them back. onCreateView binds the buttons and fills
 * button i from index i of both arrays. A click stores that button's tag and dismisses, and
 * onDismiss then hands the choice, or unspecified when nothing was picked, to the listener set
 * through setmUsageListener.
 */
package qosi.fr.usingqosiframework.usage.bottomSheet;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.usage.UsageListener;
import qosi.fr.usingqosiframework.util.UiUtil;

import melnenix.TestModule.Model.LocationType;

public class UsageBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * ButterKnife.bind in onCreateView fills this list in the order of these ids, so list position
     * i matches array index i.
     */
    @BindViews({R.id.test_bottom_sheet_1, R.id.test_bottom_sheet_2, R.id.test_bottom_sheet_3, R.id.test_bottom_sheet_4})
    List<Button> buttonList;

    private UsageListener mUsageListener;
    /**
     * Stays null until a button is clicked, and onDismiss turns a null into unspecified.
     */
    private LocationType mUsage = null;
    protected int[] mDrawables = null;
    protected String[] mStrings = null;

    protected static final String EXTRA_INT_ARRAY = "extra_int_array";
    protected static final String EXTRA_STRING_ARRAY = "extra_string_array";

    public void setmUsageListener(UsageListener usageListener) {
        mUsageListener = usageListener;
    }

    /**
     * The arrays travel in the argument Bundle rather than in fields, so onCreate can read them
     * back after Android recreates the fragment.
     */
    public static UsageBottomSheetFragment newInstance(int[] drawablesId, String[] strings) {

        UsageBottomSheetFragment usageBottomSheetFragment = new UsageBottomSheetFragment();
        Bundle args = new Bundle();
        args.putIntArray(EXTRA_INT_ARRAY, drawablesId);
        args.putStringArray(EXTRA_STRING_ARRAY, strings);
        usageBottomSheetFragment.setArguments(args);

        return usageBottomSheetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mDrawables = getArguments().getIntArray(EXTRA_INT_ARRAY);
            mStrings = getArguments().getStringArray(EXTRA_STRING_ARRAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.usage_bottom_sheet_test_scenario, container, false);
        ButterKnife.bind(this, v);

        // checking data
        if (mDrawables == null || mDrawables.length != 4 || mStrings == null || mStrings.length != 4) {
            dismiss();
            return v;
        }

        for (int i = 0; i < (buttonList.size()); i++) {
            Drawable d = UiUtil.getDrawable(getContext(), mDrawables[i]);
            // SRC_IN keeps the icon's shape but paints it entirely in main_color.
            d.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.main_color), PorterDuff.Mode.SRC_IN));

            // Puts the icon in the top slot, above the label.
            buttonList.get(i).setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            // getUsageOnClick casts this tag back to LocationType, so the value stored here must
            // be a LocationType.
            buttonList.get(i).setTag(UiUtil.getLocationType(mDrawables[i]));
            buttonList.get(i).setText(mStrings[i]);

        }

        return v;
    }

    @OnClick({R.id.test_bottom_sheet_1, R.id.test_bottom_sheet_2, R.id.test_bottom_sheet_3, R.id.test_bottom_sheet_4})
    public void getUsageOnClick(View v) {
        mUsage = (LocationType) v.getTag();
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // in case there's no selected usage (when someone just want to discard)
        if (mUsage == null) mUsage = LocationType.unspecified;

        // This runs for a button click and also for a plain cancel, so the listener hears about
        // every dismissal that reaches here.
        if (mUsageListener != null) mUsageListener.chosenUsage(mUsage);

        super.onDismiss(dialog);
    }


}
