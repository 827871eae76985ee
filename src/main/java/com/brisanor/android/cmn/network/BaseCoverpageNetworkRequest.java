/*
 * Builds requests to a shared base URL that always carry an action and a fixed app name, adds
 * whichever identity fields are set in the statics, and parses the response with the XML
 * serializer. The statics must be assigned before any request is built, because they are read at
 * construction time.
 */
package com.brisanor.android.cmn.network;

import com.brisanor.android.cmn.network.serializer.BaseCoverpageXMLResponseSerializer;

public class BaseCoverpageNetworkRequest extends NetworkRequest {
    public static String BASE_URL;
    public static String APPLICATION_KEY;
    public static String PLATFORM;
    public static String PACKAGE_NAME;
    public static String SYSTEM_NAME;
    public static String SYSTEM_VERSION;
    public static String DEVICE_MODEL;
    public static String DEVICE_IDENTIFIER;

    public BaseCoverpageNetworkRequest(NetworkRequestMethod method, String action){
        // BASE_URL is read here, so a change made to it later affects only requests built
        // afterwards.
        super(BASE_URL, method);
        this.setRequestParameter("action", action);
        this.setRequestParameter("app", "Reader");
        // Each identity field is sent only when non-null, so an unset value adds no parameter at
        // all rather than an empty one.
        if (APPLICATION_KEY != null) this.setRequestParameter("application_key", APPLICATION_KEY);
        if (PLATFORM != null) this.setRequestParameter("platform", PLATFORM);
        if (PACKAGE_NAME != null) this.setRequestParameter("bundle_identifier", PACKAGE_NAME);
        if (SYSTEM_NAME != null) this.setRequestParameter("system_name", SYSTEM_NAME);
        if (SYSTEM_VERSION != null) this.setRequestParameter("system_version", SYSTEM_VERSION);
        if (DEVICE_MODEL != null) this.setRequestParameter("device_model", DEVICE_MODEL);
        if (DEVICE_IDENTIFIER != null) this.setRequestParameter("device_identifier", DEVICE_IDENTIFIER);
        this.setResponseSerializer(new BaseCoverpageXMLResponseSerializer());
    }
}
