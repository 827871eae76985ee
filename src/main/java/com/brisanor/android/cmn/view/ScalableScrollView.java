package com.brisanor.android.cmn.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import com.brisanor.android.cmn.utils.Zoomer;

public class ScalableScrollView extends FrameLayout {

    protected static boolean DEBUG = false;

    protected static final int INVALID_POINTER = -1;

    protected static final int CLOSE_ENOUGH = 2;
    protected static final int DEFAULT_CONTENT_GRAVITY = Gravity.CENTER;

    protected static final int DEFAULT_GUTTER_SIZE = 16; // dips
    public static final int SCROLL_STATE_IDLE = 0;

    public static final int SCROLL_STATE_DRAGGING = 1;

    public static final int SCROLL_STATE_SETTLING = 2;

    // predefined scales for current densities.
    private static final float SCALE_DEFAULT = 1.5f;
    private static final float SCALE_XHDPI = 2.0f;
    private static final float SCALE_XXHDPI = 2.5f;
    private static final float SCALE_XXXHDPI = 3.0f;



    protected String TAG = ScalableScrollView.class.getSimpleName();

    // ******************************************************************************
    // Scaling related properties
    // Actual scale for touch handling
    protected float mActualScale = 1.0f;


    protected float mFitScale = 1.0f;

    // Maximum scale which can be reached by pinching or double tapping
    protected float mMaxScale = SCALE_DEFAULT;

    // Minimum difference in scale to perform the actual scaling
    //(or any other transformation)
    protected float mScaleSlop = .001f;

    //ScaleGestureDetector for scaling related gestures.
    protected ScaleGestureDetector mScaleGestureDetector;

    //Scaling happen flag
    protected boolean mScaling;
    protected float mPivotX;
    protected float mPivotY;

    // ******************************************************************************
    // Dragging and scrolling related
    protected MotionEvent mInitialMotionEvent;
    protected float mLastMotionX;
    protected float mLastMotionY;
    protected int mActivePointerId = INVALID_POINTER;
    // Current gesture state.
    protected int mScrollState = SCROLL_STATE_IDLE;
    protected OverScroller mScroller;
    protected Zoomer mZoomer;
    protected int mOverflingDistance;
    protected int mOverscrollDistance;
    protected int mTouchSlop;

    // Value which defines offset from the edge where to catch drag gesture.
    protected int mGutterSize;
    protected int mDefaultGutterSize;

    // Value which defines will the scroller try to stop at right position, Used
    // in fling and to determine the scrolling.
    protected int mCloseEnough;

    // The single content child which is scaled and scrolled.
    protected View content;


    // Apply the fit scale on the next layout, set by setFitScale
    // before requestLayout.
    protected boolean mApplyFitScale = false;

