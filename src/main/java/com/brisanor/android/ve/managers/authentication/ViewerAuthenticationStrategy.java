/*
 * Turns a data provider's login reply into a User, a Result and an optional custom message. If the
 * provider reports an error, the result is ERROR and that error is forwarded. Otherwise the reply
 * is parsed into a new User, and the message is read from "custom.message". The handler receives
 * the parsing error, which is null on success. The getters hold meaningful values only after the
 * completion handler has been called.
 */
package com.brisanor.android.ve.managers.authentication;

import com.brisanor.android.lcmn.managers.authentication.AuthenticationDataProvider;
import com.brisanor.android.lcmn.managers.authentication.AuthenticationStrategy;
import com.brisanor.android.ve.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerAuthenticationStrategy extends AuthenticationStrategy {

    /*========================================================
    Enums
     ========================================================*/

    public enum Result {
        LOGIN_SUCCEDED,
        ERROR;
    }

    /*========================================================
    Data
     ========================================================*/

    private Error mParsingError;
    private User mUser;
    /**
     * Null until a reply has been handled.
     */
    private Result mAuthenticationResult;
    private String mCustomMessage;

    /*========================================================
    Accessors
     ========================================================*/

    public User getUser() {
        return mUser;
    }

    public Result getAuthenticationResult() {
        return mAuthenticationResult;
    }

    public String getCustomMessage() {
        return mCustomMessage;
    }

    public boolean hasCustomMessage() {
        return (mCustomMessage != null && !mCustomMessage.isEmpty());
    }

    /*========================================================
    Initializer
     ========================================================*/

    public ViewerAuthenticationStrategy(AuthenticationDataProvider dataProvider) {
        super(dataProvider);
    }

    /*========================================================
    Implementation
     ========================================================*/

    @Override
    public void runWithCompletionHandler(final AuthenticationStrategy.CompletionHandler completion) {
        // The base class is given the handler before the provider runs.
        super.runWithCompletionHandler(completion);

        dataProvider.runWithCompletionHandler(new AuthenticationDataProvider.CompletionHandler() {
            @Override
            public void onComplete(Throwable error, Object data) {

                if (error != null) {
                    mAuthenticationResult = ViewerAuthenticationStrategy.Result.ERROR;
                    completion.onComplete(error);
                } else {
                    JSONObject jsonData = (JSONObject)data;
                    mAuthenticationResult = parseResponseWithResponseData(jsonData);
                    mCustomMessage = parseCustomMessage(jsonData);
                    // mParsingError is set only when this response failed to parse, so success
                    // reaches the handler as a null error.
                    completion.onComplete(mParsingError);
                }
            }
        });
    }

    /**
     * The user and the parsing error are reset on each reply, so values from a previous run cannot
     * leak into this one. Any JSONException gives ERROR with a message-less Error for the handler.
     */
    private Result parseResponseWithResponseData(JSONObject jsonObject) {

        // Reset user possibly previous store
        mUser = new User();
        mParsingError = null;

        try {
            mUser.updateWithJsonObject(jsonObject);
        } catch (JSONException e) {
            mParsingError = new Error();
            return Result.ERROR;
        }

        return Result.LOGIN_SUCCEDED;
    }

    /**
     * Returns the message only when it exists and is non-empty, so an empty string becomes null.
     * Lookup failures are printed and yield null.
     */
    private String parseCustomMessage(JSONObject data) {
        String result = null;
        if (data == null || !data.has("custom")) return null;
        try {
            JSONObject jsonObject = data.getJSONObject("custom");

            if (jsonObject != null && jsonObject.has("message")) {
                String message = jsonObject.getString("message");
                result = (message != null && !message.isEmpty()) ? message: result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
