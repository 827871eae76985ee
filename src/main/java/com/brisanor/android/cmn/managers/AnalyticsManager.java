/*
 * Logs reader analytics events to two back ends at once: each log method builds a Flurry parameter
 * map and a Google Analytics event map, then passes them to abstract hooks that a subclass
 * implements with the real SDK calls. onStartActivity must run before any Google Analytics event
 * can be sent, because it stores the context that sendGoogleAnalyticsEvent checks. It also records
 * the screen whose name is attached to the tracker. The Flurry agent is initialized lazily, once,
 * and only when a Flurry key is provided. The Google Analytics tracker is built lazily from a
 * non-empty key and then reused. The tracker and the analytics instance are typed as Object, so
 * only the subclass works with the library's own types.
 */
package com.brisanor.android.cmn.managers;

import android.content.Context;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.ReaderActivity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class which is responsible for logging analytics events
 * via Flurry SDK and/or Google Analytics 
 *
 */
public abstract class AnalyticsManager extends AbstractEntity {
	
	//region: Constants
	public static String EVENT_NAME = "EventName";
	
	/**
	 * Event names sent to Flurry. logPageView reports under EVENT_NAME_ISSUE_VIEW, not
	 * EVENT_NAME_PAGE_VIEW, so reports must be matched against the name actually sent.
	 */
	public static String EVENT_NAME_ISSUE_DOWNLOAD = "IssueDownload";
	public static String EVENT_NAME_ISSUE_PURCHASE = "IssuePurchase";
	public static String EVENT_NAME_ISSUE_VIEW = "IssueView";
	public static String EVENT_NAME_SUBSCRIPTION_PURCHASE = "SubscriptionPurchase";
	public static String EVENT_NAME_PAGE_VIEW = "PageView";
	public static String EVENT_NAME_IMAGE_GALLERY_VIEW = "ImageGalleryView";
	public static String EVENT_NAME_IMAGE_SEQUENCE_VIEW = "ImageSequenceView";
	public static String EVENT_NAME_LINK_INVOKED = "LinkInvoked";
	public static String EVENT_NAME_VIDEO_PLAY = "VideoPlay";
	public static String EVENT_NAME_SOUND_PLAY = "SoundPlay";
	public static String EVENT_NAME_SOCIAL_SHARING = "SocialSharing";
	public static String EVENT_NAME_PREVIEW_PAGES_VIEW = "PreviewPagesView";
	
	/**
	 * Parameter keys shared by several Flurry maps. Keys used by a single method, such as
	 * "video-title", are written inline in that method.
	 */
	public static String KEY_ID = "id";
	public static String KEY_ISSUE_TITLE = "issue-title";
	public static String KEY_PAGE_INDEX = "page_index";
	public static String KEY_FULLSCREEN = "fullscreen";

	//endregion: Constants
	
	//region: Fields
	private boolean mWasFlurryAgentInitialized;
	/**
	 * Holds the result of provideFlurryKey. A null result is not stored, so getFlurryKey calls
	 * provideFlurryKey again on every call until it returns a key.
	 */
	private String mFlurryKey;
	
	/**
	 * Built once by getGoogleAnalyticsTracker and reused for the life of this manager. It stays
	 * null while no usable key has been provided.
	 */
	private Object tracker;
	/**
	 * Context from the latest onStartActivity or onStopActivity call. Google Analytics events are
	 * dropped while it is null.
	 */
	private Context mContext;
	/**
	 * Set only by onStartActivity. Its screen name is pushed to the tracker every time the tracker
	 * is fetched.
	 */
	private Context mCurrentScreen;
	//endregion: Fields
	
