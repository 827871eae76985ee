/*
 * When Firebase reports a refreshed instance-ID token, this service reads the current token and
 * passes it to a registration network request by calling its run method.
 */
package com.brisanor.android.cmn.messaging;

import com.brisanor.android.cmn.network.RegisterForGCMNotificationsNetworkRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service that refreshes the FCM Token
 */
public class CpgInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Send any registration to your app's servers.
        sendRegistrationTokenToBackend(refreshedToken);
    }

    /**
     * Any exception from the request is caught and printed to standard output, so onTokenRefresh
     * returns normally and the token is not sent again by this class.
     */
    private void sendRegistrationTokenToBackend(String registrationToken) {
        RegisterForGCMNotificationsNetworkRequest request = new RegisterForGCMNotificationsNetworkRequest(registrationToken);
        try {
            request.run();
        } catch (Exception e) {
            System.out.println("Failed to register device for GCM. " + e.toString());
        }
    }
}
