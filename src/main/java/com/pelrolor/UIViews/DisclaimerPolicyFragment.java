/*
 * Shows the disclaimer policy layout with a navigation drawer button that toggles the menu through
 * the job controller. The fragment also registers itself as the back handler of MainActivity, so a
 * back press returns to the home fragment.
 */
package com.pelrolor.UIViews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrolor.euroconsumers.R;

public class DisclaimerPolicyFragment extends Fragment implements View.OnClickListener, BackHandler {

    public DisclaimerPolicyFragment() {

    }

    public static DisclaimerPolicyFragment newInstance() {
        DisclaimerPolicyFragment fragment = new DisclaimerPolicyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater f, ViewGroup c, Bundle s) {
        View v = f.inflate(R.layout.disclaimer_policy_fragment, c, false);
        v.findViewById(R.id.navigationDrawerButton).setOnClickListener(this); //Navigation Button
        ((MainActivity) m()).setBackHandler(this);
        return v;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.navigationDrawerButton:
                if (m() instanceof MainActivity) {
                    ((MainActivity) m()).getJobController().toggleMenu();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void handleBack() {
        // Back presses skip any earlier screen and go straight to the home fragment when the host
        // is a MainActivity.
        if (m() instanceof MainActivity) {
            ((MainActivity) m()).showHomeFragment();
        }
    }

}
