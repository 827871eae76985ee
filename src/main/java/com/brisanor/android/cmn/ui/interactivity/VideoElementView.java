/*
 * Shows a video element and reports its playback to the element listener found through the
 * context: a start when playback begins, an end on pause, stop, error or release. A double tap
 * hands the view to that listener as a zoom request. Zoom callbacks switch full screen: off when a
 * zoom out starts, on when a zoom in ends. An off-stage video is stopped through its
 * InteractiveContentView parent when any other zoom ends.
 */
package com.brisanor.android.cmn.ui.interactivity;

import android.content.Context;
import android.view.View;

import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.ui.VideoFrameView;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.video.VideoPlayer;

/**
 * A video element. It is created when the video is to play, since configuring a VideoFrameView
 * starts playback, and released when the video leaves the settled page. A double tap asks for
 * full screen, where the media controller shows.
 */
public class VideoElementView extends VideoFrameView implements ZoomManager.IZoom {

    protected VideoVO mData;
    protected ZoomManager.Zoomer mZoomer;
    /**
     * Fixed by each configure; only read when a zoom other than ZOOM_IN ends.
     */
    protected boolean mOffStage = false;

    public VideoElementView(Context context) {
        super(context);
    }

    /**
     * Starts playing the video.
     */
    public void configure(VideoVO data, boolean offStage) {
        mData = data;
        mOffStage = offStage;
        // The listener is set before playback is configured, since configuring starts playback and
        // onStartPlayback must reach it. Pause, stop and error all report the end the same way.
        setOnVideoFrameListener(new OnVideoFrameListener() {
            @Override
            public void onStartPlayback() {
                InteractiveContentView.OnElementListener listener = InteractiveContentView.getListener(getContext());
                if (listener != null) {
                    listener.onVideoPlayback(mData, true);
                }
            }

            @Override
            public void onPausePlayback() {
                onPlaybackEnded();
            }

            @Override
            public void onStopPlayback() {
                onPlaybackEnded();
            }

            @Override
            public void onError(int what, int extra) {
                onPlaybackEnded();
            }

            @Override
            public void onShowControls() {
            }

            @Override
            public void onHideControls() {
            }

            @Override
            public void onDoubleTap() {
                InteractiveContentView.OnElementListener listener = InteractiveContentView.getListener(getContext());
                if (listener != null) {
                    listener.onZoomRequest(VideoElementView.this);
                }
            }
        });
        configure(data.src, true, data.loop, data.interactive);
        // The controller starts in full-screen mode; inline, taps play and pause.
        setFullScreen(false);
        // mVideoPlayer can be null, so looping is applied only when a player exists.
        if (mVideoPlayer != null) {
            mVideoPlayer.setLooping(data.loop);
        }
    }

    protected void onPlaybackEnded() {
        InteractiveContentView.OnElementListener listener = InteractiveContentView.getListener(getContext());
        // Once release has cleared mData, later callbacks report nothing.
        if (listener != null && mData != null) {
            listener.onVideoPlayback(mData, false);
        }
    }

    public VideoVO getData() {
        return mData;
    }

    /**
     * Stops the video and releases its player; only a new configure plays again.
     */
    public void release() {
        // The player and the playing state are read before clear(), so the old player is released
        // and the end reported even after clear() runs.
        VideoPlayer player = mVideoPlayer;
        boolean wasPlaying = isPlaying();
        clear();
        if (player != null) {
            player.release();
        }
        // A paused video already reported its end through onPausePlayback, so only a playing one
        // is reported here.
        if (wasPlaying) {
            onPlaybackEnded();
        }
        // Cleared last, so onPlaybackEnded above still passes the data to the listener.
        mData = null;
    }

    //----------------------------------
    //  ZoomManager.IZoom
    //----------------------------------

    @Override
    public void onZoomStart(int zoomType) {
        // Full screen ends as soon as a zoom out starts, while a zoom in turns it on only when the
        // zoom ends.
        if (zoomType == ZoomManager.ZOOM_OUT) {
            setFullScreen(false);
        }
    }

    @Override
    public void onZoomProgress(int zoomType, float value) {
    }

    @Override
    public void onZoomEnd(int zoomType) {
        if (zoomType == ZoomManager.ZOOM_IN) {
            setFullScreen(true);
        } else if (mOffStage && getParent() instanceof InteractiveContentView) {
            // An off-stage video only plays full screen.
            ((InteractiveContentView) getParent()).stopVideo(this);
        }
    }

    @Override
    public void setZoomer(ZoomManager.Zoomer zoomer) {
        mZoomer = zoomer;
    }

    @Override
    public ZoomManager.Zoomer getZoomer() {
        return mZoomer;
    }

    @Override
    public View getToucDelegate() {
        return null;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        // Without a player there is nothing to pause.
        if (mVideoPlayer != null) {
            pausePlayback(true);
        }
    }
}
