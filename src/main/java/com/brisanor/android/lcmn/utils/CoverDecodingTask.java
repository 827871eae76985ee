/*
 * Downloads a cover image from a URL on a background thread, decodes it subsampled to roughly the
 * display size and frames it with three shadow drawables through BitmapUtils.combineCoverImage.
 * The constructor decodes the shadows. doInBackground fetches the URL twice, first for bounds and
 * then for pixels, checks for cancellation between steps and calls clear to recycle everything
 * when it stops early. The resulting Cover, or an error, reaches the listener on the UI thread.
 */
package com.brisanor.android.lcmn.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.utils.BitmapUtils.Cover;

import java.io.InputStream;
import java.net.URL;

public class CoverDecodingTask extends
AsyncTask<String, Void, Cover> { 
	
	private BitmapFactory.Options opt = null;
	private Resources res = null;

	private CoverDecodingListener coverDecodingListener;
	
	private Context context;
	private Point display;
	
	private Bitmap shadowBitmap = null;
	private Bitmap rightShadowBitmap = null;
	private Bitmap leftShadowBitmap = null;
	private Bitmap originalBitmap = null;
	
	private Cover cover;
	private InputStream is = null;

	public interface CoverDecodingListener {
		public void onComplete(Cover cover);
		public void onError(Exception e);
	}

	/**
	 * The shadow resources are decoded here, on the thread that builds the task.
	 */
	public CoverDecodingTask(CoverDecodingListener handler, 
			Point display, 
			Context context, 
			int shadowRID, 
			int rightShadowRID, 
			int leftShadowRID) {
		
		super();
		
		this.coverDecodingListener = handler;
		
		this.display = display;
		this.context = context;
		
		res = context.getResources();

		shadowBitmap = BitmapFactory.decodeResource(
				res, shadowRID);

		rightShadowBitmap = BitmapFactory.decodeResource(
				res, rightShadowRID);

		leftShadowBitmap = BitmapFactory.decodeResource(
				res, leftShadowRID);

		opt = new BitmapFactory.Options();	
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Cover doInBackground(String... params) {
		
        String url = params[0];
        
        if (isCancelled()) {
			clear();
			return null;
		}

		// With inJustDecodeBounds set, this first pass only fills outWidth and outHeight. A
		// failure here is ignored, and the second download decides the outcome.
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		opt.inJustDecodeBounds = true;
		
		try {
			is = new URL(url).openStream();
			originalBitmap = BitmapFactory.decodeStream(is,
					new Rect(), opt);
			is.close();
		} catch (Exception e) {
		}
		
		if (isCancelled()) {
			clear();
			return null;
		}
		
		// The sample size is the larger of the two rounded image-to-display ratios; e.g. a
		// 2400x3200 image on an 800x1280 display gives 3 and round(2.5)=3, so sample size 3.
		int reqWidth = Math.round((float) opt.outWidth / display.x);
		int reqHeight = Math.round((float) opt.outHeight / display.y);

		// Calculate inSampleSize
		int sampleSize = Math.max(reqWidth, reqHeight);
		
		if (isCancelled()) {
			clear();
			return null;
		}

		opt.inSampleSize = sampleSize;
		opt.inJustDecodeBounds = false;
		
		// Decode bitmap with inSampleSize set
		if (isCancelled()) {
			clear();
			return null;
		}

		// The stream is opened again because the first pass consumed it. Any failure here ends the
		// task with null.
		try {
			is = new URL(url).openStream();
			originalBitmap = BitmapFactory.decodeStream(is,
					new Rect(), opt);	
			is.close();
		} catch (Exception e) {
			clear();
			return null;
		}

		// Large layouts fit the whole cover inside the display; other layouts match the display
		// width.
		int scaleType = BitmapUtils.SCALE_TOUCH_W;
		if (context.getResources().getBoolean(R.bool.is_large_layout)) {
			scaleType = BitmapUtils.SCALE_TOUCH_IN;
		} 
		
		cover = BitmapUtils.getInstance().combineCoverImage(
                originalBitmap, shadowBitmap, rightShadowBitmap,
                leftShadowBitmap, display.x, display.y, scaleType);
		
		if (isCancelled()) {
			clear();
			return null;
		}
		
		try {
			is.close();
		} catch (Exception e) {
		}

		// The shadows are recycled after use, so this task cannot combine another cover.
		recycleBitmap(originalBitmap);
		recycleBitmap(shadowBitmap);
		recycleBitmap(rightShadowBitmap);
		recycleBitmap(leftShadowBitmap); 

		opt.requestCancelDecode();
		opt = null;
		display = null; 

		return cover;
	}

	/**
	 * Releases the stream, every bitmap, the options and any built cover when the task stops early
	 * or fails; opt and display are left null afterwards.
	 */
	protected void clear() {
		try {
			is.close();
		} catch (Exception e) {
		}

		recycleBitmap(originalBitmap);
		recycleBitmap(shadowBitmap);
		recycleBitmap(rightShadowBitmap);
		recycleBitmap(leftShadowBitmap); 
		
		opt.requestCancelDecode();
		opt = null;
		display = null; 
		
		if (null != cover) {
			recycleBitmap(cover.bitmap);

			if (null != cover.rect) cover.rect = null;
			cover = null;
		}
	}
	
	protected void recycleBitmap(Bitmap bmp) {
		if (null != bmp) {
			bmp.recycle();
		}
	}
	
	@Override
	protected void onPostExecute(Cover result) {
		// A null result is reported as an error, for instance an undecodable image for which
		// combineCoverImage returns null.
		if (null != result) {
			coverDecodingListener.onComplete(result);
		} else {
			coverDecodingListener.onError(new Exception("Cover bitmap decoding task failed!"));
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * A cancelled task reports an error here instead of going through onPostExecute.
	 */
	@Override
	protected void onCancelled(Cover result) {
		super.onCancelled(result);
		
		coverDecodingListener.onError(new Exception("Cover bitmap decoding task failed!"));
	}

}