	public AnalyticsManager(IAbstractEntityProvider provider) {
		super(provider);
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	protected String getFlurryKey() {
		if (mFlurryKey == null) {
			mFlurryKey = provideFlurryKey();
		}
		
		return mFlurryKey;
	}
	
	
	/**
	 * Maps a context to a screen name. Any ReaderActivity, including subclasses, becomes "Reader",
	 * and null becomes "Unknown". Any other context gives its simple class name; for example, an
	 * activity class MainActivity yields "MainActivity".
	 */
	private String getScreenName(Context context) {
		if (context != null) {
			if (context instanceof ReaderActivity) {
				return "Reader";
			} else {
				return context.getClass().getSimpleName();
			}
		}
		return "Unknown";
	}
	
	
	/**
	 * Runs the Flurry init hook at most once per manager. When no key exists it returns without
	 * setting the flag, so a later call tries again.
	 */
	private void initFlurryAgentIfNeeded(Context context) {
		if (!mWasFlurryAgentInitialized) {
			if (getFlurryKey() == null) {
				return;
			}
			flurryAgentInit(context, getFlurryKey());
			mWasFlurryAgentInitialized = true;
		}
	}
	
	/**
	 * The tracker is created on the first call that has a non-null context. If provideGAKey
	 * throws, or the key is null or empty, the method returns null and leaves the tracker unset,
	 * so the next call retries.
	 */
	protected Object getGoogleAnalyticsTracker(Context context) {
		if (tracker == null && context != null) {
			String googleAnalyticsKey = null;
			
			try {
				googleAnalyticsKey = provideGAKey();
			} catch (Exception e) {
				return null;
			}

			if (googleAnalyticsKey != null && googleAnalyticsKey.length() > 0) {
				Object googleAnalytics = provideGoogleAnalytics(context);
				tracker = provideNewGoogleAnalyticsTracker(googleAnalytics, googleAnalyticsKey);
				setGoogleAnalyticsTrackerTimeout(tracker, 300);//custom value
				setGoogleAnalyticsExceptionReporting(tracker, true);
			} else {
				// no Google Analytics key configured
				return null;
			}
		}
		
		// Runs on every call, including one that just built the tracker. If the tracker was never
		// built and the context is null, the hook receives a null tracker.
		if (mCurrentScreen != null) {
			setGoogleAnalyticsScreenName(tracker, getScreenName(mCurrentScreen));
		}

		return tracker;
	}
	
	/**
	 * Stores the context both as the event context and as the current screen. It then initializes
	 * Flurry if needed, opens a Flurry session when a key exists, and asks the subclass to send a
	 * screen view.
	 */
	public void onStartActivity(Context context) {
		mContext = context;
		mCurrentScreen = context;
        // Initialization comes first so that flurryAgentInit has already had its chance to run
        // before flurryAgentStartSession.
        initFlurryAgentIfNeeded(context);
		if (getFlurryKey() != null) {
			flurryAgentStartSession(context);
		}
		sendGoogleAnalyticsScreenView(context);
	}
	
	/**
	 * Updates mContext but not mCurrentScreen, so the screen name reported afterwards is still
	 * that of the last started activity. The Flurry session is ended only if the subclass reports
	 * one as active.
	 */
	public void onStopActivity(Context context) {
		mContext = context;
        if (getFlurryKey() != null) {
            if (isFlurryAgentSessionActive()) {
                flurryAgentEndSession(context);
            }
        }
	}
	
	/**
	 * The Flurry event also carries a device-orientation entry. The Google event uses the product
	 * identifier as its category. For example, issueTitle "Spring" with pageIndex 4 gives the
	 * label "Spring | page 4".
	 */
	public void logPageView(String productIdentifier, String issueTitle, int pageIndex, String deviceOrientation) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(KEY_ID, productIdentifier);
		eventParams.put(KEY_ISSUE_TITLE, issueTitle);
		eventParams.put(KEY_PAGE_INDEX, String.valueOf(pageIndex));
		eventParams.put("device-orientation", deviceOrientation);
		flurryAgentLogEvent(EVENT_NAME_ISSUE_VIEW, eventParams);
		
		// makeParams takes category, action and label in that order.
		Map<String, String> googleEventParams = makeParams(
			productIdentifier, 
			GoogleAnalyticsContract.Action.READ, 
			issueTitle + " | page " + pageIndex 
		);
		sendGoogleAnalyticsEvent(googleEventParams);
	}
	
