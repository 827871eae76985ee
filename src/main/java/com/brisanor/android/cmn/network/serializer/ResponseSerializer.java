package com.brisanor.android.cmn.network.serializer;

/**
 * Turns the body of a finished response into an object. The result stays available from
 * getSerializedResponse until the next response is serialized.
 */
public abstract class ResponseSerializer {

    protected Object serializedResponse;

    /**
     * Throws when the body is not in the expected format; the request then reports the exception
     * as its error.
     */
    public abstract void serializeResponse(byte[] responseData) throws Exception;

    public Object getSerializedResponse() {
        return serializedResponse;
    }
}
