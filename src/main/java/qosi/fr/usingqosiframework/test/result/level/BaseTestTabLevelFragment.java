package qosi.fr.usingqosiframework.test.result.level;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** The level tab's frame: its view comes from the view handler; TestTabLevelFragment fills it. */
public class BaseTestTabLevelFragment extends Fragment {

    protected ILevelTabViewHandler mViewHandler = new LevelTabViewHandlerImpl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mViewHandler.createView(getContext(), container);
    }
}
