/*
 * Shows the app's dialog fragments on whichever activity ApplicationManager reports as current.
 * Each public show method builds a fragment, sometimes with arguments, and passes it to
 * showSupportDialogFragment with the current AppCompatActivity and its support FragmentManager.
 * Fetching that FragmentManager first pops the top back-stack entry, such as a full-screen dialog
 * this class added earlier. A layout resource flag then chooses between a floating dialog and a
 * full-screen replacement of the content view. isSubscription separately reports whether any
 * market subscription is cleared for sale.
 */
package com.brisanor.android.lcmn.managers;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.stores.SubscriptionStore;
import com.brisanor.android.lcmn.ui.FeedbackDialogFragment;
import com.brisanor.android.lcmn.ui.InfoScreenDialogFragment;
import com.brisanor.android.lcmn.ui.PreviewDialogFragment;
import com.brisanor.android.lcmn.ui.SettingsDialogFragment;
import com.brisanor.android.lcmn.ui.SubscriptionDialogFragment;

public class CoverpageDialogFragmentsManager {

    //region Public Methods

    public static void showInfoScreen() {

        final AppCompatActivity activity = getSupportActivity();
        // The activity is fetched before the fragment manager, whose getter pops the back stack
        // even when the fragment is then not shown.
        showSupportDialogFragment(activity, getSupportFragmentManager(), new InfoScreenDialogFragment());
    }

    public static void showFeedback() {

        final AppCompatActivity activity = getSupportActivity();
        showSupportDialogFragment(activity, getSupportFragmentManager(), new FeedbackDialogFragment());
    }

    public static void showPreview(Publication publication) {

        final PreviewDialogFragment previewDialogFragment = new PreviewDialogFragment();

        Bundle bundle = new Bundle();
        // Only the product identifier is passed, under "extra_publication_identifier"; publication
        // must be non-null or this line throws.
        bundle.putString("extra_publication_identifier", publication.getProductIdentifier());

        previewDialogFragment.setArguments(bundle);

        showSupportDialogFragment(getSupportActivity(), getSupportFragmentManager(), previewDialogFragment);
    }

    public static void showSettings(){

        showSupportDialogFragment(getSupportActivity(), getSupportFragmentManager(), new SettingsDialogFragment());
    }

    public static void showSubscriptionFragment(Bundle bundle){

        final SubscriptionDialogFragment dialogFragment = new SubscriptionDialogFragment();
        // The caller's bundle is attached unchanged and may be null.
        dialogFragment.setArguments(bundle);
        showSupportDialogFragment(getSupportActivity(),getSupportFragmentManager(),dialogFragment);
    }

    public static boolean isSubscription(){

        // True when the subscription store counts at least one market subscription cleared for
        // sale, e.g. a count of 1 gives true and 0 gives false.
        return (LibraryCpgManager
                .getInstance()
                .getEntity(SubscriptionStore.class)
                .getCountOfMarketSubscriptionsClearedForSale() > 0);
    }

    //endregion

    //region Private Methods

    private static FragmentManager getSupportFragmentManager() {

        AppCompatActivity supportActivity = getSupportActivity();

        if (supportActivity == null) {
            // Without a current activity, null is returned and showSupportDialogFragment returns
            // before using it.
            return null;
        }

        FragmentManager fragmentManager = supportActivity.getSupportFragmentManager();

        // Pops synchronously, so the top transaction is undone before the caller begins a new one.
        fragmentManager.popBackStackImmediate();

        return fragmentManager;
    }

    private static AppCompatActivity getSupportActivity() {

        if (ApplicationManager.getInstance().getCurrentActivity() == null
                && ApplicationManager.getInstance().getCurrentActivity() instanceof Activity) {
            return null;
        }

        // Casts the current activity to AppCompatActivity; when there is none, the cast of null
        // yields null.
        return (AppCompatActivity) ApplicationManager.getInstance().getCurrentActivity();
    }

    private static void showSupportDialogFragment(Activity activity, FragmentManager fragmentManager, DialogFragment dialogFragment) {
        if (activity == null) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // The flag is looked up by name at run time, so each app must define a bool resource
        // "is_large_layout".
        final int isLargeLayoutId = activity.getResources().getIdentifier("is_large_layout", "bool", activity.getPackageName());

        if (activity.getResources().getBoolean(isLargeLayoutId)) {
            // On large layouts the fragment floats as a dialog with tag "dialog" and is not put on
            // the back stack.
            dialogFragment.show(fragmentManager, "dialog");
        } else {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Otherwise it fills android.R.id.content, and the back-stack entry lets Back, or the
            // pop in getSupportFragmentManager, remove it.
            ft.replace(android.R.id.content,
                    dialogFragment)
                    .addToBackStack(null).commit();
        }
    }

    //endregion
}
