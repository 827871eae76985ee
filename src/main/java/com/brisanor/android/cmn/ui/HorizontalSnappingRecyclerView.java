/*
 * A horizontal list that keeps one item centred. After a user drag comes to rest, the item nearest
 * the middle is smoothly scrolled to the centre. A tap on an off-centre item scrolls that item in.
 * In both cases the item is marked selected and the listener receives its adapter position. The
 * first and last items get half-width start and end margins so they can reach the centre, and
 * optional scaling shrinks items with distance from the centre. scrollToPosition jumps near the
 * target and defers the smooth centring to the next onLayout. A LinearLayoutManager must be set
 * before children are added.
 */
package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal scrolling RecyclerView with center view snap support.
 */
public class HorizontalSnappingRecyclerView extends RecyclerView {

    /**
     * Two touch events less than this many milliseconds apart, while dragging during a settle,
     * mark the gesture as a user scroll.
     */
    private static final int MINIMUM_SCROLL_EVENT_OFFSET_MS = 20;
    private OnItemSelectedListener mSelectedListener;
    /**
     * True while a user drag drives the list. It blocks scrollToPosition and tap selection, and
     * makes the idle handler snap and report.
     */
    private boolean mUserScrolling = false;
    /**
     * True from SETTLING until IDLE; a drag that begins while it is set is not treated as a new
     * user drag.
     */
    private boolean mScrolling = false;
    private long lastScrollTime = 0;
    /**
     * Adapter position of the centred item, or -1 when none is known.
     */
    private int mCurrentPosition = -1;
    private boolean mScaleUnfocusedViews = false;
    /**
     * Target recorded by scrollToPosition for the next onLayout; -1 means none.
     */
    private int mPendingSmoothScrollToPosition = -1;
    private int mScrollState;

    public HorizontalSnappingRecyclerView(Context context) {
        super(context);
        init();
    }

    public HorizontalSnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalSnappingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void updateCurrentPosition(View view) {
        if (view == null) {
            return;
        }
        if (getLayoutManager() == null) {
            return;
        }
        mCurrentPosition =
                getLayoutManager().getPosition(view);
    }

