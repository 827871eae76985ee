/*
 * Looks up notification resources by name in the app's own package: a silhouette icon on Android
 * 5.0 and later, the regular icon before that, and an accent color.
 */
package com.brisanor.android.cmn.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

public class NotificationIconSupport
{
	static public int getNotificationIcon(Context context)
	{
	    boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	    // getIdentifier returns 0 when the drawable name is not found.
	    return useWhiteIcon ? context.getResources().getIdentifier("silhouette_notification_icon", "drawable", context.getPackageName())
	                     	    : context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
	}

    static public int getHighlightColor(Context context)
    {
        int colorIndex = context.getResources().getIdentifier("cpg_accent_color", "color", context.getPackageName());
        // An id of 0 means the color was not found, so white is used.
        return colorIndex > 0 ? context.getResources().getColor(colorIndex) : Color.WHITE;
    }
}
