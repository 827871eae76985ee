/*
 * Supplies the slide list and the close action for the info screen. getItems looks up drawables
 * named info_screen_slide_N by name at runtime for N from 1 to BuildConfig.INFO_SCREEN_SLIDES,
 * then appends one closing slide with the next number. That last slide gets its flags from the
 * application configuration. refresh notifies the items property again, and onCloseClick hands the
 * close to the host activity when it implements IInfoScreenDelegate.
 */
package com.brisanor.android.ve.viewmodels;

import android.content.Context;
import android.view.View;

import androidx.databinding.Bindable;
import androidx.fragment.app.Fragment;

import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.stores.ConfigurationStore;
import com.brisanor.android.ve.BR;
import com.brisanor.android.ve.BuildConfig;
import com.brisanor.android.ve.interfaces.IInfoScreenDelegate;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.models.InfoScreenItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents ViewModel for the InfoScreenFragment.Contains all the information is necessary to show
 * slides.
 */
public class InfoScreenFragmentViewModel extends BaseViewModel
{
    /**
     * Holds a parent fragment.
     */
    private Fragment mFragment;
//----------------------------------------------------------------------------------------------//
//----------------------------------------[ GETTERS ]-------------------------------------------//
//----------------------------------------------------------------------------------------------//

    /**
     * Gets current application configuration instance.
     */
    private ApplicationConfiguration getAppConfig()
    {
        // The configuration is fetched again on every call with no caching; a null result is
        // handled by the caller.
        return ViewerCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration();
    }

    /**
     * Gets information items that need to be displayed.
     */
    @Bindable
    public List<InfoScreenItem> getItems()
    {
        // key lives outside the loop because its value after the loop, INFO_SCREEN_SLIDES + 1,
        // names the closing slide.
        int key = 1;
        int id;
        ApplicationConfiguration appConfig = getAppConfig();
        // With no configuration the screen counts as not white-labeled.
        boolean isWhiteLabeled = appConfig != null? appConfig.getIsWhitelabeled() : false;
        List<InfoScreenItem> list = new ArrayList<>();
        for (key = 1; key <= BuildConfig.INFO_SCREEN_SLIDES; key++)
        {
            // getIdentifier returns 0 when no drawable has that name, and the item is still added
            // with that id.
            id = getDrawableResourceByName(String.format("info_screen_slide_%d", key));
            list.add(new InfoScreenItem(id));
        }
        // With INFO_SCREEN_SLIDES = 3 the loop adds slides 1 to 3, and this adds
        // info_screen_slide_4, for four items in all.
        id = getDrawableResourceByName(String.format("info_screen_slide_%d", key));
        // The third argument is true only when the configuration is not white-labeled.
        list.add(new InfoScreenItem(id, false, !isWhiteLabeled));
        return list;
    }

    /**
     * Constructor.
     * @param context - A context where configuration can be used.
     */
    public InfoScreenFragmentViewModel(Context context, Fragment fragment)
    {
        super(context);
        mFragment = fragment;
    }

    /**
     * Invokes when user click close button.
     */
    public void onCloseClick(View button)
    {
        if(getActivity() == null) {return;}
        // getActivity is null unless the context is an AppCompatActivity, and the host must also
        // implement the delegate; otherwise the click is ignored.
        if(!(getActivity() instanceof IInfoScreenDelegate)) {return;}
        IInfoScreenDelegate delegate = (IInfoScreenDelegate) getActivity();
        delegate.onCloseInfoScreen();
    }

    /**
     * Force property updates.
     */
    public void refresh()
    {
        notifyPropertyChanged(BR.items);
    }

    /**
     * calculates value for information item.
     */
    private int getDrawableResourceByName(String name)
    {
        // Resources are looked up by name in the app's own package.
        final String packageName = getContext().getPackageName();
        return getContext().getResources().getIdentifier(name, "drawable", packageName);
    }
}
