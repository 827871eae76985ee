/*
 * Supplies PageView views to a ViewPager, one per PageVO. Destroyed views are cleared and kept in
 * mBin, and instantiateItem reuses the last of them before it builds a new PageView. Each creation
 * or reuse is logged with the page id. clear empties the pool and the caller's list, then drops
 * the context, so getCount and getDataFromPosition fall back to 0 and null afterwards.
 */
package com.brisanor.android.cmn.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.ui.PageView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagesAdapter extends PagerAdapter {


    private static final String LOG = "PageViewAdapter";

    protected Context mContext;
    protected ArrayList<PageView> mBin;
    protected ArrayList<PageVO> mListVO;

    private static final Logger logger = LoggerFactory.getLogger(PagesAdapter.class);

    public PagesAdapter(Context c, ArrayList<PageVO> list) {
        mContext   = c;
        mListVO     = list;

        mBin    = new ArrayList<PageView>();
    }

    public void clear() {

        for (PageView pageView : mBin)
            pageView.clear();

        mBin.clear();
        mBin = null;
        // This clears the list object passed to the constructor, so the caller's list is emptied
        // as well.
        mListVO.clear();
        mListVO = null;
        mContext = null;
    }

    @Override
    public int getCount() {

        if(mListVO == null)
            return 0;

        else
            return mListVO.size();

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        PageView view;

        if(mBin.size() == 0) {
            view = new PageView(mContext);
            logger.info("Instantiate PageView completed with id = " + mListVO.get(position).id);
        }
        else {
            view = mBin.remove(mBin.size() - 1);
            logger.info("Reusing PageView completed with id = " + mListVO.get(position).id);
        }


        // The view is configured with its PageVO before it is attached to the container.
        view.configure(mListVO.get(position));


        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        return view;
    }

    public Object getDataFromPosition(int position) {

        if(mListVO == null)
            return null;
        else
            return mListVO.get(position);

    }


    @Override
    public int getItemPosition(Object object) {


        // With a list present, indexOf returns -1 on a miss, which equals
        // PagerAdapter.POSITION_UNCHANGED.
        if(mListVO == null)
            return 0;
        else
            return mListVO.indexOf(object);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        PageView view = (PageView)object;
        view.clear();

        container.removeView(view);

        // The pool only grows while clear has not run, and the index check keeps one view from
        // being pooled twice.
        if(mBin!= null && mBin.indexOf(view) == -1) {
            mBin.add(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }


    @Override
    public Parcelable saveState() {

        return super.saveState();

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

}
