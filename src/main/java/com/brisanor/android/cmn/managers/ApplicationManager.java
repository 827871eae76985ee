/*
 * Process-wide singleton holding state that activities share: the current activity, a fallback
 * application context, a foreground flag, and two force flags read by other code. It resolves
 * storage directories, preferring external app storage when it is mounted and falling back to
 * internal storage. Each directory path is stored after its first use, and the directory is
 * created. An incoming text message is shown as an alert dialog while the app is in the
 * foreground, otherwise as a system notification. setCurrentActivity or setApplicationContext must
 * be called before any method that needs a context.
 */
package com.brisanor.android.cmn.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.brisanor.android.cmn.utils.NotificationIconSupport;
import com.brisanor.android.cmn.utils.ResourcesUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationManager {
    private static final Logger logger = LoggerFactory.getLogger(ApplicationManager.class);

    /**
     * Created by the first getInstance call and kept for the rest of the process.
     */
    private static ApplicationManager instance = null;
	
	/**
	 * Directory paths stored after their first lookup and never recomputed. A later change in
	 * external storage state does not move them.
	 */
	private String tempDirPath = null;
	private String filesDirPath = null;
	private String publicationsDirPath = null;
	private String previewsDirPath = null;
	private boolean mForceResetLastReadForDownloadedPublications;
	private boolean mForceFullResync = false;
	private Activity currentActivity;

	private Context mApplicationContext;

	/**
	 * True between activityResumed and activityPaused. Each activity must report both lifecycle
	 * steps for this to stay accurate.
	 */
	private boolean activityVisible = false;
	
	/**
	 * Protected, yet getInstance always creates the base class.
	 */
	protected ApplicationManager() {
	}
	
	public boolean getForceResetLatReadForDownloadedPublications() {
		return mForceResetLastReadForDownloadedPublications;
	}
	
	public void setForceResetLastReadForDownloadedPublications(boolean force) {
		mForceResetLastReadForDownloadedPublications = force;
	}
	
	public boolean getForceFullResync() {
		return mForceFullResync;
	}
	
	public void setForceFullResync(boolean force) {
		mForceFullResync = force;
	}
	
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public void setApplicationContext(Context context) {
		mApplicationContext = context;
	}
	
	/**
	 * Prefers the current activity's application context and falls back to the one stored by
	 * setApplicationContext. Returns null if neither was set.
	 */
	public Context getApplicationContext() {
		if (currentActivity != null) {
			return currentActivity.getApplicationContext();
		}
		return mApplicationContext;
	}

	public void activityResumed() {
		activityVisible = true;
	}
	
	public void activityPaused() {
		activityVisible = false;
	}
	
	public boolean isApplicationInForeground() {
		return activityVisible;
	}

	public static ApplicationManager getInstance() {
		if (instance == null) {
			instance = new ApplicationManager();
		}
		
		return instance;
	}

	/**
	 * Screen size buckets below LARGE (small and normal) count as phones; large and xlarge do not.
	 * This needs a context, otherwise the chained call fails.
	 */
	public boolean isPhone() {
		return ((getApplicationContext().getResources().getConfiguration().screenLayout &
			     Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	/**
	 * Does nothing when no activity is current.
	 */
	public void keepScreenOn(boolean flag) {
		if (getCurrentActivity() == null) {
			return;
		}
		
		if (flag) {
            getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
	}
	
	public void handleReceivedTextMessage(String messageData, String alertTitle, Context context, Class<?> dstClass) {
		// The foreground branch builds the dialog on the current activity, so that activity must
		// be set while the flag is true.
		if (isApplicationInForeground()) {
        	//application is running and being displayed
        	
        	final AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
    		builder.setMessage(messageData);
    		builder.setTitle(alertTitle);
    		
    		// The OK label is looked up by resource name at runtime. With no click listener, the
    		// button only dismisses the dialog.
    		final int okButtonResourceId = ResourcesUtil.getResId(
    				getCurrentActivity().getApplicationContext(), 
    				"Global_Alert_OKButton_Title", ResourcesUtil.Type.STRING
    				);
    		
    		builder.setNeutralButton(okButtonResourceId, null);
    		builder.setCancelable(true);
    		
    		// The dialog is created and shown on the activity's main thread, whatever thread calls
    		// this method.
    		getCurrentActivity().runOnUiThread(new Runnable() {
    			public void run() {
    				AlertDialog dialog = builder.create();
    				dialog.show();
    			}
    		});
        } else {
        	//application is not running and not visible on the screen
        	//so we should obtain the standard notification manager
        	
        	Intent intent = new Intent(context, dstClass);
        	// CLEAR_TOP together with SINGLE_TOP delivers the intent to an existing dstClass
        	// instance instead of stacking a new one. The text travels in the "message" extra.
        	intent.setFlags(
        			Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(
        			"message", 
        			messageData);
        	
        	// Request code 0 with FLAG_UPDATE_CURRENT means each new message overwrites the extras
        	// of the previous pending intent.
        	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, 
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// On Android 8 and later the notification appears only if a channel with this id exists.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel_id");

		Notification notification = builder.setTicker(messageData)
				.setContentTitle(context.getResources().getString(ResourcesUtil.getResId(context, "app_name", ResourcesUtil.Type.STRING)))
				.setContentText(messageData)
				.setSmallIcon(NotificationIconSupport.getNotificationIcon(context))
				.setColor(NotificationIconSupport.getHighlightColor(context))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.build();
        	
        	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	// Notification id 0 is fixed, so a new message replaces the one already shown instead
        	// of adding another.
        	nm.notify(0, notification);
        }
	}
	
	/**
	 * A lookup failure for the app's own package is turned into an unchecked exception.
	 */
	public int getApplicationVersion() {
		Context context = getApplicationContext();
		
		PackageInfo packageInfo;
		int versionCode;
		
		try {
	        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
		
        return versionCode;
	}

    /**
     * Deletes ".library" under the files directory on a background thread. File.delete removes
     * only a file or an empty directory, and a failed delete is silent.
     */
    public void deleteUnnecessaryData() {
        String path = getFilesDirPath() + "/.library";

        final File libraryFile = new File(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (libraryFile.delete()) {
                    logger.debug("Delete unnecessary data finished.");
                }
            }
        }).start();
    }
	
	/**
	 * Uses the external cache when one exists and storage is mounted, otherwise the internal
	 * cache. The chosen path is stored and created once.
	 */
	public String getApplicationCacheDirPath() {
		if (this.tempDirPath == null) {
			File cacheDir = getApplicationContext().getExternalCacheDir();

			if (cacheDir != null && isExternalStorageWritable()) {
				this.tempDirPath = cacheDir.getAbsolutePath();
			} else {
				this.tempDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
			}
			
			(new File(this.tempDirPath)).mkdirs();
		}
		
		return this.tempDirPath;
	}

    /**
     * Not stored and always internal. Returns null when there is no context.
     */
    public String getInternalFilesDirPath() {
        if (getApplicationContext() == null) {
            return null;
        }

        getApplicationContext().getFilesDir().mkdirs();

        return getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Same external-first rule as the cache path. Publications and previews are nested under this
     * path.
     */
    public String getFilesDirPath() {
        if (this.filesDirPath == null) {
            File fileDir = getApplicationContext().getExternalFilesDir(null);

            if (fileDir != null && isExternalStorageWritable()) {
                this.filesDirPath = fileDir.getAbsolutePath();
            } else {
                this.filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
            }
            
            (new File(this.filesDirPath)).mkdirs();
        }

        return this.filesDirPath;
    }
	
	/**
	 * Hidden ".publications" folder under the files directory, created on first request.
	 */
	public String getPublicationsDirPath() {
		if (this.publicationsDirPath == null) {
			this.publicationsDirPath = this.getFilesDirPath() + "/.publications";
			(new File(this.publicationsDirPath))
				.mkdirs();
		}
		
		return this.publicationsDirPath;
	}
	
	/**
	 * Hidden ".previews" folder under the files directory, created on first request.
	 */
	public String getPreviewsDirPath() {
		if (this.previewsDirPath == null) {
			this.previewsDirPath = this.getFilesDirPath() + "/.previews";
			(new File(this.previewsDirPath))
				.mkdirs();
		}

		return this.previewsDirPath;
	}
	
	/**
	 * Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
	 */
	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
}
