/*
 * Local file helpers: opening a file stream that yields null instead of throwing, a blocking byte
 * copy, and an asynchronous copy that runs that same copy on an AsyncTask and reports the outcome
 * to a listener.
 */
package com.brisanor.android.cmn.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil 
{
    /**
     * Callback for copyFileAsync; one of its two methods is called per copy, from onPostExecute.
     */
    public interface OnFileCopyListener
    {
        void onCopyFileComplete();
        void onCopyFileError(Exception e);
    }

    /**
     * Failures to open, including a missing file, are printed and turned into a null return, so
     * callers must check for null and close the stream they receive.
     */
    public static InputStream getInputStream( String path )
    {
        File file;
        FileInputStream inStream;

        try
        {
            file = new File( path );
            inStream = new FileInputStream(file);
        }
        catch (IOException e)
        {
            inStream = null;
            e.printStackTrace();
        }

        return inStream;
    }

    public static void copyFile( File src, File dst ) throws IOException
    {
        InputStream in = new FileInputStream(src);

        try
        {
            // Missing parent directories are created first so the output stream can be opened for
            // a destination whose folder does not exist yet.
            dst.getParentFile().mkdirs();
            dst.createNewFile();
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            try
            {
                // Copies in 1024-byte chunks until read reports end of stream; the finally blocks
                // close both streams even when a read or write throws.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    static public void copyFileAsync(final File src, final File dst, final OnFileCopyListener listener)
    {
        new AsyncTask<File, Void, Void>()
        {
            private Exception error = null;

            @Override
            protected Void doInBackground(File... params)
            {
                try
                {
                    copyFile(params[0], params[1]);
                }
                catch (Exception e)
                {
                    // Any failure is kept in this field so that onPostExecute, which runs on the
                    // main thread, can report it to the listener.
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                if (error != null)
                    listener.onCopyFileError(error);
                else
                    listener.onCopyFileComplete();
                error = null;
            }

        }.execute(src, dst);
    }
}
