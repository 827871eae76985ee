package com.brisanor.android.ve.network;

import com.brisanor.android.cmn.network.NetworkRequest;
import com.brisanor.android.cmn.network.serializer.JSONResponseSerializer;
import com.brisanor.android.lcmn.network.CoverpageNetworkRequest;

/**
 * Super class for Viewer network requests. It sets the needed parameters for the request.
 * 
 */
public class ViewerNetworkRequest extends CoverpageNetworkRequest {

	/**
	 * This is static and is only read when a request is constructed. Requests built while it is
	 * null are sent without device_language.
	 */
	public static String DEVICE_LANGUAGE;

	/**
	 * Creates the network request.
	 * 
	 * @param networkRequestMethod
	 *            Type of the request.
	 * @param action
	 *            Action to perform.
	 */
	public ViewerNetworkRequest(NetworkRequest.NetworkRequestMethod networkRequestMethod, String action) {
		super(networkRequestMethod, action);
		setRequestParameter("app", "Viewer");
		if (DEVICE_LANGUAGE != null) {
			setRequestParameter("device_language", DEVICE_LANGUAGE);
		}
		setResponseSerializer(new JSONResponseSerializer());
	}
}
