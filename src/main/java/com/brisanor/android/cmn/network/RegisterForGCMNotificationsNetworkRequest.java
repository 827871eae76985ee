package com.brisanor.android.cmn.network;

/**
 * Registers the device's push (FCM) token with the Coverpage API: action Register_Push_Token with
 * the token as push_token.
 */
public class RegisterForGCMNotificationsNetworkRequest extends BaseCoverpageNetworkRequest {

    public RegisterForGCMNotificationsNetworkRequest(String registrationToken) {
        super(NetworkRequestMethod.POST, "Register_Push_Token");
        this.setRequestParameter("push_token", registrationToken);
    }
}
