/*
 * Toggles an activity's status bar and support action bar. Each method casts its context to
 * AppCompatActivity, so the context must be one. Before Android 4.1 the status bar is driven by
 * window fullscreen flags, and from 4.1 onward by decor view system UI flags; hiding or showing
 * the status bar also hides or shows the action bar.
 */
package com.brisanor.android.cmn.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class WindowAppearanceUtil
{
	public static void hideStatusBar(Context context)
	{
    	AppCompatActivity activity = (AppCompatActivity)context;
		if (activity == null)
			return;
		
		Window window = activity.getWindow();
		// setFlags changes only the bits in the mask, so hiding sets FULLSCREEN and clears
		// FORCE_NOT_FULLSCREEN in one call; showStatusBar does the reverse.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{ 
		    // 4.0
			if (window != null)
		        window.setFlags(
		            WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		else
		{								
			View decorView = (window != null) ? window.getDecorView() : null;
			if (decorView != null)
				decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		
		hideActionBar(context);
	}
	
	public static void showStatusBar(Context context)
	{
    	AppCompatActivity activity = (AppCompatActivity)context;
		if (activity == null)
			return;
		
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
		    // 4.0
			if (window != null)
		        window.setFlags(
		            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
		            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} 
		else
		{
			// 4.1+
			View decorView = (window != null) ? window.getDecorView() : null;
			// LAYOUT_FULLSCREEN is set both when hiding and when showing, so content stays laid
			// out under the status bar and does not shift when the bar appears or disappears.
			if (decorView != null)
				decorView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		showActionBar(context);
	}	
	
	public static void hideActionBar(Context context)
    {
    	AppCompatActivity activity = (AppCompatActivity)context;
		if (activity == null)
			return;
        
        if (activity instanceof AppCompatActivity)
        {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
    }    

    public static void showActionBar(Context context)
    {
    	AppCompatActivity activity = (AppCompatActivity)context;
		if (activity == null)
			return;

        if (activity instanceof AppCompatActivity)
        {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
                actionBar.show();
        }
    }
}