    public void setScaleUnfocusedViews(boolean scaleViews) {
        mScaleUnfocusedViews = scaleViews;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        updateViews();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Any touch whose nearest child is not the centre item is taken by the list itself, so
        // off-centre children never receive touches.
        if (getChildClosestToPosition((int) e.getX()) != getCenterView()) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void scrollToPosition(final int position) {
        // Programmatic scrolling is ignored during a user drag.
        if (mUserScrolling) {
            return;
        }

        if (getLayoutManager() == null) {
            return;
        }

        if (position == mCurrentPosition) {
            return;
        }

        // If the target has no view yet, this jumps so that its start sits half the width in (540
        // px for a 1080 px list). That makes it a laid-out child for the deferred smooth scroll.
        if (getLayoutManager().findViewByPosition(position) == null) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, getMeasuredWidth() / 2);
        }
        // The smooth scroll needs the target's view, so it waits for layout.
        mPendingSmoothScrollToPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(int position) {

        if (getLayoutManager() == null) {
            return;
        }

        if (position == mCurrentPosition) {
            return;
        }

        // Only positions that currently have a view move the list; an off-screen position yields
        // null, and scrollToView does nothing.
        View currentChild = getLayoutManager().findViewByPosition(position);
        scrollToView(currentChild);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPendingSmoothScrollToPosition > -1) {
            // Cleared before the call so a nested layout does not repeat the scroll.
            final int targetPosition = mPendingSmoothScrollToPosition;
            mPendingSmoothScrollToPosition = -1;
            smoothScrollToPosition(targetPosition);
        }
    }

    protected void init() {

        this.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateViews();
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A drag starting from rest counts as a user drag; during a settle only
                // dispatchTouchEvent's timing check can mark one.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!mScrolling) { // check to see if this is a scroll and not a touch event
                        mUserScrolling = true;
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // At rest, only a user drag snaps and reports the nearest item; programmatic
                    // scrolls just record its position.
                    View closestItem = getCenterView();
                    if (mUserScrolling) {
                        scrollToView(closestItem);
                        dispatchItemSelected(closestItem);
                    }
                    updateCurrentPosition(closestItem);
                    mUserScrolling = false;
                    mScrolling = false;
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mScrolling = true;
                }
                // Kept for dispatchTouchEvent's timing check.
                mScrollState = newState;
            }
        });
    }

    @Override
    public void addView(View child, int index) {
        // A child added for any other adapter position has its selected state cleared, since views
        // may be reused.
        super.addView(child, index);

        // index is the child slot; the item's adapter position is what mCurrentPosition holds.
        if (getLayoutManager().getPosition(child) != mCurrentPosition) {
            child.setSelected(false);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The position is forgotten first, since scrolling to the current position does nothing;
        // the scroll then centres the selected item in the new width.
        final int position = mCurrentPosition;
        mCurrentPosition = -1;
        scrollToPosition(position);
    }

    private void updateViews() {

        for (int index = 0; index < this.getChildCount(); index++) {

            final View child = this.getChildAt(index);

            setMarginsForChild(child);

            if (mScaleUnfocusedViews) {
                // Example: a child halfway to the edge gives percent 0.5 and scale 1 - 0.5 * 0.6 =
                // 0.7.
                float percentFromCenter = getPercentageFromCenter(child);
                // Items scale from 40% to %100
                final float UnFocusFactor = 0.6f;
                float scaleValue = 1 - percentFromCenter * UnFocusFactor;
                if (child != null) {
                    child.setScaleX(scaleValue);
                    child.setScaleY(scaleValue);
                }
            }
        }
    }

    /**
     * The divisor is half the list width plus the child width. Example: a 1080 px list with a 300
     * px child at x 540 has child centre 690, distance 150 and result 150 / 840 ≈ 0.18. A null
     * child counts as fully away from the centre.
     */
    private float getPercentageFromCenter(View child) {

        if (child == null) {
            return 1;
        }

        float centerX = this.getMeasuredWidth() / 2; //this is center of SnappingRecyclerView
        float childCenterX = child.getX() + child.getWidth() / 2; //depending on view position, scaled child item
        return (Math.max(centerX, childCenterX) - Math.min(centerX, childCenterX)) / //how far is scallable item from center in relation to whole RecycleView size
                (this.getMeasuredWidth() / 2 + child.getWidth());
    }

    /**
     * Selects the given child and deselects every other child, so at most one shown item is
     * selected.
     */
    private void setSelectedChild(View child) {

        if (child == null) {
            return;
        }

        child.setSelected(true);
        for (int index = 0; index < this.getChildCount(); index++) {
            final View itemView = this.getChildAt(index);
            if (!itemView.equals(child)) {
                itemView.setSelected(false);
            }
        }
    }

    private void setMarginsForChild(View child) {

        if (child == null) {
            return;
        }

        // Only the first and last adapter items get half-width margins, letting them scroll to the
        // centre; for a 1080 px list that is 540 px. Other items get zero.
        final int LastPosition = getLayoutManager().getItemCount() - 1;
        final int CurrentPosition = getLayoutManager().getPosition(child);
        int startMargin = (CurrentPosition == 0) ? getMeasuredWidth() / 2 : 0;
        int endMargin = (CurrentPosition == LastPosition) ? getMeasuredWidth() / 2 : 0;

        // On API 17 and up the relative margins are also set; setMargins then sets left and right
        // on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).setMarginStart(startMargin);
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).setMarginEnd(endMargin);

        }
        ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).setMargins(startMargin, 0, endMargin, 0);
        // The new margins take effect only after a layout pass.
        child.requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The time is updated on every event, so the gap measured is between consecutive touch
        // events.
        long time = System.currentTimeMillis();
        if (mScrolling && mScrollState == RecyclerView.SCROLL_STATE_DRAGGING &&
                (time - lastScrollTime) < MINIMUM_SCROLL_EVENT_OFFSET_MS) {
            mUserScrolling = true;
        }
        lastScrollTime = time;

        View pressedView = getChildClosestToPosition((int) event.getX());

        // An up event on a non-centre child outside a user scroll is consumed here. The child is
        // centred and reported, and RecyclerView never sees the up.
        if (!mUserScrolling && event.getAction() == MotionEvent.ACTION_UP &&
                pressedView != getCenterView()) {
            scrollToView(pressedView);
            dispatchItemSelected(pressedView);
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Without a listener the current position is not updated here either.
     */
    private void dispatchItemSelected(View newSelectedItem) {

        if (newSelectedItem == null) {
            return;
        }

        if (mSelectedListener == null) {
            return;
        }

        updateCurrentPosition(newSelectedItem);

        mSelectedListener.onItemSelected(getAdapter(), newSelectedItem, mCurrentPosition);
    }

    /**
     * Returns the child whose centre is nearest the given x, or null with no children. With a tie
     * the earlier child wins, because the comparison is strict.
     */
    private View getChildClosestToPosition(int center) {

        if (getChildCount() <= 0) {
            return null;
        }

        View closestItem = null;
        int offset = Integer.MAX_VALUE;
        for (int index = 0; index < this.getChildCount(); index++) {
            View child = this.getChildAt(index);
            final int ChildCenterX = (int) child.getX() + child.getWidth() / 2;
            int newOffset = ChildCenterX - center;
            if (Math.abs(newOffset) < Math.abs(offset)) {
                offset = newOffset;
                closestItem = child;
            }
        }
        return closestItem;
    }

    private View getCenterView() {
        return getChildClosestToPosition(getMeasuredWidth() / 2);
    }

    private void scrollToView(View view) {

        if (view == null)
            return;

        // Halts any fling first so the new smooth scroll does not compete with it.
        stopScroll();  // Stop current scroll motion not visually but deep down as well

        setSelectedChild(view);
        final int Distance = getScrollDistance(view);
        if (Distance != 0) {
            smoothScrollBy(Distance, 0);  // If we are already in the "centered" view, do nothing
        }
    }

    /**
     * Positive means the view is right of centre. Example: on a 1080 px list, a view from 700 to
     * 1000 has centre 850, giving 850 - 540 = 310 px to scroll. Uses left and right, which ignore
     * translation and scale.
     */
    private int getScrollDistance(View view) {
        Rect recyclerRect = new Rect(0, 0, getMeasuredWidth(), 0);
        Rect viewRect = new Rect(view.getLeft(), 0, view.getRight(), 0);
        return viewRect.centerX() - recyclerRect.centerX();
    }

    /*---- Inner classes --------------------------------------------------------------------------
    * --------------------------------------------------------------------------------------------*/

    public interface OnItemSelectedListener {
        /**
         * position is the item's adapter position.
         */
        void onItemSelected(Adapter adapter, View newSelectedItem, int position);
    }
}
