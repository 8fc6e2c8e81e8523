/*
 * Lets the user pick one entry from a string array and reports it through an OnValueChangeListener
 * and a TwoButtonDialogListener. Calls to the button listener carry a caller-chosen int, so one
 * listener can serve several dialogs. newInstance puts the values, the int and, for a Fragment
 * listener, its tag into the arguments, and it also sets the listener fields directly.
 * onCreateView restores the int and, when mListener is null, looks the listener fragment up again
 * by tag before filling the picker. Either button notifies the listeners and then dismisses the
 * dialog.
 */
package qosi.fr.usingqosiframework.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.dialog.baseDialog.BaseDialogFragment;
import qosi.fr.usingqosiframework.dialog.iinterface.TwoButtonDialogListener;

public class NumberPickerDialog extends BaseDialogFragment{

    private static final String EXTRA_VALUES = "extra_values";

    private static final String EXTRA_INT_DEF = "extra_int_def";

    private static final String EXTRA_LISTENER_TAG = "extra_listener_tag";

    @BindView(R.id.id_dialogfrg_numberpicker_np)
    NumberPicker mNumberPicker;

    @BindView(R.id.id_dialogfrg_numberpicker_disclosure_up)
    ImageView mFakeDisclusureUp;

    // int for unique dialog for multiple flow
    private int mIntDef;

    // Listener of the dialog buttons
    private TwoButtonDialogListener mListener;

    // Notified with the picked value when the valid button is clicked
    private OnValueChangeListener onValueChangeListener;

    /**
     *
     * @param values list of values for numberpicker
     * @param listener listener of dialog button
     * @param valueChangeListener listener of numberpicker which notify changes
     * @param intDef : for differencialize behavior between mulitple using
     * @return the new dialog
     */
    public static NumberPickerDialog newInstance(String[] values,
                                                 TwoButtonDialogListener listener,
                                                 OnValueChangeListener valueChangeListener ,
                                                 int intDef){

        NumberPickerDialog fragment = new NumberPickerDialog();

        Bundle bundle = new Bundle();
        bundle.putStringArray(EXTRA_VALUES, values);
        bundle.putInt(EXTRA_INT_DEF, intDef);
        // The tag is stored only when the listener is a Fragment; a fragment without a tag stores
        // null and cannot be found again later.
        if (listener instanceof Fragment) bundle.putString(EXTRA_LISTENER_TAG, ((Fragment) listener).getTag());
        fragment.setArguments(bundle);

        // These fields belong to this instance; intDef is kept in the arguments, and a listener
        // fragment is found again by its tag when the dialog is recreated.
        fragment.mListener = listener;
        fragment.onValueChangeListener = valueChangeListener;
        fragment.mIntDef = intDef;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.dialogfragment_numberpicker, container, false);
        ButterKnife.bind(this, mRoot);

        mFakeDisclusureUp.setRotation(180);

        if (getArguments() != null){
            mIntDef = getArguments().getInt(EXTRA_INT_DEF);
            String listenerTag = getArguments().getString(EXTRA_LISTENER_TAG);
            // The lookup runs only when the directly set listener is gone, as on a recreated
            // instance; the found fragment supplies each listener interface it implements.
            if (mListener == null && listenerTag != null) {
                Fragment owner = getParentFragmentManager().findFragmentByTag(listenerTag);
                if (owner instanceof TwoButtonDialogListener) mListener = (TwoButtonDialogListener) owner;
                if (owner instanceof OnValueChangeListener) onValueChangeListener = (OnValueChangeListener) owner;
            }
            String[] mValues = getArguments().getStringArray(EXTRA_VALUES);
            mNumberPicker.setDisplayedValues(mValues);
            // The picker is 1-based over the displayed values: for {"A","B","C"} the range is 1 to
            // 3 and value 2 shows "B", so a caller maps a value v to index v - 1.
            mNumberPicker.setMinValue(1);
            mNumberPicker.setMaxValue(mValues.length);
        } else {
            // Without arguments there are no values to show, so the dialog closes itself; the
            // inflated view is still returned.
            dismiss();
        }
        return mRoot;
    }

    @OnClick({R.id.id_dialogfrg_numberpicker_cancel_btn, R.id.id_dialogfrg_numberpicker_valid_btn})
    public void onClick(View view){

        switch (view.getId()){
            case R.id.id_dialogfrg_numberpicker_cancel_btn:
                if (mListener != null) {
                    mListener.onCancelButtonClick(mIntDef);
                }
                break;
            case R.id.id_dialogfrg_numberpicker_valid_btn:
                if (onValueChangeListener != null) {
                    // The current value is passed as both the old and the new value, so the
                    // listener receives only the chosen 1-based position.
                    onValueChangeListener.onValueChange(mNumberPicker, mNumberPicker.getValue(), mNumberPicker.getValue());
                }
                // The value listener runs before onValidButtonClick, so the valid callback comes
                // after the chosen value has been delivered.
                if (mListener != null) {
                    mListener.onValidButtonClick(mIntDef);
                }
                break;
        }
        this.dismiss();
    }

}
