/*
 * Wraps a single VideoPlayer in a full-size black frame, turns touches into playback and
 * controller actions, and forwards player, controller and gesture events to one
 * OnVideoFrameListener. The constructors create the handler, both gesture detectors and the
 * player, and a configure call then sets looping, adds the controller when interactivity is on,
 * loads the source and can start playback. The startPlayback, pausePlayback and stopPlayback
 * methods drive the player and, when asked, post the matching callback through the shared handler.
 * The MediaPlayerControl methods let the controller drive the same player without posting
 * callbacks, and clear() tears the player and controller down so that a later configure builds
 * them again.
 */
package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.core.view.GestureDetectorCompat;

import com.brisanor.android.cmn.video.VideoPlayer;

/**
 * Hosts a VideoPlayer at child index 0 and serves as the MediaPlayerControl for its own
 * controller. Listener events are posted HANDLER_DELAY (500 ms) after the player call, on the
 * Handler created in init() (and again by a configure after clear()).
 */
public class VideoFrameView extends FrameLayout implements MediaController.MediaPlayerControl {
	
	protected static final int HANDLER_DELAY = 500;

	/**
	 * Receives the events this view forwards: playback changes that pass a broadcast flag, player
	 * errors, controller show and hide, and double taps.
	 */
	public static interface OnVideoFrameListener {
		public void onStartPlayback();
		public void onPausePlayback();
		public void onStopPlayback();
		
		public void onError(int what, int extra);

		public void onShowControls();
		public void onHideControls();

		public void onDoubleTap();
	}

	/**
	 * Set by addVideoPlayer and nulled by removeVideoPlayer, so any method that runs after clear()
	 * and before the next configure sees null here.
	 */
	protected VideoPlayer mVideoPlayer;
	protected VideoFrameMediaController mMediaController;
	protected GestureDetectorCompat mGestureDetector;
	protected ScaleGestureDetector mScaleGestureDetector;
	protected Handler mHandler;

	/**
	 * These three flags are overwritten on every initialize call; isUserInteractivityEnabled also
	 * decides whether the gesture listener takes a touch sequence at all.
	 */
	protected boolean isLoop = false;
	protected boolean autoplay = false;
	protected boolean isUserInteractivityEnabled = false;

	public VideoFrameView(Context context) {
		super(context);
		init(null, 0);
	}

	public VideoFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public VideoFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private OnVideoFrameListener onVideoFrameListener;

	private boolean mFullScreen = false;
	
	public boolean isFullScreen() {
		return mFullScreen;
	}
	
	/**
	 * Sets the flag that makes a single tap toggle the controls instead of playback, and passes it
	 * on to a controller if one already exists.
	 */
	public void setFullScreen(boolean value){
		mFullScreen = value;
		if(mMediaController != null){
			mMediaController.setFullScreen(value);
		}
	}

