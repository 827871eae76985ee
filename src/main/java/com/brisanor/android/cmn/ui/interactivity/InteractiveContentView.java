/*
 * Builds and runs one interactive page: configure clears the previous page, creates one child view
 * per element of the page's zones and observes the PageVO so that text search results redraw the
 * highlight rectangles. The pager drives it through setIsVisibleRect, which loads or frees the
 * page image and the element contents, and setSettled, which starts autoplay videos and
 * accelerometers; both act only when their state actually changes. Every element view is recorded
 * in mElementViews and mElementFrames, and onLayout places children by those frames rather than by
 * layout params. onPause and onResume pass on to web views and to IZoom elements that are not
 * zoomed, and clear undoes everything, including the observer registration.
 */
package com.brisanor.android.cmn.ui.interactivity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brisanor.android.cmn.adapters.TextSearchAdapter;
import com.brisanor.android.cmn.fulltextsearch.TextSearchContract;
import com.brisanor.android.cmn.managers.TextSearchManager;
import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.models.interactivity.ImageScrollView;
import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.interactivity.LinkVO;
import com.brisanor.android.cmn.models.interactivity.PageElementVO;
import com.brisanor.android.cmn.models.interactivity.ScrollViewVO;
import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.models.interactivity.WebViewVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.ui.PageView;
import com.brisanor.android.cmn.ui.ViewPagerChild;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.utils.BitmapDecodingTask;
import com.brisanor.android.cmn.utils.ThemeUtil;
import com.brisanor.android.cmn.view.ScalableScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One page of the publication, in page units: the page image, then one view per element of its
 * zones, zone after zone and by zOrder inside a zone, and on top the rectangles of the words
 * found by the last text search. Images load while the page is in the visible rect; videos and
 * the accelerometer run while it is settled.
 */
public class InteractiveContentView extends FrameLayout implements ViewPagerChild, Observer {

    private static final Logger logger = LoggerFactory.getLogger(InteractiveContentView.class);

    /**
     * What the reader does for the elements. The activity hosting the pages implements it.
     */
    public interface OnElementListener {
        void onLinkTap(LinkVO link);

        /**
         * Zoom the element to full screen, or back when it is zoomed.
         */
        void onZoomRequest(ZoomManager.IZoom view);

        void onVideoPlayback(VideoVO video, boolean playing);

        void onImageSequenceView(ImageSequenceVO sequence, boolean fullscreen);
    }

    /**
     * The listener is the hosting activity, when it implements the interface.
     */
    public static OnElementListener getListener(Context context) {
        // Any context that does not implement the interface gives null, and every caller then
        // skips the action.
        return (context instanceof OnElementListener) ? (OnElementListener) context : null;
    }

    protected PageVO mData;
    protected ImageView mPageImageView;
    /**
     * The pending page image decode; null once its bitmap is shown or the image is unloaded, which
     * is how a late result is recognised.
     */
    protected BitmapDecodingTask mPageImageTask;

    /**
     * Element views with the frame they take on the page. A zoomed element is not a child
     * meanwhile, but stays here.
     */
    protected final IdentityHashMap<View, FrameVO> mElementFrames = new IdentityHashMap<View, FrameVO>();
    /**
     * All element views in creation order, which is also their drawing order; the lifecycle loops
     * walk this list because zoomed elements are not children.
     */
    protected final ArrayList<View> mElementViews = new ArrayList<View>();
    /**
     * Placeholders of the videos, by video, so the video view can be put over them.
     */
    protected final IdentityHashMap<VideoVO, View> mVideoPlaceholders = new IdentityHashMap<VideoVO, View>();
    /**
     * Video views currently created over their placeholders.
     */
    protected final ArrayList<VideoElementView> mVideoViews = new ArrayList<VideoElementView>();

    /**
     * Word rectangles of the last text search result, in page units, drawn over all children.
     */
    protected final ArrayList<Rect> mHighlightRects = new ArrayList<Rect>();
    protected final Paint mHighlightPaint = new Paint();

    protected boolean mIsVisible = false;
    protected boolean mIsSettled = false;
    protected boolean mPaused = false;
    protected int mPageScrollState = ScalableScrollView.SCROLL_STATE_IDLE;

