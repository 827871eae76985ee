package com.brisanor.android.cmn.video;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayer extends FrameLayout implements Player.EventListener, PlaybackPreparer {

    private static final Logger logger = LoggerFactory.getLogger(VideoPlayer.class);

	/**
	 * State of player container (instead of generic 'state') 
	 *
	 */
	public static final String BUNDLE_STATE = "state";

	/**
	 * Saved state of the superclass.
	 *
	 */
	public static final String BUNDLE_SAVE_STATE = "save_state";
	
	/** 
	 * Video player listener
	 */
	public interface OnVideoPlayerListener {
		/**
		 * Playback has started (begins or resumes).
		 */
		void onStartPlayback();
		
		/**
		 * Playback has stopped.
		 */
		void onStopPlayback();
		
		/**
		 * Playback has paused.
		 */
		void onPausePlayback();
		
		/**
		 * Playback has completed.
		 */
		void onCompletion();
		
		/**
		 * Playback has error.
		 */
		void onError(int what, String extra);

		/**
		 * Requested orientation.
		 */
		void onRequestedOrientation(int requestedOrientation);
		
		/**
		 * Playback full screen
		 */
		void onFullScreen(boolean fullScreen);
	}

	/**
	 * No device found.
	 */
	public static final int DEVICE_UNKNOWN = -1;
	/**
	 * Phone (small screen) device.
	 */
	public static final int DEVICE_PHONE = 0;
	/**
	 * Tablet (large screen) device.
	 */
	public static final int DEVICE_TABLET = 1;
	/**
	 * Video player states.
	 */
	public enum State {
		IDLE, INITIALIZED, BUFFERING, PREPARED, STARTED, PAUSED, STOPPED, ERROR, UNKNOWN
	};

	protected OnVideoPlayerListener onVideoPlayerListener;

	public void setOnVideoPlayerListener(OnVideoPlayerListener onVideoPlayerListener) {
		this.onVideoPlayerListener = onVideoPlayerListener;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		this.mState = state;
	}

	/**
	 * Suspended state
	 */
	protected boolean isSuspended = false;
	/**
	 * Player
	 */
	protected SimpleExoPlayer player;
	/**
	 * Control panel
	 */
	protected View controlPanelView;
	/**
	 * Current state.
	 */
	private State mState = State.IDLE;
	
	/**
	 * Looping state
	 */
	protected boolean mLooping = false;

	/**
	 * Full screen state
	 */
	protected boolean mFullScreen = false;
	
	/**
	 * Busy indicator.
	 */
	protected ProgressBar mBusyIndicator;
	
	/**
	 * Display metrics
	 */
	protected DisplayMetrics mDisplayMetrics;

	/**
	 * Construct video player.
	 * 
	 * @param context Context for construction
	 */
	public VideoPlayer(Context context) {
		super(context);
		init(context, null, 0);
	}

	/**
	 * Construct video player.
	 * 
	 * @param context Context for construction
	 * @param attrs Attribute set.
	 */
	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	/**
	 * Get type of device (phone, tablet, ...).
	 * @return Device code.
	 */
	public int getTargetDevice() {
		// Both large and extra-large screens count as tablets. DEVICE_UNKNOWN is never returned
		// here.
		return (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? VideoPlayer.DEVICE_TABLET
				: VideoPlayer.DEVICE_PHONE;
	}

	/** 
	 * Does player have content playing?
	 * 
	 * @return true if we are playing something, false otherwise.
	 */
	public boolean isPlaying() {
		if (player == null) {
			return false;
		}
		return player.isPlaying();
	}

	/**
	 * Get audio looping state.
	 * 
	 * @return True if looping, false otherwise.
	 */
	public boolean getLooping() {
		return mLooping;
	}

	/**
	 * Set looping setting
	 * 
	 * @param enabled Flag is true if looping.
	 */
	public void setLooping(boolean enabled) {
		// The flag is kept even without a player, so createMediaPlayer() can apply it later.
		if (player != null) {
			player.setRepeatMode(enabled ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
		}
		mLooping = enabled;
	}

	/**
	 * Log the current state.
	 */
	protected void logState() {
		logger.info("Change state to " + mState.name());
	}

	/**
	 * Return current display metrics for screen offsets, etc.
	 * 
	 * @return Display metrics.
	 */
	public DisplayMetrics getDisplayMetrics() {
		return mDisplayMetrics;
	}

	/**
	 * Is player full screen?
	 * 
	 * @return Flag is true if full screen.
	 */
	public boolean getFullScreen() {
		return mFullScreen;
	}

	/**
	 * Set full screen state.
	 * 
	 * @param fullscreen Full screen value.
	 */
	public void setFullSreen(boolean fullscreen) {
		// This only records the flag and notifies the listener. It does not change the layout.
		this.mFullScreen = fullscreen;
		if (onVideoPlayerListener != null) {
			onVideoPlayerListener.onFullScreen(fullscreen);
		}
	}

	/** Duration of content.
	 * 
	 * @return Duration
	 */
	public int getDuration() {
		if (player != null) {
			return (int)player.getDuration();
		}
		return 0;
	}

	/**
	 * Get current position.
	 * 
	 * @return Position
	 */
	public int getCurrentPosition() {
		if (player != null) {
			return (int)player.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Initialization.
	 * 
	 * @param context Context
	 * @param attrs Attributes
	 * @param defStyle Style
	 */
	protected void init(Context context, AttributeSet attrs, int defStyle) {
		setBackgroundColor(Color.BLACK);

		// These are the system-wide metrics, not the ones from this view's context.
		mDisplayMetrics  = Resources.getSystem().getDisplayMetrics();

		playerView = new PlayerView(getContext());
		addView(playerView);
		// The built-in controls are disabled.
		playerView.setUseController(false);
	}

	/**
	 * Save instance state
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_STATE, this.getState());
        // The superclass state is wrapped inside this bundle. onRestoreInstanceState must unwrap
        // it from the same key before passing it on.
        bundle.putParcelable(BUNDLE_SAVE_STATE, super.onSaveInstanceState());
		return bundle;
	}

	/**
	 * Restore from instance state
	 * 
	 * @param state State
	 */
	@Override
    protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
	    // A null state is handed to the superclass unchanged.
	    if (bundle == null) {
	      super.onRestoreInstanceState(state);
	      return;
	    }
	    this.setState((State) bundle.getSerializable(BUNDLE_STATE));
	    
	    // Call superclass to restore the rest.
	    Parcelable superState = bundle.getParcelable(BUNDLE_SAVE_STATE);
	    super.onRestoreInstanceState(superState);
    }

	/**
	 * Start with a clip.
	 * @param videoUrl Video URL.
	 */
	public void play(String videoUrl) {
		// A null URL is ignored, and the stored URL is left as it was.
		if (videoUrl == null) {
            return;
        } else {
        	preparePlayback(videoUrl);
        }
	}
	
	/**
	 * Pause media playback.
	 */
	public void pausePlayback() {
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * Stop media playback and reset the player.
	 * 
	 */
	public void stopPlayback() {
		if (player != null) {
			// Resetting clears the media source, but the player stays non-null, so resume() will
			// not recreate it.
			player.stop(true);
		}
	}
	
	/**
	 * Seek to a specific position.
	 * 
	 * @param msec Milliseconds
	 */
	public void seekTo(int msec) {
		if (player != null) {
			player.seekTo(msec);
		}
	}
	
	/**
	 * Start playback of loaded media file.
	 */
	public void startPlayback() {
		if (player != null) {
			player.play();
		}
	}

	public void redraw() {
		return;
	}

	/**
	 * Release resources.
	 * 
	 */
	public void release() {
		if (player != null) {
			player.release();
			// A later resume() or play() creates a new player.
			player = null;
		}
		return;
	}

	/**
	 * Suspend. Does nothing.
	 */
	public void suspend() {
		return;
	}

	/**
	 * Resume: creates the player if needed and replays the last video URL.
	 * 
	 * @return false if the player already exists, otherwise the suspended flag
	 */
	public boolean resume() {
		// An existing player is left untouched, and the last URL is not replayed.
		if (player != null) {
			return false;
		}
		createMediaPlayer();
		if (mVideoUrl != null) {
			play(mVideoUrl);
		}
		return isSuspended;
	}

	protected void createMediaPlayer() {
		if (player == null) {
			player = new SimpleExoPlayer.Builder(getContext()).build();
			player.addListener(this);
			// The true flag lets the player manage audio focus itself.
			player.setAudioAttributes(AudioAttributes.DEFAULT, true);
			// Playback begins as soon as the source is ready, with no separate startPlayback()
			// call.
			player.setPlayWhenReady(true);
			// Copies the stored looping flag, so a setLooping() call made before the player
			// existed still takes effect.
			player.setRepeatMode(mLooping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
			playerView.setPlayer(player);
			// Registered only after the player exists, so preparePlayback() can rely on a non-null
			// player.
			playerView.setPlaybackPreparer(this);
		}
	}

	/**
	 * Retries playback when the player view requests it.
	 * 
	 */

	@Override
    public void preparePlayback() {
		player.retry();
    }

	protected PlayerView playerView;
	
	private String mVideoUrl;
	
	/**
	 * Prepare playback of video clip
	 * 
	 * @param videoUrl Video URL.
	 */
	protected void preparePlayback(String videoUrl) {
		// The URL is stored before preparing, even if preparing then fails, so resume() can replay
		// it later.
		mVideoUrl = videoUrl;
		try {
			if (player == null) {
				createMediaPlayer();
			}
			DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
					Util.getUserAgent(getContext(), "MediaClient"));

			ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
					.createMediaSource(Uri.parse(videoUrl));
			player.prepare(mediaSource);

			// INITIALIZED only means a source was handed to the player. The listener callbacks
			// later move the state to BUFFERING, PREPARED or ERROR.
			setState(State.INITIALIZED);
		} catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
			// These failures set ERROR without notifying the listener. Errors during playback
			// arrive through onPlayerError instead.
			setState(State.ERROR);
		}
	}

	/**
	 * Show busy indicator.
	 */
	protected void showBusyIndicator() {
		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(getContext());
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.gravity = Gravity.CENTER;
			addView(mBusyIndicator, p);
		} else {
			// The indicator is created once. Later calls only raise it above the player view.
			mBusyIndicator.bringToFront();
		}
		requestLayout();
	}

	/**
	 * Hide busy indicator.
	 */
	protected void hideBusyIndicator() {
		if (mBusyIndicator == null) return;
		removeView(mBusyIndicator);
		// Clearing the field makes the next showBusyIndicator() create and add a fresh indicator.
		mBusyIndicator = null;
	}

	/**
	 * Definition of size is for the video view
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child coordinates are relative to this view, so the player view gets the full width and
		// height starting at 0,0. For example, l=100 and r=740 gives a width of 640. The busy
		// indicator is placed by the frame layout, centred by its gravity.
		super.onLayout(changed, l, t, r, b);
		playerView.layout(0, 0, r - l, b - t);
	}

	@Override
	public void onPlaybackStateChanged(int state) {
		// STATE_IDLE is not handled, so the state is left unchanged.
		if (state == Player.STATE_BUFFERING) {
			setState(State.BUFFERING);
			showBusyIndicator();
		} else if (state == Player.STATE_READY) {
			setState(State.PREPARED);
			hideBusyIndicator();
		}
		else if (state == Player.STATE_ENDED) {
			setState(State.STOPPED);
			if (onVideoPlayerListener != null) {
				onVideoPlayerListener.onCompletion();
			}
		}
	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		setState(State.ERROR);
		hideBusyIndicator();
		if (onVideoPlayerListener != null) {
			onVideoPlayerListener.onError(e.type, e.getMessage());
		}
	}

	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
		if (isPlaying) {
			setState(State.STARTED);
			if (onVideoPlayerListener != null) {
				onVideoPlayerListener.onStartPlayback();
			}
		}
		// Playback that ends or waits for data keeps its STOPPED or BUFFERING state; only a
		// pause of ready media counts as one.
		else if (player.getPlaybackState() == Player.STATE_READY) {
			setState(State.PAUSED);
			if (onVideoPlayerListener != null) {
				onVideoPlayerListener.onPausePlayback();
			}
		}
	}

}
