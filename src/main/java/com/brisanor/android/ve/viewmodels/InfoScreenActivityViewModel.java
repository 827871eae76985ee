package com.brisanor.android.ve.viewmodels;

import android.content.Context;

/**
 * Represents information for info-screen activity.
 */
public class InfoScreenActivityViewModel extends BaseViewModel
{
//----------------------------------------------------------------------------------------------//
//------------------------------------[ CONSTRUCTORS ]------------------------------------------//
//----------------------------------------------------------------------------------------------//

    /**
     * Constructor.
     * @param context - A context where configuration can be used.
     */
    public InfoScreenActivityViewModel(Context context)
    {
        // Only stores the context; this view model holds no other state.
        super(context);
    }
}
