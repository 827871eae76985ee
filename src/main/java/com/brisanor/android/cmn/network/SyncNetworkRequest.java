package com.brisanor.android.cmn.network;

import com.brisanor.android.cmn.interfaces.IJSONNetworkRequest;
import com.brisanor.android.cmn.network.serializer.JSONResponseSerializer;

import org.json.JSONObject;

import java.util.Date;

/**
 * Library sync: action Sync with the newest local modification date, in seconds since the epoch,
 * as latest_modification_date. The server answers the changes made since then as JSON.
 */
public class SyncNetworkRequest extends BaseCoverpageNetworkRequest implements IJSONNetworkRequest {

    public SyncNetworkRequest(Date latestModificationDate) {
        super(NetworkRequestMethod.GET, "Sync");
        this.setRequestParameter("latest_modification_date", String.valueOf(latestModificationDate.getTime() / 1000));
        this.setResponseSerializer(new JSONResponseSerializer());
    }

    @Override
    public JSONObject getJSONResponse() {
        return (JSONObject) getResponseSerializer().getSerializedResponse();
    }
}
