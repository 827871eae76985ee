/*
 * Saves a bitmap as a PNG and reads it back from one file whose location is set through chained
 * setters; save and load both build the path with createFile, so the same settings must be in
 * place for both calls. The defaults are image.png in a folder named images in app-private
 * storage.
 */
package com.brisanor.android.cmn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver
{
    private Context context;
    private String fileName = "image.png";
    private String dirName  = "images";
    private boolean external;

    public ImageSaver(Context context)
    {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName)
    {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setExternal(boolean external)
    {
        this.external = external;
        return this;
    }

    public ImageSaver setDirName(String dirName)
    {
        this.dirName = dirName;
        return this;
    }

    /**
     * Returns true unless opening the file or compressing throws; the quality value of 100 does
     * not matter for PNG, which is lossless.
     */
    public boolean save(Bitmap bitmap)
    {
        FileOutputStream fos = null;
        boolean ret = true;
        try
        {
            fos = new FileOutputStream(createFile());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = false;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when the file cannot be opened or the decode throws; BitmapFactory can also
     * return null for data it cannot decode.
     */
    public Bitmap load()
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(createFile());
            return BitmapFactory.decodeStream(fis);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private File createFile()
    {
        // External mode uses the app's external files directory named dirName; otherwise getDir
        // returns a private directory, creating it when it does not exist.
        File dir = external ? context.getExternalFilesDir(dirName) : context.getDir(dirName, Context.MODE_PRIVATE);
        return new File(dir, fileName);
    }

}
