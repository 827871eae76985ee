/*
 * Base for an application manager that holds the application Context, lazily opens one private
 * SharedPreferences file, and caches entity objects by class, creating them reflectively on first
 * request. onCreate must run before getSharedPreferences or registerDefaultNotificationChannel can
 * use the context. Subclasses supply the ApplicationTypeMigrationManager, which is built from the
 * shared preferences and then kept.
 */
package com.brisanor.android.cmn.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.brisanor.android.cmn.fulltextsearch.TextSearchContentProvider;
import com.brisanor.android.cmn.interfaces.IAbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.cmn.network.RegisterForGCMNotificationsNetworkRequest;

import java.util.HashMap;

public abstract class AbstractCpgManager implements IAbstractEntityProvider {

    /**
     * Called from runApplicationTypeMigration whenever no manager is held yet.
     */
    protected abstract ApplicationTypeMigrationManager instantiateApplicationTypeManager(SharedPreferences preferences);

    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "default_channel_id";
    private Context mContext;
    private final static String PREFERENCES_NAME = "ApplicationPreferences";
    private SharedPreferences mPrefs;
    private ApplicationTypeMigrationManager mApplicationTypeMigrationManager;
    /**
     * Cache keyed by the class an entity was requested with; entries are never removed.
     */
    private HashMap<Class<?>, IAbstractEntity> entities = new HashMap<Class<?>, IAbstractEntity>();

    public Context getApplicationContext() {
        return mContext;
    }

    @Override
    public SharedPreferences getSharedPreferences() {

        // Needs onCreate to have set the context first, or getApplicationContext() returns null.
        if (mPrefs == null) {
            mPrefs = getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    protected ApplicationTypeMigrationManager runApplicationTypeMigration() {

        if (mApplicationTypeMigrationManager == null) {
            mApplicationTypeMigrationManager = instantiateApplicationTypeManager(getSharedPreferences());
        }

        return mApplicationTypeMigrationManager;
    }

    public void onCreate (final Context context) {
        this.mContext = context;
        // Sets a static field, so the value is shared by every manager and provider in the
        // process.
        TextSearchContentProvider.PACKAGE_NAME = context.getPackageName();

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IAbstractEntity> T getEntity (Class<T> entityClass) {

        // A missing entity is built and cached only when construction succeeds, so a class that
        // fails is retried on each request.
        T entity = findEntity(entityClass);
        if (entity == null) {
            entity = populateEntity(entityClass);
            if (entity != null) {
                entities.put(entityClass, entity);
            }
        }
        return entity;
    }


    @SuppressWarnings("unchecked")
    private <T extends IAbstractEntity> T findEntity (Class<T> entityClass) {

        IAbstractEntity entity = entities.get(entityClass);
        if (entity == null) {
            // Without an exact key, this returns any cached entity whose direct superclass is the
            // requested class; if several match, the last one iterated wins.
            for (IAbstractEntity cachedEntity : entities.values()) {
                if (entityClass == cachedEntity.getClass().getSuperclass()) {
                    entity = cachedEntity;
                }
            }
        }
        return (T) entity;
    }


    @SuppressWarnings("unchecked")
    private <T extends IAbstractEntity> T populateEntity (Class<T> entityClass) {

        Class<?>[] classParametersTypes = new Class[] {IAbstractEntityProvider.class};
        // Create entity of type T
        IAbstractEntity entity = null;
        try {
            // The entity class must declare a constructor taking an IAbstractEntityProvider, and
            // this manager is passed to it. Any reflection failure is printed and yields null.
            entity = entityClass.getDeclaredConstructor(classParametersTypes).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (T) entity;
    }

    protected void sendRegistrationTokenToBackend(String token) {

        RegisterForGCMNotificationsNetworkRequest request = new RegisterForGCMNotificationsNetworkRequest(token);

        // Success and failure are both ignored, and the token is sent once with no retry.
        request.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object data) {
                // do nothing
            }

            @Override
            public void onError(Exception error) {
                // do nothing
            }
        });

    }

    protected void registerDefaultNotificationChannel()
    {
        if (mContext == null) {
            Log.w("AbstractCpgManager", "Cannot register default notification channel, because context is null");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older versions need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID,
                "Notifications",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Configure the notification channel.
        channel.enableLights(true);
        // Waits 0 ms, vibrates for 1000 ms, pauses for 500 ms, then vibrates for 1000 ms.
        channel.setVibrationPattern(new long[] { 0, 1000, 500, 1000 });
        channel.enableVibration(true);
        notificationManager.createNotificationChannel(channel);

    }

}
