package qosi.fr.usingqosiframework.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.dialog.baseDialog.BaseDialogFragment;
import qosi.fr.usingqosiframework.dialog.iinterface.TwoButtonDialogListener;

/**
 * Shows a title, a message and one or two buttons; without OK text only the cancel or neutral
 * button is visible.
 */
public class TitleMessageTwoBtnDialog extends BaseDialogFragment implements View.OnClickListener{

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_OK = "extra_btn_ok";
    private static final String EXTRA_CANCEL = "extra_btn_cancel";
    private static final String EXTRA_INT_DEF = "extra_int_def";

    @BindView(R.id.id_dialogfrg_two_btn_title)
    TextView mTitleTv;

    @BindView(R.id.id_dialogfrg_two_btn_message)
    TextView mMessageTv;

    @BindView(R.id.id_dialogfrg_two_btn_valid_btn)
    Button mValidBtn;

    @BindView(R.id.id_dialogfrg_two_btn_cancel_btn)
    Button mCancelOrNeutralBtn;

    // int for unique dialog for multiple flow
    private int mIntDef;

    // Listener of the dialog buttons
    private TwoButtonDialogListener mListener;

    /**
     * An empty title or okText is left out of the arguments; message and cancelText are stored as
     * given, even when null.
     */
    public static TitleMessageTwoBtnDialog newInstance(String title, String message,
                                                       String okText, String cancelText,
                                                       TwoButtonDialogListener listener,
                                                       int intDef){

        TitleMessageTwoBtnDialog fragment = new TitleMessageTwoBtnDialog();
        Bundle bundle = new Bundle();

        // Title can be empty
        if (!TextUtils.isEmpty(title)){
            bundle.putString(EXTRA_TITLE, title);
        }

        // Message is always stored
        bundle.putString(EXTRA_MESSAGE, message);

        // OK Btn can be empty
        if (!TextUtils.isEmpty(okText)){
            bundle.putString(EXTRA_OK, okText);
        }

        // Cancel Btn is always stored
        bundle.putString(EXTRA_CANCEL, cancelText);
        bundle.putInt(EXTRA_INT_DEF, intDef);

        fragment.setArguments(bundle);

        // These fields belong to this dialog only; intDef is also kept in the arguments.
        fragment.mListener = listener;
        fragment.mIntDef = intDef;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.dialogfragment_title_msg_two_btn, container, false);

        ButterKnife.bind(this, mRoot);

        if (getArguments() != null){
            String title = getArguments().getString(EXTRA_TITLE);
            String message = getArguments().getString(EXTRA_MESSAGE);
            String okBtnText = getArguments().getString(EXTRA_OK);
            String cancelBtnText = getArguments().getString(EXTRA_CANCEL);
            mIntDef = getArguments().getInt(EXTRA_INT_DEF, mIntDef);

            // Title can be null
            if (!TextUtils.isEmpty(title)){
                mTitleTv.setText(title);
            }

            // Message is set only when not empty
            if (!TextUtils.isEmpty(message)){
                mMessageTv.setText(message);
            }

            // case valid btn text is set
            if (!TextUtils.isEmpty(okBtnText)){
                // Show the valid btn and set text
                mValidBtn.setVisibility(View.VISIBLE);
                mValidBtn.setText(okBtnText);
                // Both buttons use this fragment as their listener, and onClick tells them apart
                // by view id.
                mValidBtn.setOnClickListener(this);
                // For cancel or neutral btn in two btn layout
                mCancelOrNeutralBtn.setText(cancelBtnText);
                mCancelOrNeutralBtn.setOnClickListener(this);
            } else {
                // No valid button:
                // change btn valid visibility to gone and set the cancel text
                mValidBtn.setVisibility(View.GONE);
                mCancelOrNeutralBtn.setText(cancelBtnText);
                mCancelOrNeutralBtn.setOnClickListener(this);
            }
        } else {
            // Without arguments the dialog closes at once, and the views keep their layout text.
            dismiss();
        }

        return mRoot;
    }

    @Override
    public void onClick(View view) {

        // The cancel button reports onCancelButtonClick even when it is the only button and acts
        // as a neutral one.
        if (mListener != null) switch (view.getId()){
            case R.id.id_dialogfrg_two_btn_cancel_btn:
                mListener.onCancelButtonClick(mIntDef);
                break;
            case R.id.id_dialogfrg_two_btn_valid_btn:
                mListener.onValidButtonClick(mIntDef);
                break;
        }
        // Either button closes the dialog after the listener has been called.
        this.dismiss();
    }
}
