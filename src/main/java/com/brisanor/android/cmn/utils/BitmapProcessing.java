package com.brisanor.android.cmn.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Helpers that decode bitmaps sampled by a power of two so they stay close to a requested size.
 */
public class BitmapProcessing 
{

	// Calculate the sample size to decode a bitmap 
	// 
	public static int calculateSampleSize
	(
		BitmapFactory.Options options, 
		int reqWidth, 
		int reqHeight
	) 
	{
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int sampleSize = 1;

	    // Worked case: a 4000x3000 image with a 1000x1000 request has halves of 2000x1500. 2000/1
	    // and 1500/1 both exceed 1000, so the sample size becomes 2. 2000/2 is not above 1000, so
	    // the loop stops and the image decodes at 2000x1500. An image already within the request
	    // returns 1.
	    if (height > reqHeight || width > reqWidth) 
	    {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Double the sample size while both halved dimensions stay larger than requested.
	        while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth)
	            sampleSize *= 2;
	    }

	    return sampleSize;
	}
	
	// Decode a sampled bitmap
	// 
	public static Bitmap decodeSampledBitmap
	(
		InputStream bitmapStream,
		int reqWidth,
		int reqHeight
	)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
			
	    options.inJustDecodeBounds = true;
	    // Bounds pass: only outWidth and outHeight are filled. It reads the stream, so the stream is
	    // buffered and reset to its start for the second decode.
	    bitmapStream = new BufferedInputStream(bitmapStream);
	    bitmapStream.mark(Integer.MAX_VALUE);
	    BitmapFactory.decodeStream(bitmapStream, null, options);
	    try
	    {
	    	bitmapStream.reset();
	    }
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    }

	    // Calculate inSampleSize
	    options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    
		return BitmapFactory.decodeStream(bitmapStream, null, options);
	}
	
	
	// Decode a sampled bitmap from an entry of the publication zip on external storage
	// 
	public static Bitmap decodeSampledBitmap
	(
		String bitmapSrc, 
		int reqWidth, 
		int reqHeight
	) 
	{
		// First decode with inJustDecodeBounds=true to check dimensions
	    File file = new File( Environment.getExternalStorageDirectory(), "Android/obb/publication.zip" );

	    ZipFile zipFile = null;
	    ZipEntry zipEntry = null;
	    InputStream inputStream = null;
	    
	    try
	    {
	    	// The source is publication.zip under Android/obb on external storage. bitmapSrc names
	    	// an entry inside that archive.
	    	zipFile = new ZipFile( file );
	    	zipEntry = zipFile.getEntry( bitmapSrc );
	    	if (zipEntry != null)
	    		inputStream = zipFile.getInputStream( zipEntry );
	    } 
	    catch (ZipException e)
	    {
	    	e.printStackTrace();
	    } 
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    }

	    // A missing or unreadable archive or entry gives null.
	    if (inputStream == null)
	    {
	    	close(zipFile);
	    	return null;
	    }
	  	
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(inputStream, null, options);
	    close(inputStream);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    
	    // A fresh entry stream is opened because the bounds pass consumed the first one.
	    try 
	    {
		   inputStream = zipFile.getInputStream( zipEntry );
	    } 
	    catch (IOException e) 
	    {
		   e.printStackTrace();
	    }

	    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
	    close(inputStream);
	    close(zipFile);
	    return bitmap;
	}

	private static void close(Closeable closeable)
	{
	    if (closeable == null)
	    	return;

	    try
	    {
	    	closeable.close();
	    }
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    }
	}
	
}
