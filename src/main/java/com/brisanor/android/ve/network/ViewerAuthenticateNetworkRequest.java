package com.brisanor.android.ve.network;

import com.brisanor.android.cmn.network.NetworkRequest;

/**
 * This network request represents, request for user authentication.
 * 
 */
public class ViewerAuthenticateNetworkRequest extends ViewerNetworkRequest {

	/**
	 * Creates the network request.
	 * 
	 * @param networkRequestMethod
	 *            Type of the request.
	 * @param username
	 *            Username.
	 * @param password
	 *            User password.
	 */
	public ViewerAuthenticateNetworkRequest(NetworkRequest.NetworkRequestMethod networkRequestMethod, String username, String password) {
		// The super constructor already sets app, the optional device_language and a JSON response
		// serializer. The parameters below are added on top of those.
		super(networkRequestMethod, "Authenticate_User");
		setRequestParameter("response_format", "json");
		setRequestParameter("username", username);
		setRequestParameter("password", password);
	}
}
