package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.widget.MediaController;

/**
 * Media controller of a VideoFrameView. It reports when it shows and hides, and shows only in full
 * screen: an inline video is played and paused by taps.
 */
public class VideoFrameMediaController extends MediaController {

    public static interface OnVideoFrameMediaControllerListener {
        public void onShow();
        public void onHide();
    }

    private OnVideoFrameMediaControllerListener mListener;
    private boolean mFullScreen = false;

    public VideoFrameMediaController(Context context) {
        super(context);
    }

    public void setOnvideoFrameMediaControllerListener(OnVideoFrameMediaControllerListener listener) {
        mListener = listener;
    }

    /**
     * Leaving full screen hides the controls.
     */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        if (!fullScreen && isShowing()) {
            hide();
        }
    }

    @Override
    public void show(int timeout) {
        if (!mFullScreen) {
            return;
        }
        boolean wasShowing = isShowing();
        super.show(timeout);
        if (!wasShowing && isShowing() && mListener != null) {
            mListener.onShow();
        }
    }

    @Override
    public void hide() {
        boolean wasShowing = isShowing();
        super.hide();
        if (wasShowing && mListener != null) {
            mListener.onHide();
        }
    }
}
