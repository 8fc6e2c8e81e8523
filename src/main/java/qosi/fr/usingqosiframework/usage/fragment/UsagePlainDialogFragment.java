/*
 * Shows a full-screen dialog with a title, the current network technology, four choice buttons and
 * an id_dunno_tv control, and reports the chosen LocationType to a UsageListener. newInstance puts
 * the network family and two matching arrays, icon resource ids and labels, in the argument
 * Bundle, and onCreate reads them back. onCreateView binds the views, chooses the title from the
 * network family, and fills button i from index i of both arrays. A button click stores that
 * button's tag, while closeDialog stores unspecified, and both then dismiss. onDismiss reports the
 * stored value, or unspecified when none was set, to the listener if one is present.
 */
package qosi.fr.usingqosiframework.usage.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.data.helper.SystemMetricHelper;
import qosi.fr.usingqosiframework.dialog.baseDialog.BaseDialogFragment;
import qosi.fr.usingqosiframework.usage.UsageListener;
import qosi.fr.usingqosiframework.usage.UsageUtil;
import qosi.fr.usingqosiframework.util.UiUtil;

import melnenix.TestModule.Model.LocationType;
import melnenix.TestModule.Model.QSNetworkFamily;

public class UsagePlainDialogFragment extends BaseDialogFragment {


    /**
     * Bound in id order, so position i pairs with mDrawables[i] and mStrings[i].
     */
    @BindViews({R.id.test_bottom_sheet_1, R.id.test_bottom_sheet_2, R.id.test_bottom_sheet_3, R.id.test_bottom_sheet_4})
    List<Button> buttonList;

    @BindView(R.id.id_title_tv)
    TextView mTitleTv;

    @BindView(R.id.id_techno_tv)
    TextView mTechnoTv;

    protected UsageListener mUsageListener;
    protected LocationType mUsage = null;
    /**
     * This default lasts only when the fragment has no arguments; otherwise onCreate replaces it
     * with whatever the Bundle holds.
     */
    protected QSNetworkFamily mTechno = QSNetworkFamily.unknownFamily;
    protected int[] mDrawables = null;
    protected String[] mStrings = null;

    protected static final String EXTRA_SERIALIZABLE = "extra_serializable";
    protected static final String EXTRA_INT_ARRAY = "extra_int_array";
    protected static final String EXTRA_STRING_ARRAY = "extra_string_array";

    public void setmUsageListener(UsageListener usageListener) {
        mUsageListener = usageListener;
    }

    /**
     * The family is stored as a Serializable and cast back to QSNetworkFamily in onCreate.
     */
    public static UsagePlainDialogFragment newInstance(QSNetworkFamily techno, int[] drawablesId, String[] strings) {

        UsagePlainDialogFragment usagePlainDialogFragment = new UsagePlainDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SERIALIZABLE, techno);
        args.putIntArray(EXTRA_INT_ARRAY, drawablesId);
        args.putStringArray(EXTRA_STRING_ARRAY, strings);
        usagePlainDialogFragment.setArguments(args);

        return usagePlainDialogFragment;
    }

    // makes the dialog fill the whole screen
    @Override
    public void onResume() {

        // Either one can be null, so the window size is changed only when a dialog window exists.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The cast assumes the caller put a QSNetworkFamily under this key.
            mTechno = (QSNetworkFamily) getArguments().getSerializable(EXTRA_SERIALIZABLE);
            mDrawables = getArguments().getIntArray(EXTRA_INT_ARRAY);
            mStrings = getArguments().getStringArray(EXTRA_STRING_ARRAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.usage_plain_dialog_fragment_test_scenario, container, false);
        ButterKnife.bind(this, v);

        // A family for which isCellularTechno returns true gets the where-are-you question; any
        // other family gets the connection-technology title.
        String title = UsageUtil.isCellularTechno(mTechno) ? (getResources().getString(R.string.test_bottom_sheet_where_are_you)) : getResources().getString(R.string.test_bottom_sheet_techno_connection);
        mTitleTv.setText(title);

        // Read fresh each time the view is created, not taken from the arguments.
        String technoString = SystemMetricHelper.getNetWorkTechnoString();
        mTechnoTv.setText(technoString);

        // checking data
        if (mDrawables == null || mDrawables.length != 4 || mStrings == null || mStrings.length != 4) {
            dismiss();
            return v;
        }

        for (int i = 0; i < (buttonList.size()); i++) {
            Drawable d = UiUtil.getDrawable(getContext(), mDrawables[i]);
            // to have icon below the text
            buttonList.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
            // getUsageOnClick casts this tag back to LocationType.
            buttonList.get(i).setTag(UiUtil.getLocationType(mDrawables[i]));
            buttonList.get(i).setText(mStrings[i]);
            //to recolor the text
            buttonList.get(i).setTextColor(UiUtil.getColor(getContext(), R.color.main_color));
        }

        return v;
    }

    @OnClick({R.id.test_bottom_sheet_1, R.id.test_bottom_sheet_2, R.id.test_bottom_sheet_3, R.id.test_bottom_sheet_4})
    public void getUsageOnClick(View v) {
        mUsage = (LocationType) v.getTag();
        dismiss();
    }

    @OnClick(R.id.id_dunno_tv)
    public void closeDialog() {
        // Sets unspecified explicitly, the same value onDismiss would otherwise fall back to.
        mUsage = LocationType.unspecified;
        dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // in case there's no selected usage (when someone just want to discard)
        if (mUsage == null) mUsage = LocationType.unspecified;

        // the listener can be null, e.g. after the fragment has been recreated
        if (mUsageListener != null) mUsageListener.chosenUsage(mUsage);

        super.onDismiss(dialog);
    }


}
