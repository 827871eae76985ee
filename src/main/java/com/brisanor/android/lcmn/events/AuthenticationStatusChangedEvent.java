package com.brisanor.android.lcmn.events;

/**
 * Posted when the user logs in (true) or out (false).
 */
public class AuthenticationStatusChangedEvent {
    public boolean isUserLoggedIn;

    //region Constructors

    public AuthenticationStatusChangedEvent(boolean isUserLoggedIn) {
        this.isUserLoggedIn = isUserLoggedIn;
    }

    //endRegion
}
