/*
 * Shows one slide. setData stores the InfoScreenItem, and onCreateView binds that item through an
 * InfoScreenItemViewModel. Both paths call refresh, which copies the item's image resource into
 * the ImageView only once the view exists. This lets setData run before or after inflation.
 */
package com.brisanor.android.ve.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.ve.R;
import com.brisanor.android.ve.databinding.InfoScreenItemLayoutBinding;
import com.brisanor.android.ve.models.InfoScreenItem;
import com.brisanor.android.ve.viewmodels.InfoScreenItemViewModel;

/**
 * Represents one item (slide) in the info screen.
 */
public class InfoScreenItemFragment extends Fragment
{
    /**
     * Image view data.
     */
    private InfoScreenItem mData;
    /**
     * Image view.
     */
    private ImageView mImageView;
    /**
     * Action button.
     */
    private BaseActionButton mActionButton;
//----------------------------------------------------------------------------------------------//
//------------------------------------[ CONSTRUCTORS ]------------------------------------------//
//----------------------------------------------------------------------------------------------//

    /**
     * Constructor
     */
    public InfoScreenItemFragment()
    {
        // Required empty public constructor
    }

    /**
     * Method that sets actual content.
     */
    public void setData(BaseObservable data)
    {
        // The cast throws ClassCastException for any observable that is not an InfoScreenItem.
        mData = (InfoScreenItem) data;
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        InfoScreenItemLayoutBinding binder = DataBindingUtil.inflate(inflater, R.layout.info_screen_item_layout, container, false);
        // The item is passed as it stands at inflation time, so setData must have run before this
        // point or a null item gets bound.
        binder.setItemViewModel(new InfoScreenItemViewModel(getContext(), mData, binder));

        mImageView = binder.getRoot().findViewById(R.id.imageView);
        // Covers the case where setData ran before inflation, when its own refresh returned early.
        refresh();

        return binder.getRoot();
    }

    /**
     * Updates UI.
     */
    protected void refresh()
    {
        // Before onCreateView assigns mImageView, there is nowhere to put the image; the later
        // refresh from onCreateView applies it.
        if(mImageView == null)
        {
            // View is not inflated yet - return
            return;
        }

        // Needs mData to be set; a null item here throws NullPointerException.
        mImageView.setImageResource(mData.imageResID);
    }
}
