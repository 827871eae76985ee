/*
 * Shows a splash image and removes itself only once two things have both happened: startup has
 * completed and a fixed delay has passed. These can happen in either order. Each event sets its
 * flag and checks the other, so whichever comes second calls remove. Removal takes out the
 * fragment in the content container and starts the library activity's UI. The image is set again
 * after configuration changes.
 */
package com.brisanor.android.lcmn.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brisanor.android.lcmn.AbstractLibraryActivity;
import com.brisanor.android.lcmn.R;

/**
 * Splash Screen Fragment
 */
public class SplashScreenFragment extends Fragment {

    /**
     * Delay in milliseconds, as postDelayed expects.
     */
    private static final int REMOVE_DELAY = 1000;
    /**
     * Set by startUpCompleted; the delay runnable checks it.
     */
    private boolean isStartUpCompleted = false;
    /**
     * Set when the delay runs out; startUpCompleted checks it.
     */
    private boolean isRemoveDelayExpired = false;
    private ImageView mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_screen_layout, container, false);

        mImageView = (ImageView) view.findViewById(R.id.splash_screen_image_view);
        updateImageView();

        // The no-argument Handler posts to the looper of the thread creating the view, so the
        // runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRemoveDelayExpired = true;
                        if (isStartUpCompleted)
                            remove();
                    }
                },
                REMOVE_DELAY);

        return view;
    }


    /**
     * Callback Method called when start up is completed
     */
    public void startUpCompleted() {
        isStartUpCompleted = true;

        if (isRemoveDelayExpired)
            remove();
    }

    /**
     * Remove SplashScreen Fragment
     */
    public void remove() {
        // With no activity, neither the removal nor startupUI happens.
        if (getActivity() == null)
            return;

        // commitAllowingStateLoss avoids the exception a plain commit throws after the activity's
        // state is saved.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .remove(getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content))
                .commitAllowingStateLoss();

        if (getActivity() instanceof AbstractLibraryActivity) {
            (((AbstractLibraryActivity) getActivity())).startupUI();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets the drawable again so the resource for the new configuration is used.
        updateImageView();
    }

    protected void updateImageView() {

        if (getActivity() == null)
            return;


        if (mImageView == null)
            return;

        mImageView.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen));
    }
}
