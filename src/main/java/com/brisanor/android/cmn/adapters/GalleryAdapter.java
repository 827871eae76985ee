/*
 * Feeds a ViewPager with GalleryPage views, one per ImageVO in the list, all configured with the
 * same FrameVO. Pages that leave the pager are cleared and pushed onto the mBin pool, and
 * instantiateItem pops the most recent one before it creates a new page. clear releases the pooled
 * pages, the list and the context. After it, getCount reports zero and the pool is gone, so no
 * page may be instantiated again.
 */
package com.brisanor.android.cmn.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.ui.GalleryPage;

import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter {



    protected Context mContext;
    protected ArrayList<Object> mBin;
    protected ArrayList<ImageVO> mList;
    protected FrameVO mFrameVO;
    protected ImageView.ScaleType mItemScaleType;

    public ImageView.ScaleType getItemScaleType() {
        return mItemScaleType;
    }

    public void setItemScaleType(ImageView.ScaleType mItemScaleType) {
        this.mItemScaleType = mItemScaleType;
    }

    public GalleryAdapter(Context c, FrameVO frameVO, ArrayList<ImageVO> list) {

        this.mContext = c;
        this.mList = list;
        this.mFrameVO = frameVO;


        mBin = new ArrayList<Object>();

    }

    public void clear() {

        // mBin is typed as a list of Object, so it is cast through the raw ArrayList to iterate it
        // as GalleryPage.
        for (GalleryPage page : (ArrayList<GalleryPage>) (ArrayList) mBin) {
            if(page != null)
                page.clear();
        }

        mBin.clear();
        mBin = null;
        mList = null;
        mContext = null;

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        GalleryPage view;

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The pool is used last-in first-out: the page destroyed most recently is the one reused.
        if(mBin.size() == 0)
            view = instantiatePage();

        else
            view = (GalleryPage) mBin.remove(mBin.size() - 1);


        // The page is attached to the container before it is configured.
        container.addView(view, params);

        configureView(view, mList.get(position), mFrameVO);

        return view;
    }

    /**
     * Subclasses can override this hook, and instantiatePage, to change how a page is set up or
     * built. The scale type from setItemScaleType is applied on every configure, so a change
     * reaches a page only when it is next instantiated.
     */
    protected void configureView(GalleryPage view, ImageVO imageVO, FrameVO frameVO) {
        view.configure(imageVO, mFrameVO);
        view.updateImageScaleType(mItemScaleType);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        GalleryPage view = (GalleryPage)object;
        view.clear();

        container.removeView(view);

        // The index check stops a page from entering the pool twice if it is destroyed again.
        // After clear there is no pool to return it to.
        if(mBin != null && mBin.indexOf(view) == -1)
            mBin.add(view);
    }

    @Override
    public int getCount() {

        if(mList!= null)
            return mList.size();

        else
            return 0;
    }

    @Override
    public int getItemPosition(Object object) {

        // A miss returns -1, which equals PagerAdapter.POSITION_UNCHANGED, so that page keeps its
        // place on notifyDataSetChanged. After clear every page is dropped.
        if(mList == null)
            return POSITION_NONE;

        return mList.indexOf(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page view itself is the key object returned by instantiateItem, so an identity
        // comparison is enough.
        return view == obj;
    }

    protected GalleryPage instantiatePage(){
        return new GalleryPage(mContext);
    }

    public String getDescriptionFromPosition(int position) {

        // Returns null once clear has run; otherwise an out-of-range position throws from the
        // list.
        if(mList == null)
            return null;

        else
            return mList.get(position).description;
    }
}
