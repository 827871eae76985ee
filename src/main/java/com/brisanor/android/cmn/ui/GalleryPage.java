/*
 * Shows one image in a pinch-zoomable scroll view that a pager drives. When the page becomes
 * visible it first shows a ".thumb" sidecar bitmap, if that file exists, and then decodes the full
 * image in the background at the frame's size. When the page becomes invisible it recycles the
 * bitmap, removes the ImageView and cancels the decode. isThumb and isImage record which bitmap is
 * showing, so a repeat visibility change does not reload it. Taps, and a pinch that shrinks below
 * fit scale, are posted on the default EventBus rather than handled here.
 */
package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brisanor.android.cmn.events.GalleryDoubleTapEvent;
import com.brisanor.android.cmn.events.GallerySingleTapEvent;
import com.brisanor.android.cmn.events.PinchOutEvent;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.stores.BitmapStore;
import com.brisanor.android.cmn.utils.BitmapDecodingTask;
import com.brisanor.android.cmn.view.ScalableScrollView;

import de.greenrobot.event.EventBus;

import java.io.File;

public class GalleryPage extends ScalableScrollView implements ViewPagerChild {

    /**
     * Background decode in flight. While it exists and is not cancelled, loadImageAsync starts no
     * other. Its result is dropped once the task is cancelled or this field is nulled.
     */
    protected BitmapDecodingTask mBitmapProcessingTask;
    protected ImageView mImage;
    protected ImageVO mDataVO;
    protected FrameVO mFrameVO;
    /**
     * When true, onLayout skips its upscaling resize of the shown bitmap.
     */
    protected boolean mAnimating;
    /**
     * FIT_CENTER also makes the ImageView wrap its content; any other type makes it fill the page.
     */
    protected ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Set when a scale gesture starts at fit scale. It is cleared once the gesture moves more than
     * 0.05 either side of fit scale, so a gesture posts at most one PinchOutEvent.
     */
    protected boolean mDetectPinchOut = false;
    /**
     * Running product of the gesture's scale factors, starting from the scale at gesture begin.
     */
    protected float mComputedScale;
    /**
     * Set by updateImageScaleType so the rest of the current pinch is ignored; the next
     * onScaleBegin clears it.
     */
    protected boolean mIgnoreScaleGesture = false;

    private static final boolean ALLOW_DRAW = false;
    /**
     * Mirrors the pager's last visibility call. clear() resets it, so a later true counts as a
     * change.
     */
    protected boolean isInVisibleRect = false;
    protected boolean isThumb = false;
    protected boolean isImage = false;

