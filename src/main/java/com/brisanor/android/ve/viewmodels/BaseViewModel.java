package com.brisanor.android.ve.viewmodels;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.BaseObservable;

/**
 * Contains conveniences and shortcuts for ViewModel classes.
 */
public class BaseViewModel extends BaseObservable
{
    /**
     * Holds a context where view model was initialized.
     */
    private Context mContext;

//----------------------------------------------------------------------------------------------//
//----------------------------------------[ GETTERS ]-------------------------------------------//
//----------------------------------------------------------------------------------------------//

    /**
     * Gets a context that was used for initialization.
     */
    protected Context getContext()
    {
        return mContext;
    }

    /**
     * Gets an activity instance relevant for a context.
     */
    protected AppCompatActivity getActivity()
    {
        // Returns null for any context that is not an AppCompatActivity, so callers must check the
        // result.
        if(mContext != null && mContext instanceof AppCompatActivity)
        {
            return (AppCompatActivity) mContext;
        }

        return null;
    }

//----------------------------------------------------------------------------------------------//
//------------------------------------[ CONSTRUCTORS ]------------------------------------------//
//----------------------------------------------------------------------------------------------//

    /**
     * Constructor
     */
    public BaseViewModel(Context context)
    {
        // The context is kept for the view model's whole lifetime.
        mContext = context;
    }
}
