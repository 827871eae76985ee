/*
 * Sends a POST authentication request with the username and password given at construction, then
 * reports the result through an AuthenticationDataProvider completion handler. On success, the raw
 * reply is first checked for a server-side refusal, which becomes an Exception. Otherwise the
 * request's response serializer supplies the data handed on. Network failures reach the handler
 * directly with null data.
 */
package com.brisanor.android.ve.managers.authentication;

import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.cmn.network.NetworkRequest;
import com.brisanor.android.lcmn.managers.authentication.AuthenticationDataProvider;
import com.brisanor.android.ve.network.ViewerAuthenticateNetworkRequest;

import org.json.JSONObject;

public class ViewerAuthenticationDataProvider implements AuthenticationDataProvider {

    /*========================================================
    Data
     ========================================================*/

    // Data fields required for network request.
    private String mUsername;
    private String mPassword;

    /*========================================================
    Initializers
     ========================================================*/

    public ViewerAuthenticationDataProvider(String username, String password) {
        this.mUsername = username;
        this.mPassword = password;
    }

    /*========================================================
    Implementation
     ========================================================*/

    //region AuthenticationDataProvider implementation

    @Override
    public void runWithCompletionHandler(final AuthenticationDataProvider.CompletionHandler completion) {
        // A new request is built on every call, so a provider can be run more than once with the
        // same credentials.
        ViewerAuthenticateNetworkRequest authenticateNetworkRequest = new ViewerAuthenticateNetworkRequest(NetworkRequest.NetworkRequestMethod.POST, mUsername, mPassword);

        authenticateNetworkRequest.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object data) {

                // The refusal check runs before the serializer is read, so a refused login never
                // passes data to the handler.
                Exception parseError = parseError(data);
                if (parseError != null) { completion.onComplete(parseError, null); return; }

                Object serializedData = authenticateNetworkRequest.getResponseSerializer().getSerializedResponse();

                completion.onComplete(null, serializedData);
            }

            @Override
            public void onError(Exception error) {
                completion.onComplete(error, null);
            }
        });
    }

    /**
     * Only a reply whose "response" is "KO" (compared ignoring case) and that has "custom.message"
     * yields an Exception. For example, {"response":"ko","custom":{"message":"Bad password"}}
     * gives Exception("Bad password"). Non-JSON data, a KO without a message, or any other reply
     * returns null and is treated as success.
     */
    protected Exception parseError(Object data) {

        // Is data correct?
        JSONObject jsonData = null;
        if (data != null && data instanceof JSONObject) {
            jsonData = (JSONObject)data;
        }
        if (jsonData == null) { return null; }

        try {
            if (jsonData.has("response") && jsonData.getString("response").equalsIgnoreCase("KO") && jsonData.has("custom")) {
                JSONObject customData = jsonData.getJSONObject("custom");
                if (customData.has("message")) {
                    return new Exception(customData.getString("message"));
                }
            }
        } catch (Exception e) {
            // A failed JSON lookup, such as "custom" not being an object, is treated as no error
            // rather than reported.
            return null;
        }

        return null;
    }

    //endregion
}
