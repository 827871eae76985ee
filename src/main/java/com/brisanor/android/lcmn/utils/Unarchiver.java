/*
 * Extracts a zip file into a destination directory on a background thread and reports back through
 * Handlers created with the instance. unarchiveWithCompletionHandler starts the thread, and
 * unarchive writes each entry, posting progress whenever it moves by more than 0.02. On
 * completion, onRequestCompleted passes any recorded error, or success, to the CompletionHandler.
 * The first failing entry stops extraction, and the error field carries the outcome from the
 * worker thread to that callback.
 */
package com.brisanor.android.lcmn.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Unarchiver
{
	private float progress;

	/**
	 * Progress is the fraction, from 0 to 1, of zip entries processed so far.
	 */
	protected synchronized float getProgress() {
		return progress;
	}
	
	protected synchronized void setProgress(float progress) {
		this.progress = progress;
	}
	
	private static final Logger logger = LoggerFactory.getLogger(Unarchiver.class);

	public interface CompletionHandler
	{
		public void onSuccess(Object object);
		
		public void onError(Throwable error);
	}

	public interface ProgressHandler
	{
		public void onProgressUpdate(float progress);
	}
	
	private String zipFilePath;
	private String outputDestinationPath;
	
	private CompletionHandler completionHandler;
	private ProgressHandler progressHandler;

	private Throwable error;

	private Thread thread;

	// ----------- Handler implementation -----------------

	final Handler mainThreadHandler = new Handler();
	final Runnable mainThreadCompletionHandlerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			onRequestCompleted();
		}
	};

	/**
	 * new Handler() binds to the Looper of the thread that constructs the Unarchiver. The object
	 * must therefore be built on a thread with a Looper, normally the main thread, and both
	 * callbacks then run there.
	 */
	final Handler mainThreadProgressHandler = new Handler();
	final Runnable mainThreadProgressHandlerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			onProgressUpdate();
		}
	};
	
	// ---------------------------------------------------

	public Unarchiver(String zipFilePath, String destDirectory)
	{
		this.zipFilePath = zipFilePath;
		this.outputDestinationPath = destDirectory;
		
		if (new File(outputDestinationPath).isDirectory())
		{
			createSubdirectoryIfNotExist("");
		}
	}

	public void setProgressHandler(ProgressHandler handler)
	{
		progressHandler = handler;
	}

	/**
	 * Progress is reset but error is not, so reusing an instance reports any earlier error again.
	 * The completion callback is posted even when extraction fails.
	 */
	public void unarchiveWithCompletionHandler(CompletionHandler handler)
	{
		this.completionHandler = handler;
		this.progress = 0f;

		thread = new Thread()
		{
			public void run()
			{
				unarchive();
				mainThreadHandler.post(mainThreadCompletionHandlerRunnable);
			}
		};

		thread.start();
	}

	private void unarchive()
	{
		File dir = new File(outputDestinationPath);
		if (!dir.exists())
			dir.mkdirs();

		try
		{			
			ZipFile zipfile = new ZipFile(this.zipFilePath);
			byte[] buffer = new byte[1024];
			InputStream input;
			FileOutputStream fos;
			int count;
			int read;
			
			logger.debug("Number of elements in zip: " + zipfile.size());

			@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipfile
					.entries();
			count = 0;
			while (entries.hasMoreElements())
			{
				try
				{					
					ZipEntry entry = entries.nextElement();
					
					// Entry names are appended directly, so outputDestinationPath must end with a
					// separator; e.g. "/books/" plus "ch1/a.html" gives "/books/ch1/a.html".
					String extractFilePath = outputDestinationPath + entry.getName();
					logger.debug("extract " + extractFilePath);

					// Reject entries that would be written outside the destination
					String destCanonical = new File(outputDestinationPath).getCanonicalPath();
					// Canonical paths resolve ".." and links. An entry such as "../x" that lands
					// outside the destination throws, is recorded as the error and stops the loop.
					String entryCanonical = new File(extractFilePath).getCanonicalPath();
					if (!entryCanonical.equals(destCanonical)
							&& !entryCanonical.startsWith(destCanonical + File.separator))
					{
						throw new Exception("Entry is outside of the target directory: " + entry.getName());
					}
					
					if (!entry.isDirectory())
					{
						File directory = new File(extractFilePath).getParentFile();
									
						if (directory != null && !directory.exists())
						{
									directory.mkdirs();
						}
							
						// Write contents of file from zipfile to file system.
						fos = new FileOutputStream(extractFilePath);
						input = null;
						try
						{
							input = zipfile.getInputStream(entry);
							while ((read = input.read(buffer)) != -1)
								fos.write(buffer, 0, read);
						}
						finally
						{
							// Close inputs and outputs, also when reading or writing fails.
							fos.close();
							if (input != null)
								input.close();
						}
					} else {
						File dirEntry = new File(extractFilePath);
						dirEntry.mkdirs();
					}
				} catch (Exception ex) {
					// A failure on any entry stops the loop, and the remaining entries stay
					// unwritten.
					logger.error(ex.getMessage());
					error = ex;
					break;
				}
				count++;
				// Updates are posted only when progress has moved more than 0.02 since the last
				// post; with 100 entries that is about every third entry.
				float progress = (float) count / zipfile.size();
				if (java.lang.Math.abs(progress - this.progress) > 0.02)
				{
					this.progress = progress;
					mainThreadHandler.post(mainThreadProgressHandlerRunnable);
				}
			}
			
			// If no entry failed but fewer entries were counted than the zip reports, a generic
			// error is recorded.
			if (zipfile.size() != count && error == null) {
				error = new Exception("Files were not properly unpacked");
			}

			zipfile.close();
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			error = e;
		}
	}

	protected void onRequestCompleted()
	{
		if (completionHandler != null)
		{
			if (error != null)
			{
				completionHandler.onError(error);
			}
			else
			{
				// Success carries no result object.
				completionHandler.onSuccess(null);
			}
		}
	}

	protected void onProgressUpdate()
	{
		if (progressHandler != null)
		{
			progressHandler.onProgressUpdate(this.getProgress());
		}
	}

   private void createSubdirectoryIfNotExist(String dirName)
   {
        File file = new File(outputDestinationPath + dirName);
        if (!file.isDirectory())
        {
            file.mkdirs();
        }
   }
}