    public InteractiveContentView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);

        // Reads the theme's accent colour, which tints both the search highlights and the link
        // icons.
        int accent = ThemeUtil.getAttribute(context, ThemeUtil.getResourceId(context, "colorAccent", "attr")).data;
        // The accent at half opacity, so the word stays readable under it.
        mHighlightPaint.setColor((accent & 0x00FFFFFF) | 0x80000000);
        mHighlightPaint.setStyle(Paint.Style.FILL);

        mPageImageView = new ImageView(context);
        // FIT_XY stretches the page bitmap to the whole page, whatever its aspect ratio.
        mPageImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added first, so it is drawn beneath every element view added later.
        addView(mPageImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public PageVO getPage() {
        return mData;
    }

    public void configure(PageVO data) {
        // clear also sets the view not visible and not settled, so the caller has to set both
        // again for content to load and play.
        clear();
        mData = data;
        mData.addObserver(this);

        if (data.dataVO != null && data.dataVO.zones != null) {
            for (ArrayList<IEntry> zone : data.dataVO.zones) {
                // Sorts a copy, so the model's zone lists keep their order.
                ArrayList<IEntry> items = new ArrayList<IEntry>(zone);
                Collections.sort(items, new Comparator<IEntry>() {
                    @Override
                    public int compare(IEntry lhs, IEntry rhs) {
                        // Collections.sort is stable, so elements with the same zOrder keep their
                        // zone order; entries that are not PageElementVO count as 0.
                        return zOrder(lhs) - zOrder(rhs);
                    }
                });
                for (IEntry item : items) {
                    addElement(item);
                }
            }
        }

        // Shows any search result the page already holds, without waiting for the next
        // notification.
        update(mData, null);
    }

    protected static int zOrder(IEntry entry) {
        return (entry instanceof PageElementVO) ? ((PageElementVO) entry).zOrder : 0;
    }

    //----------------------------------
    //  Elements
    //----------------------------------

    protected void addElement(IEntry item) {
        Context context = getContext();

        if (item instanceof GalleryVO) {
            final GalleryVO vo = (GalleryVO) item;
            GalleryView galleryView = new GalleryView(context);
            galleryView.configure(vo);
            addElementView(galleryView, vo.frameVO);
            // An off-stage gallery is hidden, and the open icon is added after it, so the icon
            // takes the frame and the taps.
            if (!vo.onStage) {
                galleryView.setOffStage(true);
                addOpenIcon(galleryView, vo.frameVO, android.R.drawable.ic_menu_gallery);
            }
        } else if (item instanceof ImageSequenceVO) {
            ImageSequenceVO vo = (ImageSequenceVO) item;
            ImageSequenceView sequenceView = new ImageSequenceView(context);
            sequenceView.configure(vo);
            addElementView(sequenceView, vo.frameVO);
            if (!vo.onStage) {
                sequenceView.setOffStage(true);
                addOpenIcon(sequenceView, vo.frameVO, android.R.drawable.ic_menu_slideshow);
            }
        } else if (item instanceof VideoVO) {
            final VideoVO vo = (VideoVO) item;
            // Stands in for the video until playback starts; a tap starts it as a user request.
            ImageView placeholder = new ImageView(context);
            placeholder.setBackgroundColor(Color.BLACK);
            placeholder.setScaleType(ImageView.ScaleType.CENTER);
            placeholder.setImageResource(android.R.drawable.ic_media_play);
            placeholder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideo(vo, true);
                }
            });
            // Keyed by identity, so two equal-looking videos keep separate placeholders.
            mVideoPlaceholders.put(vo, placeholder);
            addElementView(placeholder, vo.frameVO);
        } else if (item instanceof WebViewVO) {
            // Below KitKat the page view lays its own web views over the content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebViewVO vo = (WebViewVO) item;
                WebView webView = new WebView(context);
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.setBackgroundColor(Color.TRANSPARENT);
                // The tag holds the VO for setIsVisibleRect, which loads its URL, and
                // onInterceptTouchEvent, which checks interactive.
                webView.setTag(vo);
                addElementView(webView, vo.frameVO);
            }
        } else if (item instanceof ScrollViewVO) {
            ScrollViewVO vo = (ScrollViewVO) item;
            ImageScrollView scrollView = new ImageScrollView(context);
            // A non-interactive scroll view gets no scroll direction at all.
            scrollView.setScrollDirection(vo.interactive ? scrollDirection(vo.direction) : ImageScrollView.SCROLL_DIRECTION_NONE);
            scrollView.setTag(vo);
            addElementView(scrollView, vo.frameVO);
        } else if (item instanceof LinkVO) {
            final LinkVO vo = (LinkVO) item;
            View linkView = new View(context);
            if (vo.icon) {
                // Icon links get a faint tint: the highlight colour at alpha 0x33, about 20%.
                linkView.setBackgroundColor((mHighlightPaint.getColor() & 0x00FFFFFF) | 0x33000000);
            }
            // The link's title is what accessibility services read for this otherwise empty view.
            linkView.setContentDescription(vo.title);
            linkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnElementListener listener = getListener(getContext());
                    if (listener != null) {
                        listener.onLinkTap(vo);
                    }
                }
            });
            addElementView(linkView, vo.frameVO);
        }
    }

    /**
     * Matching ignores case, BOTH combines the two direction flags, and null or any other value
     * gives SCROLL_DIRECTION_NONE.
     */
    protected static int scrollDirection(String direction) {
        if (ScrollViewVO.DIRECTION_HORIZONTAL.equalsIgnoreCase(direction))
            return ImageScrollView.SCROLL_DIRECTION_HORIZONTAL;
        if (ScrollViewVO.DIRECTION_VERTICAL.equalsIgnoreCase(direction))
            return ImageScrollView.SCROLL_DIRECTION_VERTICAL;
        if (ScrollViewVO.DIRECTION_BOTH.equalsIgnoreCase(direction))
            return ImageScrollView.SCROLL_DIRECTION_HORIZONTAL | ImageScrollView.SCROLL_DIRECTION_VERTICAL;
        return ImageScrollView.SCROLL_DIRECTION_NONE;
    }

    protected void addElementView(View view, FrameVO frameVO) {
        // Every element has to come through here: onLayout positions only views with a frame, and
        // the lifecycle loops see only views in the list.
        mElementFrames.put(view, frameVO);
        mElementViews.add(view);
        // The layout params only size the view; onLayout places it at the frame's x and y.
        addView(view, new FrameLayout.LayoutParams(frameVO.width, frameVO.height));
    }

    /**
     * An element that is not on stage shows as an icon in its frame; a tap opens it full screen.
     */
    protected void addOpenIcon(final ZoomManager.IZoom element, FrameVO frameVO, int iconResId) {
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setImageResource(iconResId);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnElementListener listener = getListener(getContext());
                if (listener != null) {
                    ((View) element).setVisibility(View.VISIBLE);
                    listener.onZoomRequest(element);
                }
            }
        });
        addElementView(icon, frameVO);
    }

    /**
     * Puts a playing video over the placeholder. A video that is not on stage goes full screen.
     */
    public void startVideo(VideoVO vo, boolean userRequest) {
        // A video without a placeholder on this page is ignored.
        View placeholder = mVideoPlaceholders.get(vo);
        if (placeholder == null) return;
        // A tap through a video that takes no touches reaches the placeholder under it.
        for (VideoElementView playing : mVideoViews) {
            if (playing.getData() == vo) return;
        }

        // Added after its placeholder, so the video is drawn over it.
        VideoElementView videoView = new VideoElementView(getContext());
        mVideoViews.add(videoView);
        addElementView(videoView, vo.frameVO);
        videoView.configure(vo, !vo.onStage);

        // Autoplay passes userRequest false, so only a tap zooms an off-stage video to full
        // screen.
        if (!vo.onStage && userRequest) {
            OnElementListener listener = getListener(getContext());
            if (listener != null) {
                listener.onZoomRequest(videoView);
            }
        }
    }

    /**
     * Releases the video view and shows the placeholder again.
     */
    public void stopVideo(VideoElementView videoView) {
        // The view is dropped from every list, and removed as a child only while it still is one.
        videoView.release();
        mVideoViews.remove(videoView);
        mElementViews.remove(videoView);
        mElementFrames.remove(videoView);
        if (videoView.getParent() == this) {
            removeView(videoView);
        }
    }

    protected void stopAllVideos() {
        // Iterates over a copy because stopVideo removes from mVideoViews.
        for (VideoElementView videoView : new ArrayList<VideoElementView>(mVideoViews)) {
            // A zoomed video is put back by the ZoomManager first.
            if (videoView.getZoomer() == null) {
                stopVideo(videoView);
            }
        }
    }

    //----------------------------------
    //  ViewPagerChild
    //----------------------------------

    @Override
    public boolean setIsVisibleRect(boolean inRect) {
        // Returns false and does nothing when the state is unchanged, true when it changed.
        if (mIsVisible == inRect) return false;
        mIsVisible = inRect;

        if (inRect) {
            loadPageImage();
        } else {
            unloadPageImage();
            // Leaving the visible rect also stops the videos that are not zoomed.
            stopAllVideos();
        }

        for (View view : mElementViews) {
            if (view instanceof GalleryView) {
                ((GalleryView) view).setVisible(inRect);
            } else if (view instanceof ImageSequenceView) {
                // release keeps each sequence's frame position, so coming back shows the same
                // frame.
                if (inRect) ((ImageSequenceView) view).load();
                else ((ImageSequenceView) view).release();
            } else if (view instanceof ImageScrollView) {
                if (inRect) ((ImageScrollView) view).configure(view.getTag());
                else ((ImageScrollView) view).clear();
            } else if (view instanceof WebView) {
                ((WebView) view).loadUrl(inRect ? PageView.getUrl((WebViewVO) view.getTag()) : "about:blank");
            }
        }
        return true;
    }

    @Override
    public boolean setSettled(boolean settled) {
        // Like setIsVisibleRect, only a change of state does anything.
        if (mIsSettled == settled) return false;
        mIsSettled = settled;

        if (settled) {
            for (VideoVO vo : new ArrayList<VideoVO>(mVideoPlaceholders.keySet())) {
                // Only on-stage autoplay videos start, and never zoomed, because userRequest is
                // false.
                if (vo.autoplay && vo.onStage) {
                    startVideo(vo, false);
                }
            }
        } else {
            stopAllVideos();
        }

        for (View view : mElementViews) {
            if (view instanceof ImageSequenceView) {
                // Accelerometers run only while settled and not paused; onResume restarts them
                // under the same condition.
                if (settled && !mPaused) ((ImageSequenceView) view).startAccelerometer();
                else ((ImageSequenceView) view).stopAccelerometer();
            }
        }
        return true;
    }

    public boolean isSettled() {
        return mIsSettled;
    }

    /**
     * The page's own scroll state: 0 idle, 1 dragging, 2 settling (zooming or flinging).
     */
    public void notifyPageScrollState(int state) {
        // Any state other than idle freezes the sequences so the page's own movement does not step
        // their frames.
        mPageScrollState = state;
        for (View view : mElementViews) {
            if (view instanceof ImageSequenceView) {
                ((ImageSequenceView) view).setFrozen(state != ScalableScrollView.SCROLL_STATE_IDLE);
            }
        }
    }

    public void onPause() {
        mPaused = true;
        for (View view : mElementViews) {
            // Zoomed elements are skipped here; they are not children of this page meanwhile.
            if (view instanceof ZoomManager.IZoom && ((ZoomManager.IZoom) view).getZoomer() == null) {
                ((ZoomManager.IZoom) view).onPause();
            } else if (view instanceof WebView) {
                ((WebView) view).onPause();
            }
        }
    }

    public void onResume() {
        mPaused = false;
        for (View view : mElementViews) {
            // IZoom elements resume only while settled, matching setSettled, which starts the
            // accelerometers only then.
            if (view instanceof WebView) {
                ((WebView) view).onResume();
            } else if (mIsSettled && view instanceof ZoomManager.IZoom && ((ZoomManager.IZoom) view).getZoomer() == null) {
                ((ZoomManager.IZoom) view).onResume();
            }
        }
    }

    @Override
    public void clear() {
        // Settling off first stops videos and sensors; leaving the visible rect then frees the
        // page image and element contents before the views are destroyed.
        setSettled(false);
        setIsVisibleRect(false);

        for (View view : mElementViews) {
            if (view instanceof GalleryView) {
                ((GalleryView) view).clear();
            } else if (view instanceof ImageSequenceView) {
                ((ImageSequenceView) view).clear();
            } else if (view instanceof WebView) {
                ((WebView) view).destroy();
            }
            // A zoomed element is not a child, so only current children are removed.
            if (view.getParent() == this) {
                removeView(view);
            }
        }
        mElementViews.clear();
        mElementFrames.clear();
        mVideoPlaceholders.clear();
        mVideoViews.clear();
        mHighlightRects.clear();

        if (mData != null) {
            // Stops search notifications from reaching this view once it shows another page or
            // none.
            mData.deleteObserver(this);
            mData = null;
        }
    }

    //----------------------------------
    //  Page image
    //----------------------------------

    protected void loadPageImage() {
        if (mData == null || mData.dataPathVO == null) return;
        File file = mData.dataPathVO.getFile();
        // Without a readable file the page stays on its white background.
        if (file == null || !file.exists()) return;

        FrameVO frameVO = mData.getFrameVO();
        final BitmapDecodingTask task = new BitmapDecodingTask(new BitmapDecodingTask.BitmapDecodingListener() {
            @Override
            public void onComplete(Bitmap bitmap) {
                // After unloadPageImage the task field is null, so a result that arrives late is
                // recycled instead of shown.
                if (mPageImageTask == null || !mIsVisible) {
                    bitmap.recycle();
                    return;
                }
                mPageImageTask = null;
                mPageImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception e) {
                logger.error("Cannot decode the page image", e);
            }
        }, new Point(Math.max(1, frameVO.width), Math.max(1, frameVO.height)));
        mPageImageTask = task;
        task.execute(file.getAbsolutePath());
    }

    protected void unloadPageImage() {
        if (mPageImageTask != null) {
            mPageImageTask.cancel(true);
            mPageImageTask = null;
        }
        Drawable drawable = mPageImageView.getDrawable();
        // Detached before recycling so the ImageView never draws a recycled bitmap.
        mPageImageView.setImageBitmap(null);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }

    //----------------------------------
    //  Layout and touch
    //----------------------------------

    /**
     * Elements are placed by their frames rather than by layout params, which the ZoomManager
     * does not keep when it puts a zoomed element back.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The page image always fills the whole view; it has no frame in mElementFrames.
        mPageImageView.layout(0, 0, right - left, bottom - top);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            FrameVO frameVO = mElementFrames.get(child);
            if (frameVO != null) {
                // A frame at x 40, y 100 with a measured 200x150 child lays out at 40, 100, 240,
                // 250.
                child.layout(frameVO.x, frameVO.y, frameVO.x + child.getMeasuredWidth(), frameVO.y + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Touches on a web view that is not interactive go to the page instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The decision is made only on ACTION_DOWN; returning true takes this and the rest of the
        // gesture away from the web view and gives it to this view's onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (View view : mElementViews) {
                if (view instanceof WebView && !((WebViewVO) view.getTag()).interactive
                        && view.getParent() == this
                        && ev.getX() >= view.getLeft() && ev.getX() < view.getRight()
                        && ev.getY() >= view.getTop() && ev.getY() < view.getBottom()) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    //----------------------------------
    //  Text search highlight
    //----------------------------------

    /**
     * Called when the page gets a text search result: highlights the words of its block that
     * match the last search.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Cleared first, so a page with no result loses its old highlights.
        mHighlightRects.clear();

        TextSearchAdapter.TextSearchResultVO resultVO = (mData != null) ? mData.getTextSearchLastResultVO() : null;
        if (resultVO != null) {
            ArrayList<Integer> blockIds = new ArrayList<Integer>();
            // Queries only the block of the last result, and every word row returned is
            // highlighted.
            blockIds.add(resultVO.result.block);
            Cursor cursor = TextSearchManager.getInstance().queryWords(blockIds);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mHighlightRects.add(new Rect(
                            cursor.getInt(cursor.getColumnIndexOrThrow(TextSearchContract.WordEntry.COL_LEFT)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(TextSearchContract.WordEntry.COL_TOP)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(TextSearchContract.WordEntry.COL_RIGHT)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(TextSearchContract.WordEntry.COL_BOTTOM))));
                }
                // Closed right after reading, since the rectangles are copied out.
                cursor.close();
            }
        }
        // Triggers a redraw, so dispatchDraw paints the new rectangles.
        invalidate();
    }

    public ArrayList<Rect> getHighlightRects() {
        // Returns the live list, which update clears and refills.
        return mHighlightRects;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so highlights sit on top of every element.
        for (Rect rect : mHighlightRects) {
            canvas.drawRect(rect, mHighlightPaint);
        }
    }
}