    public GalleryPage(Context context) {
        super(context);
        if (ALLOW_DRAW) {
            setBackgroundColor(Color.BLACK);
        } else {
            setWillNotDraw(true);
            setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    protected void init() {
        super.init();
        // Sets the maximum scale the scroll view allows for this page to 3.
        mMaxScale = 3;
    }

    @Override
    protected ScaleGestureDetector.OnScaleGestureListener instantiateScaleGestureDetectorListener() {
        return new GalleryOnScaleGestureListener();
    }

    public void updateImageScaleType(ImageView.ScaleType scaleType) {

        // A null type leaves the current type and layout untouched.
        if (scaleType == null) {
            return;
        }

        // Stored before the mImage check, so an ImageView created later by addImage picks up the
        // type.
        mScaleType = scaleType;

        if (mImage == null) {
            return;
        }

        // Same sizing rule as addImage: FIT_CENTER wraps the bitmap so the centred view has its
        // bounds; other types fill the page.
        final int AutoSize = (mScaleType == ImageView.ScaleType.FIT_CENTER) ?
                ViewGroup.LayoutParams.WRAP_CONTENT :
                ViewGroup.LayoutParams.MATCH_PARENT;

        mImage.getLayoutParams().width = AutoSize;
        mImage.getLayoutParams().height = AutoSize;

        mImage.setScaleType(scaleType);

        // Any pinch still in progress is ignored from here on, and a zoomed page returns to fit
        // scale.
        mIgnoreScaleGesture = true;
        if (!isInFitScale()) {
            performScale(mFitScale);
        }
    }

    /**
     * If the page is already visible the load starts at once; otherwise it waits for
     * setIsVisibleRect(true). The frame must be set before a load, because getDisplaySize reads
     * it.
     */
    public void configure(ImageVO dataVO, FrameVO frameVO) {
        this.mDataVO = dataVO;
        this.mFrameVO = frameVO;
        if (isInVisibleRect) {
            enterToVisibleState();
        }
    }

    @Override
    public boolean setSettled(boolean settled) {
        return false;
    }

    @Override
    public boolean setIsVisibleRect(boolean inRect) {
        final boolean RectChanged = (isInVisibleRect != inRect);
        if (RectChanged) {
            isInVisibleRect = inRect;
            if (isInVisibleRect) {
                enterToVisibleState();
            } else {
                enterToInvisibleState();
            }
        }
        return RectChanged;
    }

    protected void enterToVisibleState() {

        if (mDataVO != null) {
            // Checks the filesystem; the thumb loads synchronously on this thread, so something
            // shows before the background decode finishes.
            if (isThumbFile(mDataVO.src) && !isThumb) {
                loadThumb(mDataVO.src + ".thumb");
            }
            if (!isImage) {
                loadImageAsync(mDataVO.src);
            }
        }
    }

    protected void enterToInvisibleState() {
        clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        if (mImage != null) {
            Log.d("gallery", "Image measured dimens: " + mImage.getMeasuredWidth() + " x " + mImage.getMeasuredHeight());
        }

        // Only a BitmapDrawable can be resized, and nothing is resized while animating.
        if (mImage != null && !mAnimating && mImage.getDrawable() != null &&
                mImage.getDrawable() instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) mImage.getDrawable()).getBitmap();
            // Only a bitmap narrower than the page is enlarged. For example, a 400 px wide bitmap
            // on a 1080 px page is replaced by a copy resized to the page size.
            if (bitmap != null && bitmap.getWidth() < getMeasuredWidth()) {
                Bitmap resized = null;
                try {
                    resized = BitmapStore.getInstance().resizeBitmap(bitmap,
                            this.getMeasuredWidth(), this.getMeasuredHeight(),
                            300);

                } catch (OutOfMemoryError e) {
                    // Out of memory is logged and swallowed; resized stays null and the old bitmap
                    // remains.
                    Log.d(this.getClass().getSimpleName(), "While resizing image throw OutOfMemory!");
                }
                if (resized != null) {
                    mImage.setImageBitmap(resized);
                }
                // Without a new bitmap the old one is still shown and is kept.
                if (resized != null && resized != bitmap) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Creates the ImageView at most once, centred in the page, with sizing and scale type taken
     * from mScaleType.
     */
    protected void addImage() {

        if (mImage != null) {
            return;
        }

        mImage = new ImageView(getContext());
        mImage.setAdjustViewBounds(true);

        final int AutoSize = (mScaleType == ImageView.ScaleType.FIT_CENTER) ?
                ViewGroup.LayoutParams.WRAP_CONTENT :
                ViewGroup.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AutoSize, AutoSize, Gravity.CENTER);
        addView(mImage, layoutParams);

        mImage.setScaleType(mScaleType);

    }

    protected boolean isThumbFile(String src) {
        return new File(src + ".thumb").exists();
    }

    @Override
    public void clear() {

        if (mImage != null) {
            recycleBitmap(mImage);
            removeView(mImage);
            mImage = null;

            isThumb = false;
            isImage = false;
        }

        // Cancelled even without an ImageView, since a decode can be in flight before the first
        // bitmap arrives.
        cancelBitmapProcessingTask();

        isInVisibleRect = false;

        // reset() returns the scroll view's own zoom and scroll state to its starting point.
        reset();
    }

    /**
     * The bitmap is recycled first, then detached from the view so a recycled bitmap is never
     * drawn. System.gc only requests a collection.
     */
    protected void recycleBitmap(ImageView imageView) {

        final Drawable drawable = (imageView != null) ? imageView.getDrawable() : null;
        if (drawable != null && drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            final Bitmap bitmap = bitmapDrawable != null ? bitmapDrawable.getBitmap() : null;
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        imageView.setImageBitmap(null);

        System.gc();
    }

    protected void loadImageAsync(String imagePath) {

        // A live task means a load is already under way; a cancelled task is replaced.
        if (mBitmapProcessingTask != null && !mBitmapProcessingTask.isCancelled()) {
            return;
        }

        // The decode target is the frame's width and height, taken from configure.
        Point displaySize = getDisplaySize();

        mBitmapProcessingTask = new BitmapDecodingTask(new BitmapDecodingTask.BitmapDecodingListener() {
            @Override
            public void onComplete(Bitmap result) {

                // clear() nulls the field, so a result arriving after a clear or cancel is
                // discarded here.
                if (mBitmapProcessingTask == null || mBitmapProcessingTask.isCancelled()) {
                    return;
                }

                if (mImage == null) {
                    addImage();
                }

                // Frees the thumbnail before the full image replaces it.
                recycleBitmap(mImage);
                mImage.setImageBitmap(result);

                isThumb = false;
                isImage = true;

                // The new layout runs onLayout, which enlarges the bitmap if it is narrower than
                // the page.
                requestLayout();
            }

            // Errors are ignored; the page keeps the thumbnail or stays empty.
            @Override
            public void onError(Exception e) {
            }
        }, displaySize);

        mBitmapProcessingTask.execute(new String[]{imagePath});
    }

    protected Point getDisplaySize() {

        return new Point(mFrameVO.width,
                mFrameVO.height);
    }

    /**
     * Decodes the thumb on the calling thread and resizes it to this view's measured size. Only
     * the resized copy is kept. Any decode or resize failure is logged and leaves the page
     * unchanged.
     */
    protected void loadThumb(String thumbPath) {

        final File thumbFile = new File(thumbPath);

        Bitmap original = null;
        if (thumbFile.exists()) {
            try {
                original = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                Log.d(this.getClass().getSimpleName(), "While loading thumb throw OutOfMemory!");
            }
        }

        Bitmap resized = null;
        if (original != null) {
            try {
                resized = BitmapStore.getInstance().resizeBitmap(original,
                        this.getMeasuredWidth(), this.getMeasuredHeight(),
                        300);
            } catch (OutOfMemoryError e) {
                Log.d(this.getClass().getSimpleName(), "While loading thumb throw OutOfMemory!");
            }
        }

        if (resized != null) {
            if (mImage == null) {
                addImage();
            }
            mImage.setImageBitmap(resized);
            isThumb = true;
        }

        // The decoded original is recycled once it has been decoded, whether or not resizing
        // succeeded.
        if (original != null) {
            original.recycle();
        }
    }

    protected void cancelBitmapProcessingTask() {

        if (mBitmapProcessingTask != null) {
            // The field is nulled as well, so onComplete's guard drops any late result.
            mBitmapProcessingTask.cancel(true);
            mBitmapProcessingTask = null;
        }
    }

    @Override
    protected boolean performDoubleTap(MotionEvent event) {
        // Taps are forwarded with the page attached; returning true marks them consumed.
        EventBus.getDefault().post(new GalleryDoubleTapEvent(event, this));
        return true;
    }

    @Override
    protected boolean performSingleTap(MotionEvent event) {
        EventBus.getDefault().post(new GallerySingleTapEvent(event, this));
        return true;
    }

    public class GalleryOnScaleGestureListener extends ScalableScrollView.OnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Stops the parent, such as a pager, from taking the touch stream while pinching.
            requestParentDisallowInterceptTouchEvent(true);
            mIgnoreScaleGesture = false;
            // Pinch-out detection arms only when the gesture begins at fit scale, starting from
            // the current actual scale.
            if (isInFitScale()) {
                mComputedScale = mActualScale;
                mDetectPinchOut = true;
            }
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (mIgnoreScaleGesture) {
                return false;
            }

            if (mDetectPinchOut) {
                // Example: fit scale 1.0 and factors 0.97 then 0.97 give 0.9409. The delta of
                // -0.0591 is below -0.05, so one PinchOutEvent is posted and detection stops.
                // Growing past 1.05 instead just stops detection.
                mComputedScale *= detector.getScaleFactor();
                float delta = mComputedScale - mFitScale;
                final float detectThreshold = 0.05f;
                if (delta < -detectThreshold) {
                    GalleryPage.this.mDetectPinchOut = false;
                    EventBus.getDefault().post(new PinchOutEvent(GalleryPage.this));
                } else if (delta > detectThreshold) {
                    GalleryPage.this.mDetectPinchOut = false;
                }
            }
            // The base zoom handling still runs whether or not a pinch-out was detected.
            return super.onScale(detector);
        }
    }
}
