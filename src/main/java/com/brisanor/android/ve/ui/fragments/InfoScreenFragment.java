/*
 * Shows the info-screen slides. onCreateView builds an InfoScreenFragmentViewModel, binds it to
 * the inflated layout, and links a ViewPager to a CircleBar so that the selected page moves the
 * highlighted dot. The CircleBar is sized from the view model's item count. A configuration change
 * asks the view model to notify its items property again so that bound views re-read the slides.
 */
package com.brisanor.android.ve.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.cmn.ui.CircleBar;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.databinding.InfoScreenLayoutBinding;
import com.brisanor.android.ve.viewmodels.InfoScreenFragmentViewModel;

/**
 * Represents info/wizard screen fragment
 */
public class InfoScreenFragment extends Fragment
{
    /**
     * View pager.
     */
    private ViewPager mViewPager;
    /**
     * Circle bar.
     */
    private CircleBar mCircleBar;
    /**
     * Fragment's view model.
     */
    private InfoScreenFragmentViewModel mViewModel;
//----------------------------------------------------------------------------------------------//
//------------------------------------[ CONSTRUCTORS ]------------------------------------------//
//----------------------------------------------------------------------------------------------//

    /**
     * Constructor
     */
    public InfoScreenFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view model gets this fragment and its context, and it must exist before setInfo so
        // that the layout's binding expressions can read it.
        mViewModel = new InfoScreenFragmentViewModel(getContext(), this);
        InfoScreenLayoutBinding binder = DataBindingUtil.inflate(inflater, R.layout.info_screen_layout, container, false);
        binder.setInfo(mViewModel);

        // setting view pager
        mViewPager = binder.getRoot().findViewById(R.id.infoScreenViewPager);
        // Only onPageSelected does any work: it keeps the CircleBar's highlighted index equal to
        // the pager position.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                mCircleBar.setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        // setting circle bar configuration
        mCircleBar = binder.getRoot().findViewById(R.id.infoScreenCircleBar);
        // getItems builds a new list on each call, holding INFO_SCREEN_SLIDES slides plus one
        // closing slide, so three configured slides give four dots, with index 0 selected at
        // start.
        mCircleBar.configure(mViewModel.getItems().size(), 0);

        return binder.getRoot();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The superclass runs first, then refresh notifies BR.items so that bindings call getItems
        // again.
        mViewModel.refresh();
    }
}
