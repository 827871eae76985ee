/*
 * Stand-in for the Piano Media sign-in SDK (not served by any reachable registry). It keeps no accounts:
 * every login is refused with LoginResult.ERROR, logout succeeds, and nobody being signed in, package
 * lookups find nothing. Answers arrive on the main thread.
 */
package eu.pianomedia;

import android.os.Handler;
import android.os.Looper;

import eu.pianomedia.data.UserPackage;
import eu.pianomedia.exceptions.PianoInvalidArgumentsException;

import java.util.ArrayList;

public class Piano {
    public enum LoginResult {
        LOGGED,
        LOGGED_OUT,
        ERROR
    }

    public enum UserPackagesResult {
        OK,
        NOT_LOGGED
    }

    public interface LoginHandler {
        void onLoginResult(LoginResult result, Exception exception);
    }

    public interface UserPackagesHandler {
        void onUserPackagesResult(UserPackagesResult result, ArrayList<UserPackage> packages, Exception exception);
    }

    private static Piano instance;

    public static void setBasePath(String path) {
    }

    public static synchronized Piano getInstance() {
        if (instance == null)
            instance = new Piano();
        return instance;
    }

    public void logUserIn(String user, String password, final LoginHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLoginResult(LoginResult.ERROR, null);
            }
        });
    }

    public void logUserOut(final LoginHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLoginResult(LoginResult.LOGGED_OUT, null);
            }
        });
    }

    public void userPackages(String serviceId, final UserPackagesHandler handler) throws PianoInvalidArgumentsException {
        if (serviceId == null || serviceId.isEmpty())
            throw new PianoInvalidArgumentsException("No service id");

        post(new Runnable() {
            @Override
            public void run() {
                handler.onUserPackagesResult(UserPackagesResult.NOT_LOGGED, new ArrayList<UserPackage>(), null);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
