/*
 * Downloads a cover image in full and frames it with the library shadow drawables through
 * BitmapUtils.combineCoverImage, fitted inside the display size. The framed bitmap goes to an
 * optional handler on the UI thread. Failures are logged and yield a null bitmap rather than an
 * exception.
 */
package com.brisanor.android.lcmn.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;

import com.brisanor.android.lcmn.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoverWorkerTask extends AsyncTask<String, Void, Bitmap>
{

	private static String LOG_TAG = "CoverWorkerTask";
	private Context mContext;
	private Point mDisplay;

	private static final Logger logger = LoggerFactory.getLogger(CoverWorkerTask.class);

	public interface CoverWorkerHandler
	{
		public void onComplete(Bitmap bitmap);
	}

	private CoverWorkerHandler mHandler;

	public CoverWorkerTask(CoverWorkerHandler handler, Context context,
			Point display)
	{
		super();

		this.mHandler = handler;
		this.mContext = context;
		this.mDisplay = display;
	}

	/**
	 * Download errors leave coverBitmap null; combineCoverImage then returns null, and the handler
	 * receives null.
	 */
	@Override
	protected Bitmap doInBackground(String... params)
	{
		String url = params[0];

		URL imgUrl;
		URLConnection urlConnection;

		InputStream inputStream = null;
		BufferedInputStream buf = null;
		Bitmap coverBitmap = null;
		try
		{
			imgUrl = new URL(url);
			urlConnection = imgUrl.openConnection();
			urlConnection.connect();

			inputStream = urlConnection.getInputStream();
			buf = new BufferedInputStream(inputStream);
			// The image is decoded at full resolution, with no sampling, before being scaled to
			// the display.
			coverBitmap = BitmapFactory.decodeStream(buf);
			buf.close();
			inputStream.close();

		}
		catch (MalformedURLException e)
		{
			logger.error("Invalid url format.");
		}
		catch (IOException e)
		{
			logger.error("Open connection failed.");
		}

		// The shadow drawables are decoded afresh on every run.
		Resources res = mContext.getResources();
		Bitmap shadowBitmap = BitmapFactory.decodeResource(res,
				R.drawable.library_cover_bottom_shadow);

		Bitmap rightShadowBitmap = BitmapFactory.decodeResource(res,
				R.drawable.library_cover_right_shadow);

		Bitmap leftShadowBitmap = BitmapFactory.decodeResource(res,
				R.drawable.library_cover_right_shadow);

		BitmapUtils.Cover cover = BitmapUtils.getInstance().combineCoverImage(
						coverBitmap, 
						shadowBitmap, 
						rightShadowBitmap,
						leftShadowBitmap, 
						this.mDisplay.x, 
						this.mDisplay.y, 
						BitmapUtils.SCALE_TOUCH_IN);
		// No cover is produced when the image could not be loaded
		return cover != null ? cover.bitmap : null;
	}

	/**
	 * When mHandler is null, the result is dropped.
	 */
	@Override
	protected void onPostExecute(Bitmap result)
	{
		super.onPostExecute(result);

		if (null != mHandler)
		{
			mHandler.onComplete(result);
		}
	}
}
