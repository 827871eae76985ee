package com.brisanor.android.ve.network;

import com.brisanor.android.cmn.interfaces.IJSONNetworkRequest;
import com.brisanor.android.cmn.network.NetworkRequest;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.managers.authentication.ViewerAuthenticationManager;

import org.json.JSONObject;

/**
 * This network request represents, request for sync all active titles/publications in the account.
 * 
 */
public class ViewerSyncNetworkRequest extends ViewerNetworkRequest implements IJSONNetworkRequest {

	/**
	 * Creates the network request.
	 * 
	 * @param networkRequestMethod
	 *            Type of the request.
	 * @param titleRecordId
	 *            Id of the title to sync.
	 */
	public ViewerSyncNetworkRequest(NetworkRequest.NetworkRequestMethod networkRequestMethod, long titleRecordId) {
		super(networkRequestMethod, "Sync");
		setRequestParameter("title_id", String.valueOf(titleRecordId));
		// The session id is read once, when the request is built. A request built before
		// authentication keeps whatever id the manager held at that moment.
		setRequestParameter("sid", ViewerCpgManager.getInstance().getEntity(ViewerAuthenticationManager.class).getSessionId());
	}

	/**
	 * Depends on the JSONResponseSerializer set in ViewerNetworkRequest producing a JSONObject.
	 * Any other response type fails this cast.
	 */
	@Override
	public JSONObject getJSONResponse() {
		return (JSONObject) getResponseSerializer().getSerializedResponse();
	}
}
