/*
 * Lifts a view that implements IZoom out of its parent into this frame and animates its left, top,
 * width and height from its on-screen bounds to fill the frame, then back again. zoomIn records
 * the view's original parent, index, layout params and bounds in a Zoomer, which is stored both
 * here and on the view so that zoomOut and putOriginal can restore it. The animation start and end
 * callbacks update the shared state (mCurrentZoomer, mAnimatorSet, mZoomInProgress) and show or
 * hide this frame. They also lock the activity's orientation during a move and set it to sensor
 * afterwards. onLayout keeps each child where the animators put it, and a flagged configuration
 * change is handled on the next global layout by recomputing the start bounds.
 */
package com.brisanor.android.cmn.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 缩放管理类
 */
public class ZoomManager extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * 定义实现需要缩放的SDK接口
     *
     */
    public static interface IZoom
    {
        /**
         * 缩放起始的回调
         *
         * @param zoomType 缩放的类型，{ZOOM_IN, ZOOM_OUT}
         */
        public void onZoomStart(int zoomType);

        /**
         * 缩放进行过程中的回调
         *
         * @param zoomType 缩放的类型,{ZOOM_IN, ZOOM_OUT}
         * @param value    valueAnimator动画生成的float值
         */
        public void onZoomProgress(int zoomType, float value);

        /**
         * 缩放结束后的回调
         *
         * @param zoomType 缩放的类型,{ZOOM_IN, ZOOM_OUT}
         */
        public void onZoomEnd(int zoomType);

        /**
         * 设置Zoomer
         *
         * @param zoomer
         */
        public void setZoomer(Zoomer zoomer);

        /**
         * 获取Zoomer
         *
         * @return
         */
        public Zoomer getZoomer();

        /**
         * 获取context为activity的event delegate
         *
         * @return
         */
        public View getToucDelegate();

        /**
         * lifecycle
         */
        public void onResume();

        public void onPause();
    }

    // 缩放方向
    public static final int ZOOM_IN = 1;
    public static final int ZOOM_OUT = 2;

    /**
     * Length of every zoom animator, read in init from the platform's long animation time; all
     * four animators of one zoom use it, so they finish together.
     */
    private int mAnimationDuration;

    /**
     * The running zoom's set, stored by the start callbacks and cleared at zoom-in end or in
     * zoomOutAnimationEnd; while non-null, onGlobalLayout does nothing, and the next zoomIn or
     * zoomOut cancels it.
     */
    private Animator mAnimatorSet;
    /**
     * Record of the view currently lifted into this frame, set at zoom-in start and cleared only
     * in putOriginal.
     */
    private Zoomer mCurrentZoomer;
    /**
     * True while either a zoom-in or a zoom-out animation runs, not just zoom-in.
     */
    private boolean mZoomInProgress;

    public boolean isZoomInProgress()
    {
        return mZoomInProgress;
    }

    public IZoom getZoomView()
    {
        // Only valid when isZoomed is true; otherwise mCurrentZoomer is null and this throws,
        // which is why onPause and onResume check first.
        return (IZoom)mCurrentZoomer.view;
    }

    public boolean isZoomed()
    {
        // Turns true in the zoom-in start callback, before that animation ends, and stays true
        // after it finishes.
        return (mCurrentZoomer != null);
    }

    public ZoomManager(Context context)
    {
        super(context);
        // Every constructor runs init, which leaves this frame invisible until a zoom-in starts.
        init(null, 0);
    }

    public ZoomManager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public ZoomManager(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * 清理缩放状态
     */
    public void clear()
    {
        // Puts the view back at once, with no animation. A running zoom is cancelled once its
        // listeners are gone, so it no longer moves or resizes the view.
        if (isZoomed())
        {
            // Captured first because zoomOutAnimationEnd sets mAnimatorSet to null.
            final Animator running = mAnimatorSet;
            zoomOutAnimationEnd(getZoomView());
            if (running != null)
            {
                running.cancel();
            }
        }
    }

    /**
     * 处理横竖屏切换
     */
    protected boolean mChangeOrientation = false;

    @Override
    public void onGlobalLayout()
    {
        // Runs on every global layout of the window while registered, but acts only when a view is
        // zoomed, no animation is running and a configuration change was flagged.
        final Zoomer zoomer = mCurrentZoomer;
        if (zoomer == null)
        {
            return;
        }

        if (mAnimatorSet != null)
        {
            return;
        }

        if (!mChangeOrientation)
        {
            return;
        }
        // Cleared before the view is moved, because the removes and adds below request another
        // layout, and that pass must return early instead of repeating this work.
        mChangeOrientation = false;

        final View v = zoomer.view;
        final ViewGroup parent = zoomer.parent;

        // The frame's params object and current position are saved so the zoomed state can be put
        // back after the detour through the old parent.
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        final Rect oldRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        // put the view back temporarily to recompute its start bounds
        removeView(v);
        // Reinserting at the recorded index with the saved params, then laying it out at its old
        // bounds by hand, lets getViewGlobalRect measure those bounds through the ancestors' new
        // positions without waiting for a layout pass; startBounds is updated in place, so a later
        // zoomOut returns there.
        parent.addView(v, zoomer.originalLayoutIndex, zoomer.originalLayoutParams);
        v.layout(zoomer.originalBounds.left, zoomer.originalBounds.top, zoomer.originalBounds.right, zoomer.originalBounds.bottom);
        getViewGlobalRect(v, zoomer.startBounds);
        parent.removeView(v);
        // restore the zoomed state

        layoutParams.width = getMeasuredWidth();
        // Size comes from this frame's measured size in the new configuration, and left and top go
        // back to their zoomed values, which are 0, 0 after a finished zoom-in.
        layoutParams.height = getMeasuredHeight();
        v.setLeft(oldRect.left);
        v.setTop(oldRect.top);
        addView(v, layoutParams);
    }

    public void zoomIn(final IZoom zoomView)
    {
        // Cancelling an Animator also delivers onAnimationEnd to its listeners, so a zoom-out
        // still in flight puts its view back before this zoom begins.
        if (mAnimatorSet != null)
        {
            mAnimatorSet.cancel();
        }
        // The IZoom passed in must also be a View that currently has a ViewGroup parent.
        final View zoomTarget = (View)zoomView;

        // Bounds, parent and index must be read while the view is still in its parent; after
        // removal they are gone.
        final Zoomer zoomer = createZoomer(zoomTarget);

        zoomer.parent.removeView(zoomTarget);
        addView(zoomTarget);

        // The view gets a size and position equal to its start bounds before the first frame, so
        // it first appears exactly where it was.
        initialViewProperties(zoomTarget, zoomer);

        // All four animators share one interpolator and duration so they move in step; shared
        // state only changes in the listener's start and end callbacks.
        final AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                zoomInAnimationStart(set, zoomView, zoomer);
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                zoomInAnimationEnd(zoomView);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }

        });
        set.playTogether(initialZoomInAnimators(zoomTarget, zoomer));
        set.start();
    }

    protected Zoomer createZoomer(final View zoomTarget)
    {
        final Rect startBounds = new Rect();

        // Start bounds are in the coordinates of the topmost View ancestor and are used unchanged
        // as positions inside this frame.
        getViewGlobalRect(zoomTarget, startBounds);

        final Zoomer zoomer = new Zoomer();
        // getLayoutParams() is declared as ViewGroup.LayoutParams, so this takes that overload,
        // which hands frame layout params to the copy that keeps their margins and gravity.
        zoomer.originalLayoutParams = copyLayoutParams(zoomTarget.getLayoutParams());
        // Frame relative to the old parent, used by onGlobalLayout to lay the view out there by
        // hand.
        zoomer.originalBounds = new Rect(zoomTarget.getLeft(), zoomTarget.getTop(), zoomTarget.getRight(), zoomTarget.getBottom());
        zoomer.view = zoomTarget;
        zoomer.parent = (ViewGroup)zoomTarget.getParent();
        zoomer.originalLayoutIndex = zoomer.parent.indexOfChild(zoomTarget);
        zoomer.startBounds = startBounds;

        return zoomer;
    }

    protected ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams lp)
    {
        if (lp instanceof FrameLayout.LayoutParams)
        {
            return copyLayoutParams((FrameLayout.LayoutParams)lp);
        }
        // Any other params type is copied through the base constructor, which carries width and
        // height.
        return new ViewGroup.LayoutParams(lp);
    }

    protected FrameLayout.LayoutParams copyLayoutParams(FrameLayout.LayoutParams flp)
    {
        // The margin constructor copies width, height and margins; gravity is set separately
        // because that constructor does not carry it.
        FrameLayout.LayoutParams restore = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)flp);
        restore.gravity = flp.gravity;
        return restore;
    }

    protected void initialViewProperties(View view, Zoomer zoomer)
    {
        final Rect startBounds = zoomer.startBounds;
        // Gravity is irrelevant here because onLayout places children by their own left and top.
        view.setLayoutParams(new FrameLayout.LayoutParams(startBounds.width(), startBounds.height(), Gravity.NO_GRAVITY));

        view.setLeft(startBounds.left);
        view.setTop(startBounds.top);

        // Registers onGlobalLayout for as long as the view is zoomed; putOriginal removes it.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    protected Animator[] initialZoomInAnimators(final View view, Zoomer zoomer)
    {
        // Target is position 0, 0 at this frame's measured size. Example: start bounds (100,
        // 200)-(400, 500) in a 1080 by 1920 frame animate left 100 to 0, top 200 to 0, width 300
        // to 1080 and height 300 to 1920.
        final int finalWidth = getMeasuredWidth();
        final int finalHeight = getMeasuredHeight();

        ValueAnimator leftAnimator = ValueAnimator.ofInt(new int[] { zoomer.startBounds.left, 0 });
        leftAnimator.setDuration(mAnimationDuration);
        leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int nextX = (Integer)animation.getAnimatedValue();
                view.setLeft(nextX);
                // Only the left animator reports progress; since all four share duration and
                // interpolator, its fraction stands for the whole zoom, once per frame.
                if (view instanceof IZoom)
                {
                    ((IZoom)view).onZoomProgress(ZOOM_IN, animation.getAnimatedFraction());
                }
                // setLeft alone lasts only until the next layout; requestLayout makes onLayout
                // place the child at this left with its newly measured width.
                requestLayout();
            }
        });

        ValueAnimator topAnimator = ValueAnimator.ofInt(new int[] { zoomer.startBounds.top, 0 });
        topAnimator.setDuration(mAnimationDuration);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int nextY = (Integer)animation.getAnimatedValue();
                view.setTop(nextY);
                requestLayout();
            }
        });

        ValueAnimator widthAnimator = ValueAnimator.ofInt(new int[] { zoomer.startBounds.width(), finalWidth });
        widthAnimator.setDuration(mAnimationDuration);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int nextWidth = (Integer)animation.getAnimatedValue();

                // These are the FrameLayout params set in initialViewProperties; changing width
                // and requesting layout lets the next measure pick it up.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = nextWidth;
                requestLayout();
            }
        });

        ValueAnimator heightAnimator = ValueAnimator.ofInt(new int[] { zoomer.startBounds.height(), finalHeight });
        heightAnimator.setDuration(mAnimationDuration);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int nextHeight = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = nextHeight;
                requestLayout();
            }
        });

        return new Animator[] { leftAnimator, topAnimator, widthAnimator, heightAnimator };
    }

    public void zoomOut(final IZoom zoomView)
    {
        if (mAnimatorSet != null)
        {
            mAnimatorSet.cancel();
        }

        final View view = (View)zoomView;
        // Reads the record stored on the view at zoom-in start, so zoomOut needs an earlier zoomIn
        // on the same view.
        final Zoomer zoomer = zoomView.getZoomer();

        final AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {
                zoomOutAnimationStart(set, zoomView);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                zoomOutAnimationEnd(zoomView);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        set.playTogether(initialZoomOutAnimators(view, zoomer));
        set.start();
    }

    protected Animator[] initialZoomOutAnimators(final View view, Zoomer zoomer)
    {
        // Starts from where the view is now: 0, 0 at the frame's size after a finished zoom-in, or
        // a midway frame if a zoom-in was cancelled.
        final int startLeft = view.getLeft();
        final int startTop = view.getTop();
        final int startWidth = view.getRight() - startLeft;
        final int startHeight = view.getBottom() - startTop;

        // Ends at startBounds, which onGlobalLayout may have refreshed after a configuration
        // change.
        ValueAnimator leftAnimator = ValueAnimator.ofInt(new int[] { startLeft, zoomer.startBounds.left });
        leftAnimator.setDuration(mAnimationDuration);
        leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int nextX = (Integer)animation.getAnimatedValue();
                view.setLeft(nextX);
                requestLayout();

                if (view instanceof IZoom)
                {
                    ((IZoom)view).onZoomProgress(ZOOM_OUT, animation.getAnimatedFraction());
                }
            }
        });

        ValueAnimator topAnimator = ValueAnimator.ofInt(new int[] { startTop, zoomer.startBounds.top });
        topAnimator.setDuration(mAnimationDuration);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int nextY = (Integer)animation.getAnimatedValue();
                view.setTop(nextY);
                requestLayout();
            }
        });

        ValueAnimator widthAnimator = ValueAnimator.ofInt(new int[] { startWidth, zoomer.startBounds.width() });
        widthAnimator.setDuration(mAnimationDuration);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int nextWidth = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = nextWidth;
                requestLayout();
            }
        });

        ValueAnimator heightAnimator = ValueAnimator.ofInt(new int[] { startHeight, zoomer.startBounds.height() });
        heightAnimator.setDuration(mAnimationDuration);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int nextHeight = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = nextHeight;
                requestLayout();
            }
        });

        return new Animator[] { leftAnimator, topAnimator, widthAnimator, heightAnimator };
    }

    /**
     * 缩放View的生命周期，只在缩放的时候调用，如果非缩放状态，onResume和onPause的调用应该在Activity中
     */
    public void onPause()
    {
        if (isZoomed())
        {
            getZoomView().onPause();
        }
    }

    public void onResume()
    {
        if (isZoomed())
        {
            getZoomView().onResume();
        }
    }

    protected void init(AttributeSet attrs, int defStyle)
    {
        mAnimationDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
        // Hidden until zoomInAnimationStart shows it, and hidden again by zoomOutAnimationEnd.
        setVisibility(View.INVISIBLE);
    }

    protected void zoomInAnimationStart(AnimatorSet set, IZoom zoomView, Zoomer zoomer)
    {
        // The Zoomer is stored on the view and here only when the animation actually starts;
        // zoomOut and putOriginal later read it back from the view.
        mZoomInProgress = true;
        zoomView.onZoomStart(ZOOM_IN);
        zoomView.setZoomer(zoomer);
        mCurrentZoomer = zoomer;
        mAnimatorSet = set;
        // Orientation is locked before the frame is shown so the screen cannot rotate during the
        // move.
        disallowScreenOrientation();
        setVisibility(View.VISIBLE);
    }

    protected void zoomInAnimationEnd(IZoom zoomView)
    {
        // Leaves the view full size inside this frame and keeps mCurrentZoomer, so isZoomed stays
        // true; unlocking orientation lets onConfigurationChanged flag a rotation.
        mZoomInProgress = false;
        mAnimatorSet = null;
        zoomView.onZoomEnd(ZOOM_IN);
        allowScreenOrientation();
    }

    protected void zoomOutAnimationStart(AnimatorSet set, IZoom zoomView)
    {
        // mCurrentZoomer is not touched here; it stays set until putOriginal.
        mZoomInProgress = true;
        disallowScreenOrientation();
        zoomView.onZoomStart(ZOOM_OUT);
        mAnimatorSet = set;
    }

    protected void zoomOutAnimationEnd(IZoom zoomView)
    {
        mZoomInProgress = false;
        // mAnimatorSet is already null when clear runs after a finished zoom-in, so only a live
        // set has its listeners stripped.
        if (mAnimatorSet != null)
        {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet = null;
        }
        // putOriginal performs the restore and sends onZoomEnd(ZOOM_OUT), so both the animated
        // path and clear deliver that callback.
        putOriginal(zoomView);
        setVisibility(View.INVISIBLE);
    }

    protected void putOriginal(IZoom zoomView)
    {
        final Zoomer zoomer = zoomView.getZoomer();
        final View view = (View)zoomView;

        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // Removing from an observer that is no longer alive throws IllegalStateException, so
        // liveness is checked first; the older method name is used before Jelly Bean, where the
        // newer one does not exist.
        if (viewTreeObserver.isAlive())
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                viewTreeObserver.removeGlobalOnLayoutListener(this);
            }
            else
            {
                viewTreeObserver.removeOnGlobalLayoutListener(ZoomManager.this);
            }
        }

        removeView(view);

        // The saved copy goes back on the view before it re-enters its parent, whose next layout
        // pass positions it; originalBounds is not applied here.
        view.setLayoutParams(zoomer.originalLayoutParams);
        zoomer.parent.addView(view, zoomer.originalLayoutIndex);
        zoomView.setZoomer(null);
        mCurrentZoomer = null;

        // Clears any touch listener left on the delegate view when leaving the zoom.
        final View delegate = zoomView.getToucDelegate();
        if (delegate != null)
        {
            delegate.setOnTouchListener(null);
        }
        zoomView.onZoomEnd(ZOOM_OUT);
        // Sets sensor orientation, whatever orientation the activity requested before the zoom.
        allowScreenOrientation();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
    {
        // Unlike FrameLayout's own layout, each visible child keeps its current left and top and
        // only takes its measured size, ignoring gravity, margins and padding; this is what lets
        // the animators' setLeft and setTop survive layout passes.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE)
            {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                int left = child.getLeft();
                int top = child.getTop();
                child.layout(left, top, left + childWidth, top + childHeight);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mCurrentZoomer != null)
        {
            // Only flags the change; the view is moved later in onGlobalLayout, once the new
            // configuration has been measured.
            mChangeOrientation = true;
        }
    }

    protected void getViewGlobalRect(View v, Rect r)
    {
        // A view with no width or height leaves r unchanged, so a fresh Rect stays empty and an
        // existing one keeps its old value.
        int w = v.getRight() - v.getLeft();
        int h = v.getBottom() - v.getTop();
        if ((w <= 0) || (h <= 0))
        {
            return;
        }
        r.set(0, 0, w, h);

        ViewParent parent = v.getParent();
        if ((parent != null) && (parent instanceof View))
        {
            RectF f = new RectF();
            f.set(r);
            getChildRect(v, (View)parent, f);
            // Rounds each edge half up for non-negative values: 10.4 gives 10 and 10.5 gives 11.
            r.set((int)(f.left + 0.5F), (int)(f.top + 0.5F), (int)(f.right + 0.5F), (int)(f.bottom + 0.5F));
        }
    }

    protected void getChildRect(View child, View parent, RectF mr)
    {
        // Maps the rect through the child's transform, shifts it by the child's position minus the
        // parent's scroll, then repeats one level up until the parent's parent is not a View.
        // Example: a 300 by 300 view at 50, 40 in a parent scrolled 100 down, which sits at 0, 150
        // in the root, ends at (50, 90)-(350, 390).
        Matrix matrix = child.getMatrix();
        matrix.mapRect(mr);
        mr.offset(child.getLeft() - parent.getScrollX(), child.getTop() - parent.getScrollY());
        if ((parent.getParent() != null) && ((parent.getParent() instanceof View)))
        {
            getChildRect(parent, (View)parent.getParent(), mr);
        }
    }

    /**
     * getContext must be an Activity, or the cast fails.
     */
    private void allowScreenOrientation()
    {
        ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void disallowScreenOrientation()
    {
        // Keeps the current portrait or landscape family while the sensor may still flip within
        // it; any orientation other than portrait locks to landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else
        {
            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    /**
     * Snapshot of a zoomed view's original slot. It holds the parent, the child index and copied
     * layout params used to restore the view, the view's frame bounds within that parent, and
     * startBounds in root coordinates, which serve as both the zoom-in start and the zoom-out
     * target.
     */
    public static class Zoomer
    {
        public Rect originalBounds;
        public Rect startBounds;
        public int originalLayoutIndex;
        public ViewGroup parent;
        public ViewGroup.LayoutParams originalLayoutParams;
        public View view;

        public void clear()
        {
            // Drops the bounds, parent and view references; originalLayoutIndex and
            // originalLayoutParams keep their values.
            this.originalBounds = null;
            this.startBounds = null;
            this.parent = null;
            this.view = null;
        }
    }
}
