/*
 * Builds a framed book-cover bitmap. combineCoverImage uses getScaleByType to fit the cover into
 * the requested box, then scales the bottom, right and left shadow images to match the scaled
 * cover. It paints all four onto one new ARGB_8888 bitmap and returns it with the rectangle the
 * cover occupies. Callers reach a lazily created shared instance through getInstance, and the
 * intermediate scaled bitmaps are recycled before returning.
 */
package com.brisanor.android.lcmn.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

public class BitmapUtils
{

	/**
	 * Scale modes for getScaleByType, each keeping the aspect ratio: IN fits inside the target,
	 * OUT covers it, W matches its width and H matches its height.
	 */
	public static final int SCALE_TOUCH_IN = 0;
	public static final int SCALE_TOUCH_OUT = 1;
	public static final int SCALE_TOUCH_W = 2;

	public static final int SCALE_TOUCH_H = 3;

	private static BitmapUtils instance;

	private static Object lock = new Object();
	
	/**
	 * Double-checked locking on lock, so racing first calls create only one instance.
	 */
	public static BitmapUtils getInstance() {
		if (null == instance) {
			synchronized (lock)
			{
				if (null == instance) {
					instance = new BitmapUtils();
				}
			}
		}
		return instance;
	}
	
	protected void recycleBitmap(Bitmap bmp) {
		if (null != bmp) {
			bmp.recycle();
		}
	}

