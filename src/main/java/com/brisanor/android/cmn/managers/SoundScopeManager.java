package com.brisanor.android.cmn.managers;

import android.media.MediaPlayer;

import com.brisanor.android.cmn.models.interactivity.SoundVO;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.ScopeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays the publication's sounds by scope. Each time a page settles, a sound whose scope takes in
 * the page starts, unless it is playing already, and a sound whose scope leaves it out stops.
 */
public class SoundScopeManager {

    private static final Logger logger = LoggerFactory.getLogger(SoundScopeManager.class);

    public interface OnSoundPlayListener {
        void onSoundPlay(SoundVO sound, PageVO page);
    }

    private static SoundScopeManager instance;

    private List<SoundVO> mSounds = new ArrayList<SoundVO>();
    private final HashMap<SoundVO, MediaPlayer> mPlayers = new HashMap<SoundVO, MediaPlayer>();
    private final ArrayList<MediaPlayer> mPausedPlayers = new ArrayList<MediaPlayer>();
    private OnSoundPlayListener mListener;
    private boolean mPaused;

    protected SoundScopeManager() {
    }

    public static SoundScopeManager getInstance() {
        if (instance == null) {
            instance = new SoundScopeManager();
        }
        return instance;
    }

    /**
     * Stops whatever plays and takes the sounds of another publication.
     */
    public void configure(List<SoundVO> sounds, OnSoundPlayListener listener) {
        clear();
        mSounds = (sounds != null) ? sounds : new ArrayList<SoundVO>();
        mListener = listener;
    }

    public void updatePageData(PageVO settledPage) {
        for (SoundVO sound : mSounds) {
            boolean inScope = isInScope(sound.scopeVO, settledPage);
            if (inScope && !mPlayers.containsKey(sound)) {
                play(sound, settledPage);
            } else if (!inScope && mPlayers.containsKey(sound)) {
                stop(sound);
            }
        }
    }

    /**
     * Pages are matched by their zero-based id, categories by title ignoring case.
     */
    public static boolean isInScope(ScopeVO scope, PageVO page) {
        if (scope == null || page == null) {
            return false;
        }
        switch (scope.type) {
            case PAGE:
                return page.id == scope.from;
            case PAGE_RANGE:
                return page.id >= scope.from && page.id <= scope.to;
            case CATEGORY:
                return page.categoryVO != null && page.categoryVO.title != null
                        && page.categoryVO.title.equalsIgnoreCase(scope.categoryTitle);
            case PROJECT:
                return true;
            default:
                return false;
        }
    }

    /**
     * A sound that could not be started is kept as played, so it is not retried on every page of
     * its scope.
     */
    protected void play(SoundVO sound, PageVO page) {
        MediaPlayer player = new MediaPlayer();
        mPlayers.put(sound, player);
        try {
            player.setDataSource(sound.src);
            player.setLooping(sound.loop);
            player.prepare();
            if (mPaused) {
                mPausedPlayers.add(player);
            } else {
                player.start();
            }
            logger.info("Playing sound " + sound.src);
            if (mListener != null) {
                mListener.onSoundPlay(sound, page);
            }
        } catch (Exception e) {
            logger.error("Cannot play sound " + sound.src, e);
        }
    }

    protected void stop(SoundVO sound) {
        MediaPlayer player = mPlayers.remove(sound);
        if (player != null) {
            mPausedPlayers.remove(player);
            player.release();
        }
    }

    public void onPause() {
        mPaused = true;
        for (MediaPlayer player : mPlayers.values()) {
            if (player.isPlaying()) {
                player.pause();
                mPausedPlayers.add(player);
            }
        }
    }

    /**
     * Restarts the sounds that onPause stopped; a sound that had ended stays ended.
     */
    public void onResume() {
        mPaused = false;
        for (MediaPlayer player : mPausedPlayers) {
            try {
                player.start();
            } catch (IllegalStateException e) {
                logger.error("Cannot resume a sound", e);
            }
        }
        mPausedPlayers.clear();
    }

    /**
     * Stops and releases every sound.
     */
    public void clear() {
        for (MediaPlayer player : mPlayers.values()) {
            player.release();
        }
        mPlayers.clear();
        mPausedPlayers.clear();
        mSounds = new ArrayList<SoundVO>();
        mListener = null;
    }
}
