/*
 * A frame-by-frame image sequence that decodes one picture at a time into a child ImageView
 * filling the element. configure sets the data and resets the position, load shows the saved or
 * initial frame, and release frees the bitmap but keeps mIndex, so the owning page calls configure
 * once and then alternates load and release as the page enters and leaves view. Drags go through a
 * GestureDetector into stepBy, which wraps or clamps the index, while accelerometer readings map
 * tilt directly to an index. Both paths end in showFrame, which does nothing until load has set
 * mLoaded, and the first drag step after configure is reported once to the hosting activity.
 */
package com.brisanor.android.cmn.ui.interactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.interactivity.ScrollViewVO;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.utils.BitmapProcessing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An image sequence element: one frame at a time, stepped by dragging along its direction, or by
 * tilting the device when the accelerometer is enabled. A continuous sequence wraps around.
 * A double tap asks for full screen.
 */
public class ImageSequenceView extends FrameLayout implements ZoomManager.IZoom, SensorEventListener {

    private static final Logger logger = LoggerFactory.getLogger(ImageSequenceView.class);

    /**
     * Earth's gravity in m/s², the largest tilt reading on one axis.
     */
    private static final float GRAVITY = SensorManager.GRAVITY_EARTH;

    protected ImageSequenceVO mData;
    protected ImageView mImageView;
    /**
     * -1 means no frame has been shown since configure, so load falls back to the initial index.
     */
    protected int mIndex = -1;
    protected boolean mLoaded = false;
    /**
     * Remembered so that zooming back out can hide an off-stage element again.
     */
    protected boolean mOffStage = false;
    protected boolean mFrozen = false;
    /**
     * Limits the onImageSequenceView report to the first step the user makes after each configure.
     */
    protected boolean mUserMoved = false;
    /**
     * Scroll distance not yet turned into whole frame steps; it is reset on every new touch.
     */
    protected float mDragDistance;
    protected ZoomManager.Zoomer mZoomer;
    protected GestureDetector mGestureDetector;
    protected SensorManager mSensorManager;
    protected boolean mSensorRegistered = false;