    // The gesture detector, and listener
    protected GestureDetector mGestureDetector;
    protected GestureDetector.SimpleOnGestureListener mGestureDetectorListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent event) {
                    if (DEBUG) {
                        Log.i(TAG, "ON DOWN: [" + event.getX() + " ," + event.getY() + "]");
                    }
                    return performDown(event);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (DEBUG) {
                        Log.d(TAG, "ON SINGLE TAP");
                    }
                    return performSingleTap(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return performDoubleTap(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                        float distanceX, float distanceY) {
                    return performScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {

                    if (content == null) {
                        return false;
                    }
                    if (DEBUG) {
                        Log.i(TAG, "onFling velocityX:" + velocityX + " velocityY:" + velocityY);
                    }
                    setScrollState(SCROLL_STATE_SETTLING);

                    mScroller.fling(
                            getScrollX(), getScrollY(),
                            -(int) velocityX, -(int) velocityY,
                            0, getScrollRangeX(), 0, getScrollRangeY(),
                            mOverflingDistance, mOverflingDistance);
                    ViewCompat.postInvalidateOnAnimation(ScalableScrollView.this);
                    return true;

                }

            };

    // ******************************************************************************
    // Constructors.
    //
    public ScalableScrollView(Context context) {
        super(context);
        init();
    }

    public ScalableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScalableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected float getMaxScaleByDensity() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        // Checked from the highest density down, so each bucket gets the largest scale it
        // qualifies for.
        if (density >= DisplayMetrics.DENSITY_XXXHIGH) {
            return SCALE_XXXHDPI;
        } else if (density >= DisplayMetrics.DENSITY_XXHIGH) {
            return SCALE_XXHDPI;
        } else if (density >= DisplayMetrics.DENSITY_XHIGH) {
            return SCALE_XHDPI;
        } else return SCALE_DEFAULT;
    }

    /**
     * Creates instance of scale gesture detectors listenr. This method can be overriden to extend
     * the listener and the detection.
     * @return instance of scale gesture detector listener.
     */
    protected ScaleGestureDetector.OnScaleGestureListener instantiateScaleGestureDetectorListener() {
        return new OnScaleGestureListener();
    }


    // init.
    protected void init() {

        mMaxScale = getMaxScaleByDensity();
        mScroller = new OverScroller(getContext());
        mZoomer = new Zoomer(getContext());

        mGestureDetector = new GestureDetector(getContext(), mGestureDetectorListener);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),
                instantiateScaleGestureDetectorListener());

        setWillNotDraw(false);
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        // Set up some helpful feature detection values
        mOverscrollDistance = configuration.getScaledOverscrollDistance();
        mOverflingDistance = configuration.getScaledOverflingDistance();
        mTouchSlop = configuration.getScaledTouchSlop();

        // Convert dips to pixels
        final float density = getContext().getResources().getDisplayMetrics().density;

        // Converts dips to pixels. For example, at density 3.0, 2 dp gives 6 px and the 16 dp
        // gutter gives 48 px.
        mCloseEnough = (int) (CLOSE_ENOUGH * density);
        mDefaultGutterSize = (int) (DEFAULT_GUTTER_SIZE * density);

        // Enable scroll bars.
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);

    }

    /**
     * @return maximum scale which can be reached by pinching the view.
     */
    public float getMaxScale() {
        return mMaxScale;
    }

    /**
     * Sets amount of maximum scaling which can be used during pinch for the view.
     *
     * @param scale
     *            the max scalefactor of the pinch gesture
     */
    public void setMaxScale(float scale) {
        this.mMaxScale = scale;
        // If the current scale is above the new maximum, performScale clamps it down to the new
        // maximum.
        if (scale < mActualScale)
            performScale(scale);
    }

    /**
     * @return the actual scale ie. current scale used as scaleX,scaleY property
     *         of the content.
     */
    public float getActualScale() {
        return mActualScale;
    }

    /**
     * @param scale
     *            Set the raw scale value
     */
    protected void setActualScale(float scale) {
        mActualScale = scale;
        if (content != null) {
            content.setScaleX(scale);
            content.setScaleY(scale);
        }
    }

    /**
     * @return the scale which is returned to when the view is double tapped.
     */
    public float getFitScale() {
        return mFitScale;
    }

    /**
     * @param fitScale
     *            the scale which is returned to when the view is double tapped.
     */
    public void setFitScale(float fitScale) {
        // A pending apply is never cancelled here. Otherwise the new fit scale is applied on the
        // next layout only if the view currently sits at the old fit scale; a user-chosen scale is
        // left alone.
        if (!mApplyFitScale) {
            mApplyFitScale = isInFitScale();
        }

        this.mFitScale = fitScale;
        if (mApplyFitScale) {
            requestLayout();
        }

    }

    public void reset() {

        // The content is not laid out again here, so its position is updated only at the next
        // layout.
        setActualScale(1.0f);
        this.mFitScale = 1.0f;
        scrollTo(0, 0);
    }

    @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the most recently added child is treated as the scaled content.
        content = child;
        content.setPivotX(1f);
        content.setPivotY(1f);
        //Set immediately in allowed pivot point
        content.setPivotX(0f);
        content.setPivotY(0f);

        super.addView(child, index, params);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The gutter is at most a tenth of the width. For example, a 300 px wide view gets min(30,
        // 48) = 30 px.
        mGutterSize = Math.min(getMeasuredWidth() / 10, mDefaultGutterSize);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {

        final int action = MotionEventCompat.getActionMasked(event);

        // UP and CANCEL end any gesture state and are never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            onCancelTouchEvent(event);
            return false;
        }

        // while dragging or scaling, intercept everything but a new down
        if (action != MotionEvent.ACTION_DOWN && (mScrollState == SCROLL_STATE_DRAGGING || mScaling)) {
            return true;
        }


        boolean intercept = false;
        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                // This copy is recycled and cleared in onCancelTouchEvent, or here when a tap this
                // view handled itself left it in place.
                if (mInitialMotionEvent != null) {
                    mInitialMotionEvent.recycle();
                }
                mInitialMotionEvent = MotionEvent.obtain(event);
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                // update the scroller's current position
                mScroller.computeScrollOffset();
                if (mScrollState == SCROLL_STATE_SETTLING) {


                    //If we are almost at the final position in x or y
                    // we complete the scrolling and end in idle state.
                    if (Math.abs(mScroller.getCurrX() - mScroller.getFinalX()) <= mCloseEnough
                            && Math.abs(mScroller.getCurrY() - mScroller.getFinalY()) <= mCloseEnough) {

                        scrollTo(mScroller.getFinalX(), mScroller.getFinalY());
                        setScrollState(SCROLL_STATE_IDLE);


                    } else {

                        //If we can scroll keep dragging going.
                        if (DEBUG) {
                            Log.i(TAG, "Can scroll, this is dragging.");
                        }
                        // A touch that stops a running fling becomes a drag of this view, and the
                        // parent is asked not to take the gesture.
                        requestParentDisallowInterceptTouchEvent(true);
                        setScrollState(SCROLL_STATE_DRAGGING);
                        intercept = true;
                    }

                    //complete any fling or scroll anyway
                    mScroller.abortAnimation();


                }

                break;
            }
        }

        return intercept;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {


        final int action = MotionEventCompat.getActionMasked(event);


        if (action == MotionEvent.ACTION_CANCEL) {
            onCancelTouchEvent(event);
        }

        // Let the scaling detector check the input.
        boolean handled = mScaleGestureDetector.onTouchEvent(event);

        // Then for the simple gesture detector
        handled |= mGestureDetector.onTouchEvent(event);

        // A drag ends on UP. After a fling, the state is already SETTLING, and computeScroll
        // returns it to IDLE when the animation finishes.
        if (action == MotionEvent.ACTION_UP && mScrollState == SCROLL_STATE_DRAGGING) {
            onCancelTouchEvent(event);
        }

        return handled;
    }



    @Override public void computeScroll() {

        // Let the zoomer to finish the scaling of the view
        boolean scroll = false;
        // Zoom steps run before scroll steps, so performScale adjusts the scroll before the fling
        // position is read.
        if (mZoomer.computeZoom()) {
            float newScale = mZoomer.getCurrZoom();
            performScale(newScale);
            ViewCompat.postInvalidateOnAnimation(this);
            scroll = true;
        }


        if (mScroller.computeScrollOffset()) {
            // Keep on drawing until the animation has finished.
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();


            if (oldX != x || oldY != y) {
                final int range = getScrollRangeX();
                final int rangeY = getScrollRangeY();

                // The final true/false argument is false because this is not a touch event. The
                // clamped result reaches the view through onOverScrolled.
                overScrollBy(x - oldX, y - oldY, oldX, oldY, range, rangeY,
                        mOverflingDistance, mOverflingDistance, false);


                onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
            }

            if (!awakenScrollBars()) {
                // Keep on drawing until the animation has finished.
                ViewCompat.postInvalidateOnAnimation(this);
            }
            scroll = true;
        }
        // IDLE is restored only when neither the zoom nor the scroll animation produced a step
        // this frame.
        if (mScrollState == SCROLL_STATE_SETTLING && !scroll) {//Scrolling or zooming ended
            onCancelTouchEvent(null);
        }
    }


    /**
     * Lays out the content child by its gravity and the current scale.
     */
    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (DEBUG) {
            Log.i(TAG, "onLayout " + "changed:" + changed + " left:" + left + " right:" + right
                    + " top:" + top + " bottom:" + bottom);
        }

        layoutChildren(left, top, right, bottom);

    }

    protected void layoutChildren(int left, int top, int right, int bottom) {

        final int count = getChildCount();

        int parentLeft = 0;
        int parentTop = 0;
        int parentRight = right - left;
        int parentBottom = bottom - top;
        // With no child, content may be null, so this returns before it is used.
        if (count == 0) {
            return;
        }


        if (content.getVisibility() == GONE) {
            return;
        }

        final FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) content.getLayoutParams();

        final int width = content.getMeasuredWidth();
        final int height = content.getMeasuredHeight();

        int childLeft = parentLeft + lp.leftMargin;
        int childTop = parentTop + lp.topMargin;


        // Applies the fit scale once per setFitScale request; the flag is cleared so later layouts
        // keep the user's scale.
        if (mApplyFitScale) {
            mApplyFitScale = false;

            content.setPivotX(1f);
            content.setPivotY(1f);

            // setActualScale changes only scale, not pivot, so the content stays anchored at its
            // top-left corner.
            setActualScale(mFitScale);

            content.setPivotX(0f);
            content.setPivotY(0f);


        }

        //Keep the view in right position
        scrollTo(Math.min(getScrollX(), getScrollRangeX()), Math.min(getScrollY(), getScrollRangeY()));

        // The child is laid out at its measured, unscaled size. Its position is worked out from
        // the scaled size because the scale is applied around its top-left corner.
        int scaledWidth = (int) (width * mActualScale);
        int scaledHeight = (int) (height * mActualScale);


        int gravity = lp.gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            gravity = DEFAULT_CONTENT_GRAVITY;
        }

        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // Math.max keeps content wider than the view from starting left of 0; the excess
                // is reached by scrolling. For example, a 1000 px view with 400 px content at
                // scale 1.5 gives scaledWidth 600 and childLeft (1000 - 600) / 2 = 200. At scale 3,
                // scaledWidth is 1200, and the -100 result becomes 0.
                childLeft = Math.max(parentLeft, (parentLeft + parentRight - scaledWidth) / 2
                        + lp.leftMargin - lp.rightMargin);
                break;
            case Gravity.RIGHT:
                childLeft = Math.max(parentLeft, parentRight - scaledWidth - lp.rightMargin);
                break;
            case Gravity.LEFT:
            default:
                childLeft = parentLeft + lp.leftMargin;
        }

        switch (verticalGravity) {
            case Gravity.TOP:
                childTop = parentTop + lp.topMargin;
                break;
            case Gravity.BOTTOM:
                childTop = Math.max(parentTop, parentBottom - scaledHeight - lp.bottomMargin);
                break;
            // Any vertical gravity that is not TOP or BOTTOM is centred, including none.
            default:
            case Gravity.CENTER_VERTICAL:
                childTop = Math.max(parentTop, (parentTop + parentBottom - scaledHeight) / 2
                        + lp.topMargin - lp.bottomMargin);
                break;


        }


        if (DEBUG) {
            Log.i(TAG, "Child left:" + childLeft + " top: " + childTop);
        }
        content.layout(childLeft, childTop, childLeft + width, childTop + height);
    }



    @Override protected void onOverScrolled(int scrollX, int scrollY,
                                            boolean clampedX, boolean clampedY) {
        if (DEBUG) {
            Log.i(TAG, "onOverScrolled " + scrollX + ", " + scrollY + ", " + clampedX + ", " + clampedY);
        }
        scrollTo(scrollX, scrollY);
    }


    @Override protected int computeVerticalScrollRange() {
        if (content == null) {
            return getHeight();
        } else {
            // The scrollbar range uses the scaled size, which matches getScrollRangeY plus the
            // extent.
            final int contentHeight = (int) (content.getHeight() * mActualScale);

            return Math.max(0, contentHeight);
        }
    }

    @Override protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override protected int computeVerticalScrollOffset() {
        // Negative overscroll is reported as 0 so the scrollbar does not move past its start.
        return Math.max(0, getScrollY());
    }

    @Override protected int computeHorizontalScrollRange() {
        if (content == null) {
            return getWidth();
        } else {
            final int contentWidth = (int) (content.getWidth() * mActualScale);

            return Math.max(0, contentWidth);
        }
    }

    @Override protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override protected int computeHorizontalScrollOffset() {
        return Math.max(0, getScrollX());
    }

    // Maximum scroll positions for the scaled content
    protected int getScrollRangeY() {
        if (content != null) {
            // The scaled content size minus the view size, never negative. For example, 800 px
            // content at scale 2 in a 1000 px view gives 600.
            return Math.max(0, (int) (content.getHeight() * mActualScale) - getHeight());
        } else {
            return 0;
        }
    }

    protected int getScrollRangeX() {
        if (content != null) {
            return Math.max(0, (int) (content.getWidth() * mActualScale) - getWidth());
        } else {
            return 0;
        }
    }

    protected void onCancelTouchEvent(MotionEvent event) {

        setScrollState(SCROLL_STATE_IDLE);
        mScaling = false;
        if (mInitialMotionEvent != null) {
            mInitialMotionEvent.recycle();
            mInitialMotionEvent = null;
        }
    }


    public class OnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (DEBUG) {
                Log.i(TAG, "onScaleBegin");
            }
            if (content != null) {

                mScaling = true;
                // Converts the focus point into unscaled content coordinates. For example, focus
                // 200, scroll 100 and scale 2 give (200 + 100) / 2 = 150, the value performScale
                // multiplies by the scale delta.
                mPivotX = (detector.getFocusX() + getScrollX()) / mActualScale;
                mPivotY = (detector.getFocusY() + getScrollY()) / mActualScale;

                return true;
            }

            return false;
        }

        @Override public void onScaleEnd(ScaleGestureDetector detector) {

            mScaling = false;
            // The pivot is cleared here, but a double tap sets it again before the Zoomer drives
            // performScale from computeScroll.
            mPivotX = 0.0f;
            mPivotY = 0.0f;
        }

        @Override public boolean onScale(ScaleGestureDetector detector) {


            Log.d(TAG, "On scale factor: " + detector.getScaleFactor());
            return performScale(mActualScale * detector.getScaleFactor());
        }

    }

    /**
     * Clamps the requested scale to the range [mFitScale, mMaxScale] and returns true whenever
     * content exists, even if the change is below mScaleSlop. Returns false only with no content.
     */
    protected boolean performScale(float scaleFactor) {

        if (content != null) {

            float previousScale = mActualScale;
            float newScale = Math.max(mFitScale, Math.min(mMaxScale, scaleFactor));

            if (Math.abs(content.getScaleX() - newScale) > mScaleSlop) {
                // Measured at the old scale, before setActualScale, so a relayout also happens
                // when the content was smaller than the view before the change and is larger after
                // it.
                boolean zoomOut =
                        (computeHorizontalScrollRange() <= computeHorizontalScrollExtent()) ||
                                (computeVerticalScrollRange() <= computeVerticalScrollExtent());


                setActualScale(newScale);

                // Keep the pivot point in place while scaling
                int left = Math.round(mPivotX * (newScale - previousScale));
                int top = Math.round(mPivotY * (newScale - previousScale));

                // While the scaled content is no larger than the view on some axis, gravity
                // decides where it sits, so the child has to be positioned again.
                if (computeHorizontalScrollRange() <= computeHorizontalScrollExtent() ||
                        computeVerticalScrollRange() <= computeVerticalScrollExtent() || zoomOut) {
                    layoutChildren(getLeft(), getTop(), getRight(), getBottom());
                }

                // The clamp to the scroll range goes through onOverScrolled, which applies the
                // result with scrollTo.
                overScrollBy(left, top, getScrollX(), getScrollY(),
                        getScrollRangeX(), getScrollRangeY(), mOverscrollDistance, mOverscrollDistance, true);
            }

            return true;
        }
        return false;
    }


    protected boolean performDown(MotionEvent event) {
        return false;
    }

    // Can be overridden to handle single taps.
    protected boolean performSingleTap(MotionEvent event) {
        return false;
    }

    protected boolean performDoubleTap(MotionEvent event) {

        if (DEBUG) {
            Log.i(TAG, "ON DOUBLE TAP with X: " + event.getX() + " Y: " + event.getY());
        }

        return performDoubleTap(new Point((int) event.getX(), (int) event.getY()));
    }


    protected boolean performDoubleTap(Point toPoint) {
        // Records the tapped point in unscaled content coordinates, so the Zoomer's performScale
        // calls keep it fixed on screen.
        mPivotX = (toPoint.x + getScrollX()) / mActualScale;
        mPivotY = (toPoint.y + getScrollY()) / mActualScale;

        // A double tap at the fit scale zooms to the maximum scale; any other scale returns to the
        // fit scale.
        if (isInFitScale()) {
            mZoomer.startZoom(mActualScale, mMaxScale);
            setScrollState(SCROLL_STATE_SETTLING);
        } else {
            mZoomer.startZoom(mActualScale, mFitScale);
            setScrollState(SCROLL_STATE_SETTLING);
        }
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    protected boolean performScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
        // Calculate the distance moved
        if (DEBUG) {
            Log.d(TAG, "SCROLL: distanceX " + distanceX + " distanceY: " + distanceY);
        }

        final int oldX = getScrollX();
        final int oldY = getScrollY();
        setScrollState(SCROLL_STATE_DRAGGING);


        final int rangeX = getScrollRangeX();
        final int rangeY = getScrollRangeY();
        // Scroll view and if needed enable overscroll

        overScrollBy((int) distanceX, (int) distanceY, oldX, oldY,
                rangeX, rangeY,
                mOverscrollDistance, mOverscrollDistance, true);

        return true;
    }


    protected boolean isInFitScale() {

        // Scales within mScaleSlop (0.001) of the fit scale count as equal, to absorb float
        // rounding from the animated zoom.
        return Math.abs(mFitScale - mActualScale) < mScaleSlop;

    }

    protected void setScrollState(int newState) {
        // Setting the same state again changes nothing.
        if (mScrollState == newState) {
            return;
        }
        mScrollState = newState;
    }


    protected boolean isGutterDragX(float x, float dx) {
        // True when a touch near the left edge moves right, or a touch near the right edge moves
        // left.
        return (x < mGutterSize && dx > 0.0f) ||
                (x > getWidth() - mGutterSize && dx < 0.0f);
    }

    protected boolean isGutterDragY(float y, float dy) {
        return (y < mGutterSize && dy > 0.0f) ||
                (y > getHeight() - mGutterSize && dy < 0.0f);
    }

    /**
     * Check if the child is drawn in given point and can scrolls vertically
     *
     * @param v      the child
     * @param checkV Whether v itself is also checked
     * @param dy     amount of scroll
     * @param x      the x coordinate of the point to test window context
     * @param y      the y coordinate of the point to test relative to the window
     * @return Boolean of is the point below v scrollable vertically.
     */
    protected boolean childCanScrollVertically(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;

            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            
            // Iterate through children in reverse for z-ordering
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                
                // The point is mapped into the child's unscaled coordinates by dividing its offset
                // from the child's left and top by its scale, which matches a child scaled around
                // its top-left corner.
                final int localXPos = (int) ((scrollX + x - child.getLeft()) / child.getScaleX()) + child.getLeft();
                final int localYPos = (int) ((scrollY + y - child.getTop()) / child.getScaleY()) + child.getTop();

                if (localXPos >= child.getLeft() && localXPos < child.getRight() &&
                        localYPos >= child.getTop() && localYPos < child.getBottom()) {

                    final boolean canScroll = childCanScrollVertically(child,
                            true, dy,
                            localXPos - child.getLeft(),
                            localYPos - child.getTop());

                    if (canScroll) {
                        return true;
                    }
                }
            }
        }

        // dy is finger movement, so the child must be able to scroll in the opposite direction.
        return checkV && ViewCompat.canScrollVertically(v, -dy);
    }

    /**
     * Check if the child is drawn in given point and can scrolls horizontally
     *
     * @param v      the child
     * @param checkV Whether v itself is also checked
     * @param dx     amount of scroll
     * @param x      the x coordinate of the point to test window context
     * @param y      the y coordinate of the point to test relative to the window
     * @return Boolean of is the point below v scrollable horizontally.
     */
    protected boolean childCanScrollHorizontally(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;

            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();

            // Iterate through children in reverse for z-ordering
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);

                final int localXPos = (int) ((scrollX + x - child.getLeft()) / child.getScaleX()) + child.getLeft();
                final int localYPos = (int) ((scrollY + y - child.getTop()) / child.getScaleY()) + child.getTop();

                if (localXPos >= child.getLeft() && localXPos < child.getRight() &&
                        localYPos >= child.getTop() && localYPos < child.getBottom()) {

                    final boolean canScroll = childCanScrollHorizontally(child,
                            true, dx,
                            localXPos - child.getLeft(),
                            localYPos - child.getTop());

                    if (canScroll) {
                        return true;
                    }
                }
            }
        }

        return checkV && ViewCompat.canScrollHorizontally(v, -dx);
    }


    /**
     * Forwards the requestDisallowInterceptTouchEvent signal to the parent.
     * @param disallowIntercept The flag we want to pass to the parent.
     */
    protected void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

}