	public class Cover {
		public Bitmap bitmap;
		public Rect rect;
		public Cover(Bitmap cover, Rect rect) {
			this.bitmap = cover;
			this.rect = rect;
		}
	}
	/**
	 * Returns null when coverBitmap is null; the three shadow bitmaps must not be null because
	 * their sizes are read. The result is as wide as the scaled cover and as tall as the cover
	 * plus the bottom shadow. When the right shadow needs no shrinking, the caller's own
	 * shadowRightBitmap is drawn and then recycled.
	 */
	public 	Cover combineCoverImage(
							Bitmap coverBitmap, 
							Bitmap shadowBitmap, 
							Bitmap shadowRightBitmap,
							Bitmap shadowLeftBitmap,
							int width, 
							int height, 
							int scaleType)
	{
		if (null == coverBitmap) {
			return null;
		}

		// Scale cover image
		Bitmap scaledCover = null;
		// The cover is fitted after reserving two bottom-shadow heights from the target height;
		// e.g. a 1280 high box with a 40 px shadow leaves 1200 for the cover.
		PointF scale = getScaleByType(coverBitmap.getWidth(), coverBitmap.getHeight(), width, height - (shadowBitmap.getHeight()*2), scaleType);

		int scaledWidth = (int)(coverBitmap.getWidth() * scale.x);
		int scaledHeight = (int)(coverBitmap.getHeight() * scale.y);
		scaledCover = Bitmap.createScaledBitmap(coverBitmap, scaledWidth, scaledHeight, true);

		// Scale shadow image
		Bitmap scaledShadowBottom = null;
		scaledWidth = scaledCover.getWidth();
		scaledHeight = scaledCover.getHeight();
		// The bottom shadow is scaled uniformly to the cover width, so its height follows its own
		// aspect ratio.
		scale = getScaleByType(
								shadowBitmap.getWidth(), 
								shadowBitmap.getHeight(), 
								scaledWidth, 
								scaledHeight, 
								BitmapUtils.SCALE_TOUCH_W);
		scaledWidth = (int) (shadowBitmap.getWidth() * scale.x);
		scaledHeight = (int) (shadowBitmap.getHeight() * scale.y);

		scaledShadowBottom = Bitmap.createScaledBitmap(shadowBitmap, scaledWidth, scaledHeight, true);

		// Scale right shadow image
		Bitmap scaledShadowRight = null;

		scaledWidth = scaledCover.getWidth();
		scaledHeight = scaledCover.getHeight() + scaledShadowBottom.getHeight();
		scale = getScaleByType(
								shadowRightBitmap.getWidth(), 
								shadowRightBitmap.getHeight(), 
								scaledWidth, 
								scaledHeight, 
								BitmapUtils.SCALE_TOUCH_W);
		scaledWidth = shadowRightBitmap.getWidth();
		scaledHeight = shadowRightBitmap.getHeight();
		// The right shadow is only ever shrunk: when scale.x is below 1 it is reduced by the
		// cover-width ratio, otherwise the original bitmap is used as is.
		if (scale.x < 1) {
					scaledWidth = (int) (shadowRightBitmap.getWidth() * scale.x);
					scaledHeight = (int) (shadowRightBitmap.getHeight() * scale.y);
					scaledShadowRight = Bitmap.createScaledBitmap(shadowRightBitmap, scaledWidth, scaledHeight, true);
		} else {
				scaledShadowRight = shadowRightBitmap;
		}
		
		Bitmap scaledShadowLeft = null;
		// The left shadow keeps its width and is stretched to the cover height only, so it does
		// not reach over the bottom shadow.
		scaledShadowLeft = Bitmap.createScaledBitmap(shadowLeftBitmap, shadowLeftBitmap.getWidth(), scaledCover.getHeight(), true);

		// new bitmap
		Bitmap newBmp = Bitmap.createBitmap(scaledCover.getWidth(), scaledCover.getHeight() + scaledShadowBottom.getHeight(), Bitmap.Config.ARGB_8888);

		int shadowBottomY = newBmp.getHeight() - scaledShadowBottom.getHeight();
 		Paint paint = new Paint();
 		paint.setColor(Color.YELLOW);
 		
 		Rect innerRect = new Rect(0,0,newBmp.getWidth(), newBmp.getHeight() - scaledShadowBottom.getHeight());
 		Canvas canvas = new Canvas(newBmp);
 		// The yellow fill covers the cover area and shows through any transparent pixels of the
 		// scaled cover.
 		canvas.drawRect(0, 0, newBmp.getWidth(), newBmp.getHeight() - scaledShadowBottom.getHeight(), paint);
		// The canvas is exactly as wide as the scaled cover, so the centring offset is zero.
		// Drawing in this order puts the side shadows on top of the cover and the bottom shadow.
		canvas.drawBitmap(scaledCover, (newBmp.getWidth() - scaledCover.getWidth()) / 2, 0, null);
		canvas.drawBitmap(scaledShadowBottom, 0, shadowBottomY, null);
		canvas.drawBitmap(scaledShadowRight, newBmp.getWidth() - scaledShadowRight.getWidth(), 0, null);
		canvas.drawBitmap(scaledShadowLeft, 0, 0, null);

		recycleBitmap(scaledCover);
		recycleBitmap(scaledShadowBottom);
		recycleBitmap(scaledShadowRight);
		recycleBitmap(scaledShadowLeft);
		
		return new Cover(newBmp, innerRect);
	}
	
	
	/**
	 * Each ratio is destination over source for one axis; e.g. 200x400 into 100x100 gives 0.5 and
	 * 0.25, so IN yields 0.25, OUT 0.5, W 0.5 and H 0.25. Both components of the returned point
	 * are always equal.
	 */
	protected PointF getScaleByType(int sourceW,
			int sourceH, int destinationW, int destinationH, int type)
	{
		float scaleW = (float) destinationW / sourceW;
		float scaleH = (float) destinationH / sourceH;

		float scaleMax = Math.max(scaleW, scaleH);
		float scaleMin = Math.min(scaleW, scaleH);

		switch (type)
		{
		case SCALE_TOUCH_IN:
			return new PointF(scaleMin, scaleMin);
		case SCALE_TOUCH_OUT:
			return new PointF(scaleMax, scaleMax);

		case SCALE_TOUCH_W:
			return new PointF(scaleW, scaleW);

		case SCALE_TOUCH_H:
			return new PointF(scaleH, scaleH);

		default:
			break;
		}

		// An unknown type leaves the image unscaled.
		return new PointF(1f, 1f);
	}

}
