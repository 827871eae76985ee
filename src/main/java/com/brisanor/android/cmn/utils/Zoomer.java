package com.brisanor.android.cmn.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Animates a zoom value from a start scale to an end scale over time. The owner calls
 * computeZoom on every frame and applies getCurrZoom while it returns true.
 */
public class Zoomer {

    private final Interpolator mInterpolator;
    private final int mAnimationDurationMillis;

    private boolean mFinished = true;
    private float mStartZoom;
    private float mEndZoom;
    private float mCurrentZoom;
    private long mStartRTC;

    public Zoomer(Context context) {
        mInterpolator = new DecelerateInterpolator();
        mAnimationDurationMillis = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void startZoom(float fromScale, float toScale) {
        mStartRTC = SystemClock.elapsedRealtime();
        mStartZoom = fromScale;
        mEndZoom = toScale;
        mCurrentZoom = fromScale;
        mFinished = false;
    }

    /**
     * Steps the animation. Returns true while there is a value to apply, including the final one,
     * and false once the animation has ended.
     */
    public boolean computeZoom() {
        if (mFinished) {
            return false;
        }

        long elapsed = SystemClock.elapsedRealtime() - mStartRTC;
        if (elapsed >= mAnimationDurationMillis) {
            mFinished = true;
            mCurrentZoom = mEndZoom;
            return true;
        }

        float t = elapsed * 1f / mAnimationDurationMillis;
        mCurrentZoom = mStartZoom + (mEndZoom - mStartZoom) * mInterpolator.getInterpolation(t);
        return true;
    }

    public float getCurrZoom() {
        return mCurrentZoom;
    }

    /**
     * Converts a point from the local coordinates of one view to those of another, through every
     * position, scroll and transform (scale, translation) between them and their common root.
     */
    public static Point convertPoint(Point point, View from, View to) {
        float[] pt = new float[] { point.x, point.y };

        Matrix fromMatrix = new Matrix();
        getMatrixToRoot(from, fromMatrix);
        fromMatrix.mapPoints(pt);

        Matrix toMatrix = new Matrix();
        getMatrixToRoot(to, toMatrix);
        Matrix inverse = new Matrix();
        if (toMatrix.invert(inverse)) {
            inverse.mapPoints(pt);
        }

        return new Point(Math.round(pt[0]), Math.round(pt[1]));
    }

    /**
     * Builds the transform from the view's local coordinates to its topmost View ancestor.
     */
    private static void getMatrixToRoot(View view, Matrix matrix) {
        View child = view;
        ViewParent parent = child.getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;
            matrix.postConcat(child.getMatrix());
            matrix.postTranslate(child.getLeft() - parentView.getScrollX(), child.getTop() - parentView.getScrollY());
            child = parentView;
            parent = child.getParent();
        }
    }
}