	/**
	 * The flag becomes "yes" or "no" because the Flurry map holds only strings. The Google label
	 * uses the gallery title rather than the issue title, and the fullscreen flag is not sent to
	 * Google.
	 */
	public void logImageGalleryView(String productIdentifier, String issueTitle, int pageIndex, String galleryTitle, boolean fullscreen) {
		String fullScreenAsString = "no";
		if (fullscreen) {
			fullScreenAsString = "yes";
		}
		
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(KEY_ID, productIdentifier);
		eventParams.put(KEY_ISSUE_TITLE, issueTitle);
		eventParams.put(KEY_PAGE_INDEX, String.valueOf(pageIndex));
		eventParams.put("image-gallery-title", galleryTitle);
		eventParams.put(KEY_FULLSCREEN, fullScreenAsString);
		
		flurryAgentLogEvent(EVENT_NAME_IMAGE_GALLERY_VIEW, eventParams);
		
		Map<String, String> googleEventParams = makeParams(
			productIdentifier, 
			GoogleAnalyticsContract.Action.GALLERY_VIEW, 
			galleryTitle + " | page " + pageIndex 
		);
		
		sendGoogleAnalyticsEvent(googleEventParams);
	}
	
	/**
	 * Same shape as logImageGalleryView, with the sequence title in both events and the image
	 * sequence action for Google.
	 */
	public void logImageSequenceView(String productIdentifier, String issueTitle, int pageIndex, String sequenceTitle, boolean fullscreen) {
		String fullScreenAsString = "no";
		if (fullscreen) {
			fullScreenAsString = "yes";
		}
		
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(KEY_ID, productIdentifier);
		eventParams.put(KEY_ISSUE_TITLE, issueTitle);
		eventParams.put(KEY_PAGE_INDEX, String.valueOf(pageIndex));
		eventParams.put("image-sequence-title", sequenceTitle);
		eventParams.put(KEY_FULLSCREEN, fullScreenAsString);
		
		flurryAgentLogEvent(EVENT_NAME_IMAGE_SEQUENCE_VIEW, eventParams);
		
		Map<String, String> googleEventParams = makeParams(
			productIdentifier, 
			GoogleAnalyticsContract.Action.IMAGE_SEQUENCE_MOVE, 
			sequenceTitle + " | page " + pageIndex 
		);
		
		sendGoogleAnalyticsEvent(googleEventParams);
	}
	
	/**
	 * The Google label pairs the link title with the page, for example "Contact | page 2".
	 */
	public void logLinkInvocation(String productIdentifier, String issueTitle, int pageIndex, String linkTitle) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(KEY_ID, productIdentifier);
		eventParams.put(KEY_ISSUE_TITLE, issueTitle);
		eventParams.put(KEY_PAGE_INDEX, String.valueOf(pageIndex));
		eventParams.put("link-title", linkTitle);
		
		flurryAgentLogEvent(EVENT_NAME_LINK_INVOKED, eventParams);
		
		Map<String, String> googleEventParams = makeParams(
			productIdentifier, 
			GoogleAnalyticsContract.Action.HYPERLINK_TAP, 
			linkTitle + " | page " + pageIndex
		);
		
