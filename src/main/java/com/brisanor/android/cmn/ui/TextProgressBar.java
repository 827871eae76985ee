package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisanor.android.cmn.utils.ResourcesUtil;

/**
 * Custom view for showing a progress of the any operation in the app.
 * <p>
 * Contains a progress bar and below it a corresponding text.
 */
public class TextProgressBar extends LinearLayout
{

    /**
     * Returns the TextView itself, not its text.
     */
    public TextView getText()
    {
        return mText;
    }
    
    private TextView mText;
    
    public ProgressBar mProgressBar;

    public TextProgressBar(Context context)
    {
        super(context);
        init(null, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Configures view to the initial state.
     * 
     * @param max Maximum value of the state (it will be used in the progress bar) 
     * @param startProgress Starting value
     * @param startText Starting text
     */
    public void configure(int max, int startProgress, String startText)
    {
        // reset zeroes max so updateProgress cannot adopt an old one. updateProgress only takes
        // max when the current max is 0, so configure is the way to change it later.
        reset();
        mProgressBar.setMax(max);
        updateProgress(max, startProgress, startText);
    }

    protected void reset()
    {
        mText.setText("");
        mProgressBar.setProgress(0);
        mProgressBar.setMax(0);
    }

    /**
     * Updates progress (max and value) and text.
     * 
     * @param max Maximum value of the progress (it will be used in the progress bar)
     * @param progress Value of the progress.
     * @param text Text value for the progress
     */
    public void updateProgress(int max, int progress, String text)
    {
        // Negative progress switches to indeterminate mode and leaves max and progress untouched;
        // the text is still updated.
        if (progress < 0)
        {
            mProgressBar.setIndeterminate(true);
        }
        else
        {
            mProgressBar.setIndeterminate(false);
            if (mProgressBar.getMax() == 0)
            {
                mProgressBar.setMax(max);
            }
            mProgressBar.setProgress(progress);
        }
        
        mText.setText(text);
    }

    protected void init(AttributeSet attrs, int defStyle)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Resources are looked up by name, so the inflated layout must contain the ids
        // progressbar_text and smoothProgressBar. The text starts with the preparing string.
        inflater.inflate(ResourcesUtil.getResId(getContext(), "text_progressbar_layout", ResourcesUtil.Type.LAYOUT), this, true);
        mText = (TextView) findViewById(ResourcesUtil.getResId(getContext(), "progressbar_text", ResourcesUtil.Type.ID));
        mText.setText(getResources().getString(ResourcesUtil.getResId(getContext(), "Library_PublicationPurchasingState_Preparing", ResourcesUtil.Type.STRING)));
        mProgressBar = (ProgressBar) findViewById(ResourcesUtil.getResId(getContext(), "smoothProgressBar", ResourcesUtil.Type.ID));
    }
}
