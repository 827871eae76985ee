package com.brisanor.android.cmn.interfaces;

import com.brisanor.android.cmn.network.INetworkRequest;

import org.json.JSONObject;

/**
 * A request whose response is a JSON object, available once the request has finished.
 */
public interface IJSONNetworkRequest extends INetworkRequest {

    JSONObject getJSONResponse();

}
