package com.brisanor.android.cmn.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Point;
import android.os.AsyncTask;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes an image file on a background thread, sampled down to roughly the display size, and
 * reports the result to the listener on the UI thread.
 */
public class BitmapDecodingTask extends AsyncTask<String, Void, Bitmap>
{
	public interface BitmapDecodingListener 
	{
		public void onComplete( Bitmap bitmap );
		public void onError( Exception e );
	}

	private static final Logger logger = LoggerFactory.getLogger( BitmapDecodingTask.class );
	
	private File mFile;
	private Options mOpts;
	private BitmapDecodingListener mListener;
	private Point mDisplay;

	public BitmapDecodingTask( BitmapDecodingListener listener, Point display )
	{
		this.mListener = listener;
		this.mDisplay = display;
	}

	public BitmapDecodingTask( BitmapDecodingListener listener, Point display, Options opts )
	{
		this.mListener = listener;
		this.mDisplay = display;
		this.mOpts = opts;
	}
	
	/**
	 * Cancel the decoding of the current bitmap and the task itself.
	 * 
	 * @return the result of cancelling the task
	 */
	public boolean cancelDecode()
	{
		if (this.mFile != null)
			logger.debug( "Canceling decode of " + this.mFile.getName() );
		else
			logger.debug("Canceling decode task really soon.");

		// requestCancelDecode lets a decode already running inside BitmapFactory stop early,
		// because the same Options object is passed to it. cancel(true) alone only interrupts the
		// thread.
		if (this.mOpts != null)
			this.mOpts.requestCancelDecode();

		return this.cancel( true );
	}

	@Override
	protected Bitmap doInBackground( String... pageSrc )
	{
		// Stop early if this task has already been canceled.
		if (isCancelled())
			return null;

		if (mOpts == null)
			mOpts = new Options();

		String fileName = pageSrc[0];
		mFile = new File( fileName );
		// The first pass only fills outWidth/outHeight and allocates no pixels, so bitmap is null here.
		mOpts.inJustDecodeBounds = true;

		Bitmap bitmap = BitmapFactory.decodeFile( mFile.getAbsolutePath(), mOpts );

		if (isCancelled())
			return null;

		// Each ratio is floored, then the smaller is kept. A 3000x2000 image on a 1080x1920
		// display gives floor(2.77)=2 and floor(1.04)=1, so scale is 1. It becomes 2 below because
		// 3000 > 2048. BitmapFactory treats a scale of 0 or 1 the same.
		int scale = Math.min( (int) Math.floor( (float) mOpts.outWidth / mDisplay.x ),
				(int) Math.floor( (float) mOpts.outHeight / mDisplay.y ) );

		if (mOpts.outWidth > 2048 || mOpts.outHeight > 2048)
		{
			// Bitmaps larger than 2048 in either dimension are sampled down at least by 2.
			if (scale == 1)
				scale = 2;
		}

		mOpts.inSampleSize = scale;
		mOpts.inJustDecodeBounds = false;
		try
		{
			bitmap = BitmapFactory.decodeFile( mFile.getAbsolutePath(), mOpts );
		}
		catch( OutOfMemoryError err )
		{
			// After an OutOfMemoryError, bitmap is still the null from the bounds pass, so the listener
			// gets onError.
			logger.error( "Out of memory exception for file: " + mFile.getName() );
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute( Bitmap result )
	{
		if (mListener != null)
		{
			if (result != null)
				mListener.onComplete( result );
			else
				mListener.onError( new Exception( "Bitmap decoding task failed!" ) );
		}

		this.clear();
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	/**
	 * Runs instead of onPostExecute once the task is cancelled. A decoded bitmap is recycled
	 * because no caller will receive it, and the listener still gets onError.
	 */
	@Override
	protected void onCancelled( Bitmap result )
	{
		super.onCancelled( result );

		if (result != null)
		{
			logger.debug( "onCanceled of " + this.mFile.getName() + " and result is not null" );
			result.recycle();
		}
		else
		{
			if (this.mFile != null)
				logger.debug( "onCanceled of " + this.mFile.getName() );
		}

		if (mListener != null)
			mListener.onError( new Exception( "Bitmap decoding task failed!" ) );

		this.clear();
	}

	protected void clear()
	{
		mListener = null;
		mDisplay = null;
		mFile = null;
	}

}
