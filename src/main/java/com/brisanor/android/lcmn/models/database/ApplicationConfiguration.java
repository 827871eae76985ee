/*
 * Keeps one set of application settings as nullable fields with getters and setters. The fields
 * are filled either all at once through the full constructor or a few at a time through
 * updateWithJSONObject. updateWithJSONObject calls the BasicSyncEntity version first, which
 * handles the shared record id, modification date and logical-delete flag. If that call returns
 * false, the method stops before any field of its own is read. Object fields stay null until a
 * value arrives, and recordId stays 0, so readers must allow for unset values.
 */
package com.brisanor.android.lcmn.models.database;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table APPLICATION_CONFIGURATION.
 */
public class ApplicationConfiguration extends BasicSyncEntity {

    /**
     * Wrapper type, so this is null when the entity is built with the no-argument constructor and
     * only gets a value from setId or one of the other two constructors.
     */
    private Long id;
    /**
     * Primitive long, unlike id, so it can never be null and starts at 0 until it is set.
     */
    private long recordId;
    private Date modificationDate;
    /**
     * Every Boolean field here is a wrapper, so null means no value was ever set, which is not the
     * same as false. Code that unboxes one of these fields, for example in an if condition, must
     * check for null first.
     */
    private Boolean deletedLogical;
    private String flurryKey;
    private String gaKey;
    private String guestUsername;
    private String guestPassword;
    private String loginActionButtonType;
    private String loginActionButtonURL;
    private Boolean tourAtFirstLaunch;
    private String resourcesZipPath;
    private String httpReferer;
    private String shareEmailBody;
    private String appStoreApplicationURL;
    private Boolean isWhitelabeled;
    private String feedbackCustomEmail;
    private Boolean feedbackEnabled;
    private Boolean coverflowEnabled;
    private String createAccountURL;
    private String infoXML;
    private String libraryBannerScript;
    private String loginServiceURL;
    private String magazinePopoutBannerScript;
    private Boolean subscriptionIntervalsEnabled;
    /**
     * Held as a Long and filled with getLong in updateWithJSONObject, so a JSON number that fits
     * in a long is stored without being cut down to an int.
     */
    private Long pianoServiceId;
    private String loginTitle;

    /**
     * Leaves every object field null and recordId 0. The values must come later from the setters
     * or from updateWithJSONObject.
     */
    public ApplicationConfiguration() {
    }

    /**
     * Sets only id. Every other field keeps its default: null for the object fields and 0 for
     * recordId.
     */
    public ApplicationConfiguration(Long id) {
        this.id = id;
    }