		sendGoogleAnalyticsEvent(googleEventParams);
	}
	
	/**
	 * The Google label pairs the video title with the page index.
	 */
	public void logVideoPlay(String productIdentifier, String issueTitle, int pageIndex, String videoTitle) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(KEY_ID, productIdentifier);
		eventParams.put(KEY_ISSUE_TITLE, issueTitle);
		eventParams.put(KEY_PAGE_INDEX, String.valueOf(pageIndex));
		eventParams.put("video-title", videoTitle);
		
		flurryAgentLogEvent(EVENT_NAME_VIDEO_PLAY, eventParams);
		
		Map<String, String> googleEventParams = makeParams(
			productIdentifier, 
			GoogleAnalyticsContract.Action.VIDEO_PLAY, 
			videoTitle + " | page " + pageIndex 
		);
		
		sendGoogleAnalyticsEvent(googleEventParams);
	}
	
	/**
	 * The Google label pairs the sound title with the page index.
	 */
	public void logSoundPlay(String productIdentifier, String issueTitle, int pageIndex, String soundTitle) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(KEY_ID, productIdentifier);
		eventParams.put(KEY_ISSUE_TITLE, issueTitle);
		eventParams.put(KEY_PAGE_INDEX, String.valueOf(pageIndex));
		eventParams.put("sound-title", soundTitle);
		
		flurryAgentLogEvent(EVENT_NAME_SOUND_PLAY, eventParams);
		
		Map<String, String> googleEventParams = makeParams(
				productIdentifier, 
				GoogleAnalyticsContract.Action.SOUND_PLAY, 
				soundTitle + " | page " + pageIndex 
		);
		
		sendGoogleAnalyticsEvent(googleEventParams);
	}
	
	/**
	 * Has no page index. The Google label is the service type alone.
	 */
	public void logSocialSharing(String productIdentifier, String issueTitle, String serviceType) {
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put(KEY_ID, productIdentifier);
		eventParams.put(KEY_ISSUE_TITLE, issueTitle);
		eventParams.put("service-type", serviceType);
		
		flurryAgentLogEvent(EVENT_NAME_SOCIAL_SHARING, eventParams);
		
		Map<String, String> googleEventParams = makeParams(
				productIdentifier, 
				GoogleAnalyticsContract.Action.SOCIAL_SHARING, 
				serviceType 
		);
		
		sendGoogleAnalyticsEvent(googleEventParams);
	}

	/**
	 * Drops the event until an activity has been started. The tracker getter runs twice; the
	 * second call returns the stored tracker and sets the screen name again.
	 */
	private void sendGoogleAnalyticsEvent(Map<String, String> googleEventParams) {
		if (mContext == null) {
			return;
		}
		if (getGoogleAnalyticsTracker(mContext) != null) {
			googleAnalyticsTrackerSend(getGoogleAnalyticsTracker(mContext), googleEventParams);
		}
	}
	
	public abstract void sendGoogleAnalyticsScreenView(Context context);

	/**
	 * Flurry hooks. flurryAgentLogEvent is called by every log method whether or not a Flurry key
	 * exists.
	 */
	protected abstract void flurryAgentInit(Context context, String flurryKey);
	protected abstract void flurryAgentLogEvent(String eventName, Map<String, String> data);
	protected abstract void flurryAgentEndSession(Context context);
	protected abstract boolean isFlurryAgentSessionActive();
	protected abstract void flurryAgentStartSession(Context context);
	
	/**
	 * Google hooks. Each one receives the Object returned by provideNewGoogleAnalyticsTracker.
	 */
	protected abstract void setGoogleAnalyticsScreenName(Object tracker, String screenName);
	protected abstract void setGoogleAnalyticsExceptionReporting(Object tracker, boolean exceptionReporting);
	protected abstract void setGoogleAnalyticsTrackerTimeout(Object tracker, int timeout);
	protected abstract Object provideNewGoogleAnalyticsTracker(Object googleAnalytics, String googleAnalyticsKey);
	protected abstract Object provideGoogleAnalytics(Context context);
	protected abstract String provideFlurryKey();
	
	protected abstract void googleAnalyticsTrackerSend(Object tracker, Map<String, String> data);
	
	/**
	 * Event factories. The arguments are category, action and label, plus an optional numeric
	 * value.
	 */
	protected abstract Object makeBuilder(String category, String action, String label);
	protected abstract Map<String, String> makeParams(String category,
													  String action, String label);
	protected abstract Map<String, String> makeParams(String category,
													  String action, String label, long value);

	/**
	 * Action strings sent as the Google event action. The class is private, so only this class
	 * refers to them.
	 */
	private static class GoogleAnalyticsContract {
		public static class Category {
			private static String PURCHASES = "purchases";
		}
		
		public static class Action {
			public static String READ = "read";
			public static String DOWNLOAD = "download";
			public static String PREVIEW = "preview";
			public static String ISSUE_PURCHASE = "issue_purchase";
			public static String SUBSCRIPTIONS = "subsriptions";
			public static String HYPERLINK_TAP = "hyperlink_tap";
			public static String PAGELINK_TAP = "pagelink_tap";
			public static String VIDEO_PLAY = "video_play";
			public static String SOUND_PLAY = "sound_play";
			public static String GALLERY_VIEW = "gallery_view";
			public static String IMAGE_SEQUENCE_MOVE = "image_sequence_move";
			public static String SOCIAL_SHARING = "social_sharing";
		}
	}

	/**
	 * Any exception thrown here is treated by getGoogleAnalyticsTracker the same as having no key.
	 */
	protected abstract String provideGAKey();
}
