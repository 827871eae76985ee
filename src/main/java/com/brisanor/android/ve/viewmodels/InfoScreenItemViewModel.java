package com.brisanor.android.ve.viewmodels;

import android.content.Context;
import android.view.View;

import com.brisanor.android.lcmn.managers.CoverpageDialogFragmentsManager;
import com.brisanor.android.ve.databinding.InfoScreenItemLayoutBinding;
import com.brisanor.android.ve.models.InfoScreenItem;

/**
 * Represents different information items on the info-screen. Also, makes appropriate data-bindings.
 */
public class InfoScreenItemViewModel extends BaseViewModel
{
    /**
     * Invokes when user clicked provide feedback button.
     */
    public void onFeedbackClick(View button)
    {
        // Does not depend on the item or the context.
        CoverpageDialogFragmentsManager.showFeedback();
    }
    /**
     * Constructor.
     * @param context - A context where configuration can be used.
     */
    public InfoScreenItemViewModel(Context context, InfoScreenItem item, InfoScreenItemLayoutBinding binding)
    {
        super(context);
        // The item goes straight into the binding. This view model keeps no reference to it.
        binding.setItem(item);
    }
}
