package com.brisanor.android.cmn.network.serializer;

import org.json.JSONObject;

/**
 * Reads the body as UTF-8 text holding a JSON object; the result is a JSONObject.
 */
public class JSONResponseSerializer extends ResponseSerializer {

    @Override
    public void serializeResponse(byte[] responseData) throws Exception {
        serializedResponse = new JSONObject(new String(responseData, "UTF-8"));
    }
}