	/**
	 * Bridges player callbacks to the frame listener. Only errors and completion are acted on; the
	 * other callbacks are empty.
	 */
	private VideoPlayer.OnVideoPlayerListener mOnVideoPlayerListener = new VideoPlayer.OnVideoPlayerListener() {
		
        @Override
        public void onRequestedOrientation(int requestedOrientation) {
        	
        }

		@Override
		public void onError(int what, String extra){
			if (onVideoFrameListener != null) {
				onVideoFrameListener.onError(what, 0);
			}
		}
		
        @Override
        public void onPausePlayback() {
        	
        }

		@Override
		public void onStartPlayback() {
			
		}

		@Override
		public void onStopPlayback() {
			
		}

        @Override
        public void onFullScreen(boolean fullscreen) {
        	
        }

		@Override
		public void  onCompletion() {
			// pausePlayback acts only while the player still reports playing, and the
			// onPausePlayback posted below does not depend on that check.
			pausePlayback(true);
			if (mHandler != null && onVideoFrameListener != null) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						onVideoFrameListener.onPausePlayback();
					}
				}, HANDLER_DELAY);
			}
		}
	};
	
	public void setOnVideoFrameListener(
			OnVideoFrameListener onVideoFrameListener) {
		this.onVideoFrameListener = onVideoFrameListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean isPlaying() {
		
		if(mVideoPlayer == null)return false;
		
		return mVideoPlayer.isPlaying();
	}

	/**
	 * Both detectors see every event, but the return value comes only from the gesture detector,
	 * so the scale result never decides whether the view keeps the touch sequence.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			   
	   // let the detector look at the event
	   mScaleGestureDetector.onTouchEvent(event);
	   return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * The handler is nulled before the player is removed, so the stopPlayback(true) inside
	 * removeVideoPlayer() posts no onStopPlayback. Runnables that were already posted are dropped.
	 */
	public void clear() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		removeVideoPlayer();
		removeMediaController();
	}

	public void configure(Uri uri, boolean autoplay, boolean isLoop,
			boolean isUserInteractivityEnabled) {
		initialize(null, uri, autoplay, isLoop, isUserInteractivityEnabled);
	}

	public void configure(String src, boolean autoplay, boolean isLoop,
			boolean isUserInteractivityEnabled) {
		initialize(src, null, autoplay, isLoop, isUserInteractivityEnabled);
	}

	/**
	 * Calling configure twice without clear() reuses the player made in init(), because
	 * addVideoPlayer adds one only when none exists. An empty src string is skipped, and each
	 * configure overload passes null for the other source.
	 */
	protected void initialize(String src, Uri uri, boolean autoplay,
			boolean isLoop, boolean isUserInteractivityEnabled) {
		this.isLoop = isLoop;
		this.autoplay = autoplay;
		this.isUserInteractivityEnabled = isUserInteractivityEnabled;
		// clear() drops the handler and the player, so a view configured again gets new ones.
		if (mHandler == null) {
			mHandler = new Handler();
		}
		addVideoPlayer();
		mVideoPlayer.setLooping(isLoop);
		
		if (isUserInteractivityEnabled) {
			addMediaController();
		}
		
		if (src != null && src.length() > 0) {
			mVideoPlayer.play(src);
		}

		if(uri != null){
			// The whole Uri is passed on, so a network or content Uri keeps its scheme and query.
			mVideoPlayer.play(uri.toString());
		}
		
		// startPlayback posts onStartPlayback only when the player was not already playing.
		if (this.autoplay) {
			startPlayback(true);
		}
	}

	/**
	 * Does nothing without a player, as after clear(). Returns early when already playing, so no
	 * duplicate onStartPlayback is posted.
	 */
	public void startPlayback(boolean performBroadcast) {
		if(mVideoPlayer == null || mVideoPlayer.isPlaying())return;
		
		mVideoPlayer.startPlayback();
		if (mHandler != null && onVideoFrameListener != null
				&& performBroadcast) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onVideoFrameListener.onStartPlayback();
				}
			}, HANDLER_DELAY);
		}
	}

	public void stopPlayback(boolean performBroadcast) {
		if(!mVideoPlayer.isPlaying())return;
		
		mVideoPlayer.stopPlayback();
		if (mHandler != null && onVideoFrameListener != null
				&& performBroadcast) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onVideoFrameListener.onStopPlayback();
				}
			}, HANDLER_DELAY);
		}
	}

	public void pausePlayback(boolean performBroadcast) {
		if(!mVideoPlayer.isPlaying())return;
		
		mVideoPlayer.pausePlayback();
		if (mHandler != null && onVideoFrameListener != null
				&& performBroadcast) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onVideoFrameListener.onPausePlayback();
				}
			}, HANDLER_DELAY);
		}
	}

	/**
	 * Runs from every constructor. The player is added here, so a view that is never configured
	 * still holds an empty player at index 0.
	 */
	protected void init(AttributeSet attrs, int defStyle) {
		mHandler = new Handler();
		mGestureDetector = new GestureDetectorCompat(getContext(), instantiateGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), instantiateScaleGestureListener());
		setBackgroundColor(Color.BLACK);
		initializeLayoutParams();
		addVideoPlayer();
	}

	protected VideoFrameViewGestureListener instantiateGestureListener() {
		return new VideoFrameViewGestureListener();
	}

	protected VideoFrameViewScaleGestureListener instantiateScaleGestureListener() {
		return new VideoFrameViewScaleGestureListener();
	}

	protected void initializeLayoutParams() {
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(flp);
	}

	protected void addVideoPlayer() {
		if (mVideoPlayer == null) {
			mVideoPlayer = new VideoPlayer(this.getContext());
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			this.addView(mVideoPlayer, 0, flp);
			mVideoPlayer.setOnVideoPlayerListener(mOnVideoPlayerListener);
		}
	}

	/**
	 * Reuses an existing controller. Anchoring it to this view and setting this view as its
	 * MediaPlayerControl means its buttons call start(), pause() and seekTo() below.
	 */
	protected void addMediaController() {
		if (mMediaController == null) {
			mMediaController = instantiateMediaController();
		}

		mMediaController.setOnvideoFrameMediaControllerListener(onVideoFrameMediaControllerListener);
		mMediaController.setAnchorView(this);
		mMediaController.setMediaPlayer(this);
		// The controller always starts in full-screen mode, whatever mFullScreen holds.
		// setFullScreen() syncs it afterwards.
		mMediaController.setFullScreen(true);
		mMediaController.setEnabled(true);
	}

	protected VideoFrameMediaController instantiateMediaController() {
		return new VideoFrameMediaController(this.getContext());
	}

	protected VideoView instantiateVideoView() {
		return new VideoView(this.getContext());
	}

	/**
	 * Exits early without a player. Through clear(), mHandler is already null, so the stop here
	 * updates the player but queues no callback.
	 */
	protected void removeVideoPlayer() {
		if (mVideoPlayer == null) return;

		stopPlayback(true);
		removeView(mVideoPlayer);
		mVideoPlayer = null;
	}

	protected void removeMediaController() {
		if (mMediaController != null) {
			// Detaches the listener so a dropped controller cannot forward show or hide events, and
			// hides it so its window does not stay up.
			mMediaController.setOnvideoFrameMediaControllerListener(null);
			mMediaController.hide();
			mMediaController = null;
		}
	}

	protected void hideControls() {
		if (mMediaController != null && mMediaController.isShowing()) {
			mMediaController.hide();
		}
	}

	protected void showControls() {
		if (mMediaController != null && mMediaController.isShowing() == false) {
			mMediaController.show();
		}
	}

	/**
	 * When there is no controller the else branch runs, and showControls then does nothing.
	 */
	protected void toggleControls() {
		if (mMediaController != null && mMediaController.isShowing()) {
			hideControls();
		} else {
			showControls();
		}
	}

	/**
	 * When user interactivity is off, onDown returns false, so the view does not receive the rest
	 * of the gesture and neither taps nor double taps are reported.
	 */
	class VideoFrameViewGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return isUserInteractivityEnabled;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (onVideoFrameListener != null) {
				onVideoFrameListener.onDoubleTap();
			}
			return true;
		}

		/**
		 * Uses the confirmed single tap, which fires only after the double-tap timeout, so a
		 * double tap does not also toggle playback. In full-screen mode a tap shows or hides the
		 * controls; otherwise it pauses a playing video or starts a stopped one, posting the
		 * callback.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isFullScreen()) {
				toggleControls();
				return true;
			}

			if (isPlaying()) {
				pausePlayback(true);
			} else {
				startPlayback(true);
			}
			return true;
		}
	}

	class VideoFrameViewScaleGestureListener extends
	ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Returning true makes the detector treat the current span as the new reference. A factor
		 * of 1.03 returns false, so the change keeps adding up until it passes 1.05 or drops below
		 * 0.95. No zoom is applied to the player.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if(detector.getScaleFactor() >1.05f){
			    // Zooming in
			return true;
			} else if(detector.getScaleFactor() <0.95f){
			    // Zooming out
			return true;
			}
			
			return false;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}
	}

	/**
	 * Forwards controller visibility changes to the frame listener; removeMediaController detaches
	 * it again.
	 */
	private VideoFrameMediaController.OnVideoFrameMediaControllerListener onVideoFrameMediaControllerListener = new VideoFrameMediaController.OnVideoFrameMediaControllerListener() {

		@Override
		public void onShow() {
			if (onVideoFrameListener != null) {
				onVideoFrameListener.onShowControls();
			}
		}

		@Override
		public void onHide() {
			if (onVideoFrameListener != null) {
				onVideoFrameListener.onHideControls();
			}
		}
	};

	protected FrameLayout.LayoutParams getVideoLayoutParams() {
		return new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}

	/**
	 * Fixed zero values are reported to the controller for the audio session and the buffer level.
	 */
	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if(mVideoPlayer == null)return 0;
		
		return mVideoPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		if(mVideoPlayer == null)return 0;
		
		return mVideoPlayer.getDuration();
	}

	/**
	 * Called by the controller. Unlike pausePlayback and startPlayback, these skip the isPlaying
	 * check and post no listener callback.
	 */
	@Override
	public void pause() {
		if(mVideoPlayer != null){
			mVideoPlayer.pausePlayback();
		}
	}

	@Override
	public void seekTo(int pos) {
		if(mVideoPlayer != null){
			mVideoPlayer.seekTo(pos);
		}
	}

	@Override
	public void start() {
		if(mVideoPlayer != null){
			mVideoPlayer.startPlayback();
		}
	}

	/**
	 * The controller is always told that pause and seeking in both directions are allowed.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}
}
