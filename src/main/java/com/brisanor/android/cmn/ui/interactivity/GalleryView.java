/*
 * Shows a gallery's images in a ViewPager and, while the gallery is visible, keeps only the
 * current image and its neighbors loaded. The adapter made in configure records each page it
 * creates in mPages and removes it when destroyed, so updatePages can tell every live page whether
 * it lies within one position of the current item. A page change, setVisible and clear each run
 * that pass. The ZoomManager callbacks switch between the inline and full-screen looks:
 * mFullScreen turns true only when zoom-in ends and false as soon as zoom-out starts, and the
 * description is shown only while it is true.
 */
package com.brisanor.android.cmn.ui.interactivity;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.cmn.adapters.GalleryAdapter;
import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.ui.GalleryPage;
import com.brisanor.android.cmn.ui.ZoomManager;

/**
 * A gallery element: its images in a ViewPager of GalleryPages. Inline it fills its frame on the
 * page; zoomed by the ZoomManager it becomes the full-screen gallery, fitted on black with the
 * current image's description below.
 */
public class GalleryView extends FrameLayout implements ZoomManager.IZoom {

    protected GalleryVO mData;
    protected ViewPager mViewPager;
    protected GalleryAdapter mAdapter;
    protected TextView mDescriptionTextView;
    protected ZoomManager.Zoomer mZoomer;

    /**
     * The gallery pages the pager holds now, by position.
     */
    protected final SparseArray<GalleryPage> mPages = new SparseArray<GalleryPage>();

    /**
     * isNearCurrent reads this, and while it is false every page is told it is outside the visible
     * rect.
     */
    protected boolean mVisible = false;
    protected boolean mFullScreen = false;
    /**
     * This is kept so that the end of a zoom-out can hide the gallery again.
     */
    protected boolean mOffStage = false;

    public GalleryView(Context context) {
        super(context);

        mViewPager = new ViewPager(context);
        // After a swipe, the new neighbors load, pages two or more positions away are freed, and
        // the description follows the new image.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePages();
                updateDescription();
            }
        });
        addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDescriptionTextView = new TextView(context);
        mDescriptionTextView.setTextColor(Color.WHITE);
        // The text is white on a partly transparent black strip.
        mDescriptionTextView.setBackgroundColor(0x99000000);
        // This is 12 dp in pixels; for example, a density of 2.0 gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mDescriptionTextView.setPadding(padding, padding, padding, padding);
        mDescriptionTextView.setVisibility(View.GONE);
        // Added after the pager, so it is drawn above the pager's bottom edge.
        addView(mDescriptionTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void configure(GalleryVO data) {
        mData = data;
        mAdapter = new GalleryAdapter(getContext(), data.frameVO, data.images) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GalleryPage page = (GalleryPage) super.instantiateItem(container, position);
                // The page is recorded so that later calls to updatePages reach it.
                mPages.put(position, page);
                // A new page gets its state here at once, because no updatePages pass has seen it
                // yet.
                page.setIsVisibleRect(isNearCurrent(position));
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page leaves the map before it is destroyed, so updatePages never touches a
                // destroyed page.
                mPages.remove(position);
                super.destroyItem(container, position, object);
            }
        };
        // FIT_CENTER shows each whole image, with black bars around it in full screen.
        mAdapter.setItemScaleType(ImageView.ScaleType.FIT_CENTER);
        mViewPager.setAdapter(mAdapter);
    }

    public GalleryVO getData() {
        return mData;
    }

    /**
     * An element that is not on stage is hidden until it is zoomed to full screen, and hidden
     * again after.
     */
    public void setOffStage(boolean offStage) {
        mOffStage = offStage;
        setVisibility(offStage ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Loads the images around the current one while the gallery is in the visible rect, and
     * frees them all when it leaves.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
        updatePages();
    }

    /**
     * Tells each gallery page whether it is the current one or next to it.
     */
    protected void updatePages() {
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).setIsVisibleRect(isNearCurrent(mPages.keyAt(i)));
        }
    }

    protected boolean isNearCurrent(int position) {
        // For example, with current item 3, positions 2, 3 and 4 give true and 5 gives false.
        // Every position gives false while mVisible is false.
        return mVisible && Math.abs(position - mViewPager.getCurrentItem()) <= 1;
    }

    public void toggleDescription() {
        // Showing goes through updateDescription, so the text stays hidden outside full screen or
        // when the description is empty.
        if (mDescriptionTextView.getVisibility() == View.VISIBLE) {
            mDescriptionTextView.setVisibility(View.GONE);
        } else {
            updateDescription();
        }
    }

    protected void updateDescription() {
        // The description is null without an adapter or outside full screen, and null hides the
        // view.
        String description = (mAdapter != null && mFullScreen)
                ? mAdapter.getDescriptionFromPosition(mViewPager.getCurrentItem()) : null;
        mDescriptionTextView.setText(description);
        mDescriptionTextView.setVisibility((description != null && description.length() > 0) ? View.VISIBLE : View.GONE);
    }

    public void clear() {
        // mVisible is cleared before the pass so every remaining page frees its content before the
        // adapter is detached.
        mVisible = false;
        updatePages();
        if (mAdapter != null) {
            // The pager lets go of the adapter before the adapter clears its own state.
            mViewPager.setAdapter(null);
            mAdapter.clear();
            mAdapter = null;
        }
        mData = null;
    }

    //----------------------------------
    //  ZoomManager.IZoom
    //----------------------------------

    @Override
    public void onZoomStart(int zoomType) {
        // At the start of a zoom-in, an off-stage gallery is made visible and given a black
        // backdrop for the animation.
        if (zoomType == ZoomManager.ZOOM_IN) {
            setVisibility(View.VISIBLE);
            setBackgroundColor(Color.BLACK);
        } else {
            // The description is hidden as soon as zoom-out starts rather than when it ends.
            mFullScreen = false;
            mDescriptionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onZoomProgress(int zoomType, float value) {
    }

    @Override
    public void onZoomEnd(int zoomType) {
        if (zoomType == ZoomManager.ZOOM_IN) {
            // The description appears only once the zoom-in has finished.
            mFullScreen = true;
            updateDescription();
        } else {
            setBackgroundColor(Color.TRANSPARENT);
            // A gallery that is off stage is hidden again once the zoom-out ends.
            if (mOffStage) {
                setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setZoomer(ZoomManager.Zoomer zoomer) {
        mZoomer = zoomer;
    }

    @Override
    public ZoomManager.Zoomer getZoomer() {
        return mZoomer;
    }

    @Override
    public View getToucDelegate() {
        return null;
    }

    /**
     * Gallery pages hold no media to pause.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
