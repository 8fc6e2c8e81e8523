/*
 * Shows one text in a fragment. The text is taken first from saved state, then from the arguments
 * under EXTRA_TEXT, and otherwise from a fallback error string resource. The text is saved again
 * on state save, so it survives recreation. The inflated view is kept in mView and reused on later
 * onCreateView calls, so inflation and binding happen once per instance.
 */
package qosi.fr.usingqosiframework.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import qosi.fr.usingqosiframework.R;

public class TextViewUniqueFragment extends Fragment {

    @BindView(R.id.id_textview)
    TextView mTextview;
    private View mView;

    private String extraText;

    public static final String EXTRA_TEXT = "extra_text";


    public TextViewUniqueFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as a Serializable, but a String value is still readable with getString on
        // restore.
        outState.putSerializable(EXTRA_TEXT, extraText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(mView == null) {
            // Inflated only while mView is null, so repeated view creation reuses the same bound
            // view.
            mView = inflater.inflate(R.layout.fragment_textview, container, false);
            ButterKnife.bind(this, mView);
        }

        if(savedInstanceState != null){
            extraText = savedInstanceState.getString(EXTRA_TEXT);
        } else if(getArguments() != null){
            // If the arguments lack the key, the current extraText is kept, which is null on first
            // creation, so the text view is then cleared.
            extraText = getArguments().getString(EXTRA_TEXT, extraText);
        } else {
            extraText = getResources().getString(R.string.webview_error_msg_view_not_loaded);
        }
        initTexts(extraText);
        return mView;
    }


    private void initTexts(String extraText) {
        mTextview.setText(extraText);
    }
}