    /**
     * Assigns the arguments to the fields of the same name, in the order the fields are declared.
     * Most parameters are Strings or Booleans, so two swapped arguments of the same type still
     * compile and quietly store each value in the other field. Check the argument order at every
     * call site after this signature changes.
     */
    public ApplicationConfiguration(Long id, long recordId, Date modificationDate, Boolean deletedLogical, String flurryKey, String gaKey, String guestUsername, String guestPassword, String loginActionButtonType, String loginActionButtonURL, Boolean tourAtFirstLaunch, String resourcesZipPath, String httpReferer, String shareEmailBody, String appStoreApplicationURL, Boolean isWhitelabeled, String feedbackCustomEmail, Boolean feedbackEnabled, Boolean coverflowEnabled, String createAccountURL, String infoXML, String libraryBannerScript, String loginServiceURL, String magazinePopoutBannerScript, Boolean subscriptionIntervalsEnabled, Long pianoServiceId, String loginTitle) {
        this.id = id;
        this.recordId = recordId;
        this.modificationDate = modificationDate;
        this.deletedLogical = deletedLogical;
        this.flurryKey = flurryKey;
        this.gaKey = gaKey;
        this.guestUsername = guestUsername;
        this.guestPassword = guestPassword;
        this.loginActionButtonType = loginActionButtonType;
        this.loginActionButtonURL = loginActionButtonURL;
        this.tourAtFirstLaunch = tourAtFirstLaunch;
        this.resourcesZipPath = resourcesZipPath;
        this.httpReferer = httpReferer;
        this.shareEmailBody = shareEmailBody;
        this.appStoreApplicationURL = appStoreApplicationURL;
        this.isWhitelabeled = isWhitelabeled;
        this.feedbackCustomEmail = feedbackCustomEmail;
        this.feedbackEnabled = feedbackEnabled;
        this.coverflowEnabled = coverflowEnabled;
        this.createAccountURL = createAccountURL;
        this.infoXML = infoXML;
        this.libraryBannerScript = libraryBannerScript;
        this.loginServiceURL = loginServiceURL;
        this.magazinePopoutBannerScript = magazinePopoutBannerScript;
        this.subscriptionIntervalsEnabled = subscriptionIntervalsEnabled;
        this.pianoServiceId = pianoServiceId;
        this.loginTitle = loginTitle;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * These overrides give the BasicSyncEntity code access to recordId, which this class stores as
     * a primitive, so the getter never returns null.
     */
    @Override
    public long getRecordId() {
        return recordId;
    }

    @Override
    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    @Override
    public Date getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * May return null, as it does after the no-argument constructor, so callers that treat the
     * flag as a boolean must check for null first.
     */
    @Override
    public Boolean getDeletedLogical() {
        return deletedLogical;
    }

    @Override
    public void setDeletedLogical(Boolean deletedLogical) {
        this.deletedLogical = deletedLogical;
    }

    public String getFlurryKey() {
        return flurryKey;
    }

    public void setFlurryKey(String flurryKey) {
        this.flurryKey = flurryKey;
    }

    public String getGaKey() {
        return gaKey;
    }

    public void setGaKey(String gaKey) {
        this.gaKey = gaKey;
    }

    public String getGuestUsername() {
        return guestUsername;
    }

    public void setGuestUsername(String guestUsername) {
        this.guestUsername = guestUsername;
    }

    public String getGuestPassword() {
        return guestPassword;
    }

    public void setGuestPassword(String guestPassword) {
        this.guestPassword = guestPassword;
    }

    public String getLoginActionButtonType() {
        return loginActionButtonType;
    }

    public void setLoginActionButtonType(String loginActionButtonType) {
        this.loginActionButtonType = loginActionButtonType;
    }

    public String getLoginActionButtonURL() {
        return loginActionButtonURL;
    }

    public void setLoginActionButtonURL(String loginActionButtonURL) {
        this.loginActionButtonURL = loginActionButtonURL;
    }

    public Boolean getTourAtFirstLaunch() {
        return tourAtFirstLaunch;
    }

    public void setTourAtFirstLaunch(Boolean tourAtFirstLaunch) {
        this.tourAtFirstLaunch = tourAtFirstLaunch;
    }

    public String getResourcesZipPath() {
        return resourcesZipPath;
    }

    public void setResourcesZipPath(String resourcesZipPath) {
        this.resourcesZipPath = resourcesZipPath;
    }

    public String getHttpReferer() {
        return httpReferer;
    }

    public void setHttpReferer(String httpReferer) {
        this.httpReferer = httpReferer;
    }

    public String getShareEmailBody() {
        return shareEmailBody;
    }

    public void setShareEmailBody(String shareEmailBody) {
        this.shareEmailBody = shareEmailBody;
    }

    public String getAppStoreApplicationURL() {
        return appStoreApplicationURL;
    }

    public void setAppStoreApplicationURL(String appStoreApplicationURL) {
        this.appStoreApplicationURL = appStoreApplicationURL;
    }

    public Boolean getIsWhitelabeled() {
        return isWhitelabeled;
    }

    public void setIsWhitelabeled(Boolean isWhitelabeled) {
        this.isWhitelabeled = isWhitelabeled;
    }

    public String getFeedbackCustomEmail() {
        return feedbackCustomEmail;
    }

    public void setFeedbackCustomEmail(String feedbackCustomEmail) {
        this.feedbackCustomEmail = feedbackCustomEmail;
    }

    public Boolean getFeedbackEnabled() {
        return feedbackEnabled;
    }

    public void setFeedbackEnabled(Boolean feedbackEnabled) {
        this.feedbackEnabled = feedbackEnabled;
    }

    public Boolean getCoverflowEnabled() {
        return coverflowEnabled;
    }

    public void setCoverflowEnabled(Boolean coverflowEnabled) {
        this.coverflowEnabled = coverflowEnabled;
    }

    public String getCreateAccountURL() {
        return createAccountURL;
    }

    public void setCreateAccountURL(String createAccountURL) {
        this.createAccountURL = createAccountURL;
    }

    public String getInfoXML() {
        return infoXML;
    }

    public void setInfoXML(String infoXML) {
        this.infoXML = infoXML;
    }

    public String getLibraryBannerScript() {
        return libraryBannerScript;
    }

    public void setLibraryBannerScript(String libraryBannerScript) {
        this.libraryBannerScript = libraryBannerScript;
    }

    public String getLoginServiceURL() {
        return loginServiceURL;
    }

    public void setLoginServiceURL(String loginServiceURL) {
        this.loginServiceURL = loginServiceURL;
    }

    public String getMagazinePopoutBannerScript() {
        return magazinePopoutBannerScript;
    }

    public void setMagazinePopoutBannerScript(String magazinePopoutBannerScript) {
        this.magazinePopoutBannerScript = magazinePopoutBannerScript;
    }

    public Boolean getSubscriptionIntervalsEnabled() {
        return subscriptionIntervalsEnabled;
    }

    public void setSubscriptionIntervalsEnabled(Boolean subscriptionIntervalsEnabled) {
        this.subscriptionIntervalsEnabled = subscriptionIntervalsEnabled;
    }

    public Long getPianoServiceId() {
        return pianoServiceId;
    }

    public void setPianoServiceId(Long pianoServiceId) {
        this.pianoServiceId = pianoServiceId;
    }

    public String getLoginTitle() {
        return loginTitle;
    }

    public void setLoginTitle(String loginTitle) {
        this.loginTitle = loginTitle;
    }

    /**
     * Only the keys present in the JSON object are applied, so values set locally (for example
     * the defaults from resources) stay until the server sends its own.
     */
    @Override
    public Boolean updateWithJSONObject(JSONObject jSON, DaoSession session) throws JSONException {
        // Runs the base class update first. If that returns false, no field in this class is
        // touched and false goes back to the caller.
        if (!super.updateWithJSONObject(jSON, session))
            return false;
        // Each key is tested with has() before it is read, so a missing key leaves the field as it
        // was. The fields are assigned one after another in this order. If a getter throws
        // JSONException partway through, the fields already assigned earlier in this call keep
        // their new values.
        if (jSON.has("flurryKey")) {
            this.flurryKey = jSON.getString("flurryKey");
        }
        if (jSON.has("gaKey")) {
            this.gaKey = jSON.getString("gaKey");
        }
        if (jSON.has("guestUsername")) {
            this.guestUsername = jSON.getString("guestUsername");
        }
        if (jSON.has("guestPassword")) {
            this.guestPassword = jSON.getString("guestPassword");
        }
        if (jSON.has("loginActionButtonType")) {
            this.loginActionButtonType = jSON.getString("loginActionButtonType");
        }
        if (jSON.has("loginActionButtonURL")) {
            this.loginActionButtonURL = jSON.getString("loginActionButtonURL");
        }
        if (jSON.has("tourAtFirstLaunch")) {
            // getBoolean returns a primitive boolean that is boxed into the field. After this line
            // runs, the field is no longer null.
            this.tourAtFirstLaunch = jSON.getBoolean("tourAtFirstLaunch");
        }
        if (jSON.has("resourcesZipPath")) {
            this.resourcesZipPath = jSON.getString("resourcesZipPath");
        }
        if (jSON.has("httpReferer")) {
            this.httpReferer = jSON.getString("httpReferer");
        }
        if (jSON.has("shareEmailBody")) {
            this.shareEmailBody = jSON.getString("shareEmailBody");
        }
        if (jSON.has("appStoreApplicationURL")) {
            this.appStoreApplicationURL = jSON.getString("appStoreApplicationURL");
        }
        if (jSON.has("isWhitelabeled")) {
            this.isWhitelabeled = jSON.getBoolean("isWhitelabeled");
        }
        if (jSON.has("feedbackCustomEmail")) {
            this.feedbackCustomEmail = jSON.getString("feedbackCustomEmail");
        }
        if (jSON.has("feedbackEnabled")) {
            this.feedbackEnabled = jSON.getBoolean("feedbackEnabled");
        }
        if (jSON.has("coverflowEnabled")) {
            this.coverflowEnabled = jSON.getBoolean("coverflowEnabled");
        }
        if (jSON.has("createAccountURL")) {
            this.createAccountURL = jSON.getString("createAccountURL");
        }
        if (jSON.has("infoXML")) {
            this.infoXML = jSON.getString("infoXML");
        }
        if (jSON.has("libraryBannerScript")) {
            this.libraryBannerScript = jSON.getString("libraryBannerScript");
        }
        if (jSON.has("loginServiceURL")) {
            this.loginServiceURL = jSON.getString("loginServiceURL");
        }
        if (jSON.has("magazinePopoutBannerScript")) {
            this.magazinePopoutBannerScript = jSON.getString("magazinePopoutBannerScript");
        }
        if (jSON.has("subscriptionIntervalsEnabled")) {
            this.subscriptionIntervalsEnabled = jSON.getBoolean("subscriptionIntervalsEnabled");
        }
        if (jSON.has("pianoServiceId")) {
            // getLong throws JSONException when the value cannot be read as a number. In that case
            // pianoServiceId and loginTitle keep their old values, but every field before them has
            // already been updated.
            this.pianoServiceId = jSON.getLong("pianoServiceId");
        }
        if (jSON.has("loginTitle")) {
            this.loginTitle = jSON.getString("loginTitle");
        }
        // Reached only when the base update succeeded and every present key was read without an
        // exception. Example: for the input {"loginTitle":"Welcome"}, only loginTitle changes, and
        // every other field keeps what the constructor, a setter or an earlier update gave it.
        return true;
    }

    /**
     * Static, so it can be called without an instance. It always returns the same constant name.
     */
    public static String getSyncElementIdentifier(){
        return "applicationConfiguration";
    }

}
