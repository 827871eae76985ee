/*
 * A scroll view that hosts one ImageScrollContentView sized from a ScrollViewVO. Drag scrolling is
 * limited to the axes set in a direction bitmask, and single and double taps are posted to the
 * default EventBus. configure creates or resizes the content view and sets the overscroll and
 * overfling distances from the data's bounces flag. Each scroll change works out the visible
 * window in content coordinates and passes it to the content view. clear empties the content and
 * drops the data so the view can be configured again.
 */
package com.brisanor.android.cmn.models.interactivity;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.brisanor.android.cmn.events.PageDoubleTapEvent;
import com.brisanor.android.cmn.events.PageSingleTapEvent;
import com.brisanor.android.cmn.ui.interactivity.ImageScrollContentView;
import com.brisanor.android.cmn.view.ScalableScrollView;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageScrollView extends ScalableScrollView
{
    //----------------------------------
    //  Constants
    //----------------------------------

    public static final int SCROLL_DIRECTION_NONE = 0;
    /**
     * These are bit flags: HORIZONTAL | VERTICAL (3) enables both axes, and the scroll checks test
     * each bit with a mask.
     */
    public static final int SCROLL_DIRECTION_HORIZONTAL = 0x01;
    public static final int SCROLL_DIRECTION_VERTICAL = 0x02;

    private static final Logger logger = LoggerFactory.getLogger(ImageScrollView.class);

    //----------------------------------
    //  Member Variables
    //----------------------------------

    protected ImageScrollContentView mContentView;
    private int mScrollDirection = SCROLL_DIRECTION_NONE;
    protected Rect mContentRect;
    protected ScrollViewVO mDataVO;
    private boolean mNeedLayoutContentHolder = false;

    //----------------------------------
    //  Constructors
    //----------------------------------

    public ImageScrollView(Context context) {
        super(context);
        mContentRect = new Rect();
    }

    public void setScrollDirection(int direction) {
        mScrollDirection = direction;
    }

    @Override
    protected void init() {
        TAG = "ImageScrollView";
        super.init();
    }

    public void clear() {
        if (mContentView != null)
            mContentView.clear();

        reset();

        mDataVO = null;
        mNeedLayoutContentHolder = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (DEBUG)
            logger.info("On touch event");

        // All touch handling goes to the inherited gesture detector, and the superclass
        // onTouchEvent is not called.
        return mGestureDetector.onTouchEvent(ev);
    }

    public void configure(Object data) {

        // Data of any other type is ignored, and the current content and data stay in place.
        if (data instanceof ScrollViewVO) {
            mDataVO = (ScrollViewVO) data;
            createContentImageView();
            mContentView.configure(mDataVO);

            ViewConfiguration configuration = ViewConfiguration.get(getContext());
            // When bounces is false both distances are 0, so scrolling cannot move past the
            // content edges.
            mOverscrollDistance = (mDataVO.bounces) ? configuration.getScaledOverscrollDistance() : 0;
            mOverflingDistance = (mDataVO.bounces) ? configuration.getScaledOverflingDistance() : 0;
        }
    }

    //----------------------------------
    //  Overrides
    //----------------------------------

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The child is placed at the origin at its measured size; scrolling moves the viewport,
        // not the child.
        if (mContentView != null)
            mContentView.layout(0, 0, mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // For example, with direction 1 (horizontal only), 1 & 2 is 0, so vertical scrolling is
        // refused at once.
        if ((mScrollDirection & SCROLL_DIRECTION_VERTICAL) != SCROLL_DIRECTION_VERTICAL)
            return false;

        int scrollRange = getScrollRangeY();
        // A scroll range or a requested move smaller than the touch slop counts as not scrollable,
        // so a slight overflow or a small move is not claimed.
        if (scrollRange < mTouchSlop)
            return false;

        if (Math.abs(direction) < mTouchSlop)
            return false;

        // A downward request succeeds only while the offset is more than mCloseEnough from the end
        // of the range. An upward request succeeds only while the offset is more than mCloseEnough
        // from 0.
        if (Math.abs(getScrollRangeY() - getScrollY()) > mCloseEnough && direction > 0)
            return true;

        if (Math.abs(getScrollY()) > mCloseEnough && direction < 0)
            return true;

        return false;
    }

    @Override
    public boolean canScrollHorizontally (int direction) {
        if ((mScrollDirection & SCROLL_DIRECTION_HORIZONTAL) != SCROLL_DIRECTION_HORIZONTAL)
            return false;

        int scrollRange = getScrollRangeX();
        if (scrollRange < mTouchSlop)
            return false;

        if (Math.abs(direction) < mTouchSlop)
            return false;

        // After the axis and slop checks, edge detection is left to the superclass.
        return super.canScrollHorizontally(direction);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        int width = getWidth();
        int height = getHeight();

        // This is the view's own bounds shifted by the scroll offset; for example, a 300x200 view
        // scrolled to (50, 80) gives the rect (50, 80, 350, 280) in content coordinates.
        mContentRect.set(0, 0, width, height);
        mContentRect.offset(l, t);

        if (mContentView != null)
            mContentView.computeVisibleContent(mContentRect);
    }

    @Override
    protected boolean performDown(MotionEvent e) {
        // With no axis enabled this returns false, so the gesture does not claim the touch.
        return (mScrollDirection != SCROLL_DIRECTION_NONE);
    }

    @Override
    protected boolean performScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int deltaX = Math.round(distanceX);
        int deltaY = Math.round(distanceY);

        // A scroll is refused only when it is idle and no axis is enabled. A drag already in
        // progress goes on, but with both deltas masked to 0 if no axis is set.
        if ((mScrollState == SCROLL_STATE_IDLE) && mScrollDirection == SCROLL_DIRECTION_NONE)
            return false;

        int left = getScrollX();
        int top = getScrollY();

        setScrollState(SCROLL_STATE_DRAGGING);


        // Deltas on disabled axes are zeroed; for example, with HORIZONTAL only, a move of (12, 7)
        // becomes (12, 0).
        deltaX = ((mScrollDirection & SCROLL_DIRECTION_HORIZONTAL) == SCROLL_DIRECTION_HORIZONTAL) ? deltaX : 0;
        deltaY = ((mScrollDirection & SCROLL_DIRECTION_VERTICAL) == SCROLL_DIRECTION_VERTICAL) ? deltaY : 0;

        // Both axes use mOverscrollDistance as their limit, and the final true marks this as a
        // touch-driven scroll.
        overScrollBy(deltaX, deltaY, left, top, getScrollRangeX(), getScrollRangeY(),
                mOverscrollDistance, mOverscrollDistance, true);

        return true;
    }

    @Override
    protected boolean performSingleTap(MotionEvent e) {
        EventBus.getDefault().post(new PageSingleTapEvent(e, this));
        return true;
    }

    @Override
    protected boolean performDoubleTap(MotionEvent e) {
        EventBus.getDefault().post(new PageDoubleTapEvent(e, this));
        return true;
    }

    protected void createContentImageView() {
        // The content size from the data becomes the child's layout size. On a later configure the
        // existing child is resized instead of replaced, so this method adds only one child.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mDataVO.contentSizeVO.width,
                mDataVO.contentSizeVO.height);

        if (mContentView == null) {
            mContentView = new ImageScrollContentView(getContext());
            addView(mContentView, layoutParams);
        }
        else
            mContentView.setLayoutParams(layoutParams);

        // requestLayout leads to onLayout, which places the child at its new measured size.
        mNeedLayoutContentHolder = true;
        requestLayout();
    }
}
