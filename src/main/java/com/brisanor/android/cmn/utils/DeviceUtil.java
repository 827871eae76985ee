package com.brisanor.android.cmn.utils;

import android.os.Build;

public class DeviceUtil
{
	/**
	 * Manufacturer and model, for example "Google Pixel 7"; the manufacturer is left out when the
	 * model already starts with it.
	 */
	public static String getDeviceModel()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (manufacturer == null || model.toLowerCase().startsWith(manufacturer.toLowerCase()))
			return model;
		return manufacturer + " " + model;
	}
	
	/**
	 * The Android release, for example "14".
	 */
	public static String getSystemVersion()
	{
		return Build.VERSION.RELEASE;
	}
}
