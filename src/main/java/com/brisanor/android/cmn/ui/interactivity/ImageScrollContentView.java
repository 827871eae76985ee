/*
 * Places one ImageView per image of a scroll view element at that image's frame, and decodes an
 * image only while its frame meets the rect passed to computeVisibleContent. Each Tile ties an
 * image's data to its view and its decoding task. The tile's loaded flag makes load and unload do
 * nothing when repeated, and a decode that finishes after its tile was unloaded recycles its
 * bitmap instead of showing it. The first visible rect is derived in onLayout from the parent's
 * size and scroll; after that the caller must supply new rects.
 */
package com.brisanor.android.cmn.ui.interactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisanor.android.cmn.models.interactivity.ScrollViewVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.utils.BitmapDecodingTask;

import java.util.ArrayList;

/**
 * Content of a scroll view element: its images, each placed by its frame in content
 * coordinates. Only the images that meet the visible rect are decoded; the others are freed.
 * An image without a frame covers the whole content.
 */
public class ImageScrollContentView extends ViewGroup {

    /**
     * There is one tile per image, in the order of the images and of the child views.
     */
    protected final ArrayList<Tile> mTiles = new ArrayList<Tile>();
    protected final Rect mVisibleRect = new Rect();
    /**
     * This is false until a rect has been computed; clear resets it so the next layout derives a
     * rect again.
     */
    protected boolean mHasVisibleRect = false;

    protected class Tile {
        ImageVO imageVO;
        FrameVO frameVO;
        ImageView imageView;
        BitmapDecodingTask task;
        /**
         * This is true from the start of a load until unload, including while the decode is still
         * running.
         */
        boolean loaded;
    }

    public ImageScrollContentView(Context context) {
        super(context);
    }

    public void configure(ScrollViewVO data) {
        // Clearing first frees the earlier bitmaps and views, so calling configure twice does not
        // stack tiles.
        clear();
        for (ImageVO imageVO : data.images) {
            Tile tile = new Tile();
            tile.imageVO = imageVO;
            // An image without a frame is placed at 0,0 with the content size.
            tile.frameVO = (imageVO.frameVO != null) ? imageVO.frameVO
                    : new FrameVO(0, 0, data.contentSizeVO.width, data.contentSizeVO.height);
            tile.imageView = new ImageView(getContext());
            // FIT_XY stretches the decoded bitmap to fill the frame exactly.
            tile.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(tile.imageView);
            mTiles.add(tile);
        }
        requestLayout();
    }

    /**
     * Loads the images meeting the rect and frees the rest. The rect is in content coordinates.
     */
    public void computeVisibleContent(Rect visibleRect) {
        mVisibleRect.set(visibleRect);
        mHasVisibleRect = true;
        for (Tile tile : mTiles) {
            // Rect.intersects uses strict comparisons, so frames that only share an edge do not
            // count. For example, 0,0,100,100 and 100,0,200,100 do not intersect, and that tile is
            // unloaded.
            if (Rect.intersects(tile.frameVO.toRect(), mVisibleRect)) {
                load(tile);
            } else {
                unload(tile);
            }
        }
    }

    public void clear() {
        for (Tile tile : mTiles) {
            unload(tile);
        }
        mTiles.clear();
        removeAllViews();
        mHasVisibleRect = false;
    }

    protected void load(final Tile tile) {
        // A tile that is already loading or loaded is left as it is.
        if (tile.loaded) return;
        // The flag is set before the task starts, so an unload during the decode can see it and
        // cancel the task.
        tile.loaded = true;
        tile.task = new BitmapDecodingTask(new BitmapDecodingTask.BitmapDecodingListener() {
            @Override
            public void onComplete(Bitmap bitmap) {
                // The tile may have been unloaded while the decode ran; the bitmap is then
                // recycled and not shown.
                if (!tile.loaded) {
                    bitmap.recycle();
                    return;
                }
                tile.task = null;
                tile.imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Exception e) {
                // loaded stays true after an error, so the tile is not tried again until it is
                // unloaded and loaded once more.
                tile.task = null;
            }
        }, new Point(Math.max(1, tile.frameVO.width), Math.max(1, tile.frameVO.height)));
        tile.task.execute(tile.imageVO.src);
    }

    protected void unload(Tile tile) {
        if (!tile.loaded) return;
        tile.loaded = false;
        if (tile.task != null) {
            tile.task.cancel(true);
            tile.task = null;
        }
        // The drawable is read before the view is cleared, so its bitmap is recycled only once no
        // view shows it.
        Drawable drawable = tile.imageView.getDrawable();
        tile.imageView.setImageBitmap(null);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (Tile tile : mTiles) {
            // Each image is measured at exactly its frame size, whatever the container's own specs
            // are.
            tile.imageView.measure(MeasureSpec.makeMeasureSpec(tile.frameVO.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tile.frameVO.height, MeasureSpec.EXACTLY));
        }
        // The container takes the sizes its parent's specs give, not a size derived from its
        // tiles.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (Tile tile : mTiles) {
            FrameVO f = tile.frameVO;
            // Frame coordinates are taken relative to this view.
            tile.imageView.layout(f.x, f.y, f.x + f.width, f.y + f.height);
        }

        // The scroll view reports the visible rect only when it scrolls, so the first one is
        // taken from its size here.
        if (!mHasVisibleRect && getParent() instanceof View) {
            View parent = (View) getParent();
            // A parent that is not laid out yet is skipped; the next layout tries again while
            // mHasVisibleRect is false.
            if (parent.getWidth() > 0 && parent.getHeight() > 0) {
                // For example, a 1080x1920 parent scrolled to y=500 gives the rect
                // 0,500,1080,2420.
                computeVisibleContent(new Rect(parent.getScrollX(), parent.getScrollY(),
                        parent.getScrollX() + parent.getWidth(), parent.getScrollY() + parent.getHeight()));
            }
        }
    }
}
