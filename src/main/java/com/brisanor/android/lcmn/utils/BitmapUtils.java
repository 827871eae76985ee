package com.brisanor.android.lcmn.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

public class BitmapUtils
{

	public static final int SCALE_TOUCH_IN = 0;
	public static final int SCALE_TOUCH_OUT = 1;
	public static final int SCALE_TOUCH_W = 2;

	public static final int SCALE_TOUCH_H = 3;

	private static BitmapUtils instance;

	private static Object lock = new Object();
	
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
	public 	Cover combineCoverImage(
							Bitmap coverBitmap, 
							Bitmap shadowBitmap, 
							Bitmap shadowRightBitmap,
							Bitmap shadowLeftBitmap,
							int width, 
							int height, 
							int deviceScale)
	{
		if (null == coverBitmap) {
			return null;
		}

		// Scale cover image
		Bitmap mysbtCover = null;
		PointF scale = getScaleByType(coverBitmap.getWidth(), coverBitmap.getHeight(), width, height - (shadowBitmap.getHeight()*2), deviceScale);

		int testX = (int)(coverBitmap.getWidth() * scale.x);
		int testY = (int)(coverBitmap.getHeight() * scale.y);
		mysbtCover = Bitmap.createScaledBitmap(coverBitmap, testX, testY, true);

		// Scale shadow image
		Bitmap myshadowBottom = null;
		testX = 0 + mysbtCover.getWidth();
		testY = 0 + mysbtCover.getHeight();
		scale = getScaleByType(
								shadowBitmap.getWidth(), 
								shadowBitmap.getHeight(), 
								testX, 
								testY, 
								BitmapUtils.SCALE_TOUCH_W);
		testX = (int) (shadowBitmap.getWidth() * scale.x);
		testY = (int) (shadowBitmap.getHeight() * scale.y);

		myshadowBottom = Bitmap.createScaledBitmap(shadowBitmap, testX, testY, true);

		// Scale lens image
		Bitmap myshadowRight = null;

		testX = 0 + mysbtCover.getWidth();
		testY = 0 + mysbtCover.getHeight() + myshadowBottom.getHeight();
		scale = getScaleByType(
								shadowRightBitmap.getWidth(), 
								shadowRightBitmap.getHeight(), 
								testX, 
								testY, 
								BitmapUtils.SCALE_TOUCH_W);
		testX = shadowRightBitmap.getWidth();
		testY = shadowRightBitmap.getHeight();
		if (scale.x < 1) {
					testX = (int) (shadowRightBitmap.getWidth() * scale.x);
					testY = (int) (shadowRightBitmap.getHeight() * scale.y);
					myshadowRight = Bitmap.createScaledBitmap(shadowRightBitmap, testX, testY, true);
		} else {
				myshadowRight = shadowRightBitmap;
		}
		
		Bitmap myshadowLeft = null;
		myshadowLeft = Bitmap.createScaledBitmap(shadowLeftBitmap, shadowLeftBitmap.getWidth(), mysbtCover.getHeight(), true);

		// new bitmap
		Bitmap newBmp = Bitmap.createBitmap(0 + mysbtCover.getWidth(), 0 + mysbtCover.getHeight() + myshadowBottom.getHeight(), Bitmap.Config.ARGB_8888);

		int constantY = newBmp.getHeight() - myshadowBottom.getHeight();
 		Paint c = new Paint();
 		c.setColor(Color.YELLOW);
 		
 		Rect innerRect = new Rect(0,0,newBmp.getWidth(), newBmp.getHeight() - myshadowBottom.getHeight());
 		Canvas cv = new Canvas(newBmp);
 		cv.drawRect(0, 0, newBmp.getWidth(), newBmp.getHeight() - myshadowBottom.getHeight(), c);
		cv.drawBitmap(mysbtCover, (newBmp.getWidth() - mysbtCover.getWidth()) / 2, 0, null);
		cv.drawBitmap(myshadowBottom, 0, constantY, null);
		cv.drawBitmap(myshadowRight, newBmp.getWidth() - myshadowRight.getWidth(), 0, null);
		cv.drawBitmap(myshadowLeft, 0, 0, null);

		recycleBitmap(mysbtCover);
		recycleBitmap(myshadowBottom);
		recycleBitmap(myshadowRight);
		recycleBitmap(myshadowLeft);
		
		return new Cover(newBmp, innerRect);
	}
	
	
	protected PointF getScaleByType(int targetW,
			int targetH, int destinationW, int destinationH, int type)
	{
		float scaleW = (float) destinationW / (float) targetW;
		float scaleH = (float) destinationH / (float) targetH;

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

		return new PointF(1f, 1f);
	}

}
