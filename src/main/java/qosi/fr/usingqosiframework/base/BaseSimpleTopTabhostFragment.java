/*
 * Base for fragments that show tabs across the top. It inflates a shared layout, binds views with
 * ButterKnife, sets up the tab host on the child fragment manager with android.R.id.tabcontent as
 * container, then calls initDatas so a subclass can add its tabs.
 */
package qosi.fr.usingqosiframework.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import butterknife.BindView;
import butterknife.ButterKnife;

import qosi.fr.usingqosiframework.R;

public abstract class BaseSimpleTopTabhostFragment extends Fragment {

    @BindView(R.id.id_tabhost)
    protected FragmentTabHost fragmentTabHost;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_simple_top_tabhost, container, false);
        // Must precede setup, since fragmentTabHost stays null until the binding assigns it.
        ButterKnife.bind(this, view);
        // The child fragment manager keeps the tab fragments nested inside this fragment's
        // lifecycle.
        fragmentTabHost.setup(getContext(),getChildFragmentManager(), android.R.id.tabcontent);
        initDatas();
        return view;
    }
    /**
     * Called once per onCreateView, after the tab host is ready; subclasses add their tabs here.
     */
    protected abstract void initDatas();
}
