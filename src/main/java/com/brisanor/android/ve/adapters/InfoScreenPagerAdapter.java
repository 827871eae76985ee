package com.brisanor.android.ve.adapters;

import androidx.databinding.BaseObservable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brisanor.android.ve.ui.fragments.InfoScreenItemFragment;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class InfoScreenPagerAdapter
  extends FragmentStatePagerAdapter {

  private List<? extends BaseObservable> mData;

  /**
   * Stores the given list without copying it, then has the pager rebuild its pages.
   */
  public void refreshData(List<? extends BaseObservable> data) {
    this.mData = data;
    notifyDataSetChanged();
  }

    @SuppressWarnings("WeakerAccess")
    public InfoScreenPagerAdapter(
      FragmentManager fm,
      List<? extends BaseObservable> data) {

    super(fm);
    mData = data;
  }

  @Override
  public Fragment getItem(int position) {
    // Each call builds a new fragment, because the state adapter may destroy and recreate pages.
    InfoScreenItemFragment fragment = new InfoScreenItemFragment();
    fragment.setData(mData.get(position));
    return fragment;
  }

  @Override
  public int getCount() {
    // mData must be non-null, or this throws.
    return mData.size();
  }

  @Override
  public int getItemPosition(Object object) {
    // Pages are rebuilt on notifyDataSetChanged, so refreshData shows the new items.
    return POSITION_NONE;
  }
}