    public ImageSequenceView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false here when the element is not interactive makes the detector, and
                // so onTouchEvent, refuse the down event, and the view then gets no more events of
                // that gesture.
                mDragDistance = 0;
                return mData != null && mData.interactive;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // From the first scroll on, the page and pager above stop intercepting, so the
                // rest of the drag keeps stepping frames.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDragDistance += isVertical() ? distanceY : distanceX;
                float step = getFrameStep();
                // Dragging left (or up) by one step shows the next frame.
                while (Math.abs(mDragDistance) >= step) {
                    // With a 50px step and 130px accumulated, the loop steps +1 twice and keeps
                    // 30px for the next scroll event.
                    int delta = (mDragDistance > 0) ? 1 : -1;
                    mDragDistance -= delta * step;
                    stepBy(delta);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Without a listener the double tap is consumed and nothing happens.
                InteractiveContentView.OnElementListener listener = InteractiveContentView.getListener(getContext());
                if (listener != null) {
                    listener.onZoomRequest(ImageSequenceView.this);
                }
                return true;
            }
        });
    }

    public void configure(ImageSequenceVO data) {
        mData = data;
        mIndex = -1;
        mUserMoved = false;
    }

    public void setOffStage(boolean offStage) {
        mOffStage = offStage;
        // INVISIBLE rather than GONE keeps the element's place in the page layout.
        setVisibility(offStage ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * While the page moves, the accelerometer does not step the frames.
     */
    public void setFrozen(boolean frozen) {
        mFrozen = frozen;
    }

    /**
     * Shows the initial frame.
     */
    public void load() {
        if (mData == null || mData.images == null || mData.images.isEmpty()) return;
        mLoaded = true;
        // Clamps the initial index, so 12 with 10 images gives 9 and a negative value gives 0.
        // mLoaded has to be set before showFrame, which returns early otherwise.
        int index = Math.max(0, Math.min(mData.initialIndex, mData.images.size() - 1));
        // After release, mIndex still holds the last frame, so a reload comes back to it.
        showFrame(mIndex >= 0 ? mIndex : index);
    }

    /**
     * Frees the frame; the position is kept for the next load.
     */
    public void release() {
        mLoaded = false;
        stopAccelerometer();
        recycleBitmap();
    }

    public void clear() {
        release();
        mData = null;
        mIndex = -1;
    }

    protected boolean isVertical() {
        return mData != null && ScrollViewVO.DIRECTION_VERTICAL.equalsIgnoreCase(mData.direction);
    }

    /**
     * A drag across the whole frame runs through the whole sequence once.
     */
    protected float getFrameStep() {
        int length = isVertical() ? getHeight() : getWidth();
        int count = (mData != null && mData.images != null) ? mData.images.size() : 1;
        // With a width of 600 and 12 images the step is 50px. The 1px minimum keeps the step
        // positive before layout, when the width is 0, because a zero step would keep the while
        // loop in onScroll running forever.
        return Math.max(1f, length / (float) Math.max(count, 1));
    }

    protected void stepBy(int delta) {
        // Needs mData with a non-empty image list, because count is used as a divisor and as a
        // bound.
        int count = mData.images.size();
        int index = mIndex + delta;
        if (mData.continuous) {
            // The double modulo wraps negatives too: with 10 images, -1 gives ((-1 % 10) + 10) %
            // 10 = 9, and 10 gives 0.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // At either end of a non-continuous sequence the clamped index equals mIndex, so nothing
        // is redrawn or reported.
        if (index != mIndex) {
            showFrame(index);
            onUserMoved();
        }
    }

    protected void onUserMoved() {
        if (!mUserMoved) {
            mUserMoved = true;
            InteractiveContentView.OnElementListener listener = InteractiveContentView.getListener(getContext());
            if (listener != null) {
                // The second argument is true only while a zoomer is set.
                listener.onImageSequenceView(mData, getZoomer() != null);
            }
        }
    }

    /**
     * Decodes the frame on the calling thread, sampled to the element's frame.
     */
    protected void showFrame(int index) {
        // mIndex is only updated once loaded, so calls before load leave the position untouched.
        if (!mLoaded) return;
        mIndex = index;

        String src = mData.images.get(index).src;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels, so the sample size
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        // Without a frame, the image's own size is requested.
        int reqWidth = (mData.frameVO != null) ? mData.frameVO.width : options.outWidth;
        int reqHeight = (mData.frameVO != null) ? mData.frameVO.height : options.outHeight;
        options.inSampleSize = BitmapProcessing.calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(src, options);
        } catch (OutOfMemoryError e) {
            logger.error("Out of memory decoding " + src);
        }
        // On failure the previous bitmap stays on screen.
        if (bitmap == null) {
            return;
        }
        // The old bitmap is recycled only after the new one has decoded, so the view is never
        // empty between frames.
        recycleBitmap();
        mImageView.setImageBitmap(bitmap);
    }

    protected void recycleBitmap() {
        if (mImageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
            // Detached before recycling so the ImageView never draws a recycled bitmap.
            mImageView.setImageBitmap(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Lets the page and the pager leave horizontal drags to the sequence.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return mData != null && mData.interactive && !isVertical() && mData.images.size() > 1;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mData != null && mData.interactive && isVertical() && mData.images.size() > 1;
    }

    //----------------------------------
    //  Accelerometer
    //----------------------------------

    public void startAccelerometer() {
        // The flag guards against registering the same listener twice.
        if (mData == null || !mData.accelerometerEnabled || mSensorRegistered) return;
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = (mSensorManager != null) ? mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        if (sensor != null) {
            // registerListener returns false when it fails, so the flag stays false and
            // stopAccelerometer does nothing.
            mSensorRegistered = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stopAccelerometer() {
        if (mSensorRegistered) {
            mSensorManager.unregisterListener(this);
            mSensorRegistered = false;
        }
    }

    /**
     * Tilt along the sequence's direction picks the frame: fully one way shows the first frame,
     * fully the other way the last.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Frozen while the page itself scrolls or zooms; also ignored before load or after clear.
        if (mFrozen || !mLoaded || mData == null) return;
        float value = isVertical() ? event.values[1] : -event.values[0];
        // The reading is clamped to ±GRAVITY and mapped to 0..1: -9.81 gives 0, 0 gives 0.5 and
        // +9.81 gives 1. With 11 images, 0.5 gives round(0.5 * 10) = frame 5.
        float fraction = (Math.max(-GRAVITY, Math.min(GRAVITY, value)) + GRAVITY) / (2 * GRAVITY);
        int index = Math.round(fraction * (mData.images.size() - 1));
        if (index != mIndex) {
            showFrame(index);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //----------------------------------
    //  ZoomManager.IZoom
    //----------------------------------

    @Override
    public void onZoomStart(int zoomType) {
        // An off-stage element is invisible, so zooming in shows it, with a black backdrop around
        // the fitted frame.
        if (zoomType == ZoomManager.ZOOM_IN) {
            setVisibility(View.VISIBLE);
            setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public void onZoomProgress(int zoomType, float value) {
    }

    @Override
    public void onZoomEnd(int zoomType) {
        if (zoomType == ZoomManager.ZOOM_IN) {
            InteractiveContentView.OnElementListener listener = InteractiveContentView.getListener(getContext());
            if (listener != null) {
                // Reports the sequence as full screen once the zoom-in has finished.
                listener.onImageSequenceView(mData, true);
            }
        } else {
            // Zooming out restores the transparent background and hides an off-stage element
            // again.
            setBackgroundColor(Color.TRANSPARENT);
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

    @Override
    public void onResume() {
        // startAccelerometer still checks that the sequence has the accelerometer enabled.
        if (mLoaded) {
            startAccelerometer();
        }
    }

    @Override
    public void onPause() {
        stopAccelerometer();
    }
}
