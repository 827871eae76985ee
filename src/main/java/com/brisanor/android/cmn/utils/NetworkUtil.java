package com.brisanor.android.cmn.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtil
{
	private static final Logger logger = LoggerFactory.getLogger(NetworkUtil.class);
	
	/**
	 * True when the active network is connected. When it is not and showAlertIfNone is set, an
	 * activity context shows the host-unreachable alert.
	 */
	public static boolean checkInternetConnection(Context context, boolean showAlertIfNone)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean connected = networkInfo != null && networkInfo.isConnected();
		
		if (!connected && showAlertIfNone && context instanceof Activity)
			showErrorAlert((Activity) context, "NetworkManager_HostUnreachableAlert_Body");
		
		return connected;
	}
	
	/**
	 * Generic alert for a failed exchange with the server, whatever the cause.
	 */
	public static void showUnknownConnectionAlert(Activity activity)
	{
		showErrorAlert(activity, "NetworkManager_UnknownConnectionAlert_Body");
	}
	
	private static void showErrorAlert(Activity activity, String messageName)
	{
		// Callers pass the current activity, which is null while no activity is resumed.
		if (activity == null)
		{
			logger.warn("No activity to show the connection alert on.");
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ResourcesUtil.getResId(activity, "Global_Alert_Error_Title", ResourcesUtil.Type.STRING));
		builder.setMessage(ResourcesUtil.getResId(activity, messageName, ResourcesUtil.Type.STRING));
		builder.setPositiveButton(ResourcesUtil.getResId(activity, "Global_Alert_OKButton_Title", ResourcesUtil.Type.STRING), null);
		builder.create().show();
	}
}
