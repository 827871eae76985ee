package com.brisanor.android.cmn.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;

import com.brisanor.android.cmn.utils.WindowAppearanceUtil;

import de.greenrobot.event.EventBus;

/**
 * Base of the library's dialogs. Shown with show() (large layouts) it is a dialog; added to a
 * container (phones) it covers the screen as a plain fragment on the back stack. Back closes it
 * as a user action, unless isPreventBackButton is set.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * While true, Back does nothing.
     */
    protected boolean isPreventBackButton;

    private final OnBackPressedCallback mBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onBackButtonPressed();
        }
    };

    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog gets Back through its own window; a full-screen fragment through the activity.
        if (!getShowsDialog())
            requireActivity().getOnBackPressedDispatcher().addCallback(this, mBackPressedCallback);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                onBackButtonPressed();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A tap outside the dialog closes it like the user's close.
        close(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subclasses that register for events while their view exists are unregistered with it.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    protected void onBackButtonPressed() {
        if (!isPreventBackButton)
            close(true);
    }

    protected void setDialogSize(int width, int height) {
        if (getDialog() == null)
            return;

        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Hides the activity's action bar; the activity shows it again on the fragment's close event.
     */
    protected void hideActionBar() {
        WindowAppearanceUtil.hideActionBar(getActivity());
    }

    /**
     * Dismisses the dialog, or pops the full-screen fragment off the back stack. Subclasses post
     * their close event when dispatchEvent is true.
     */
    public void close(boolean dispatchEvent) {
        if (getShowsDialog())
            dismissAllowingStateLoss();
        else if (isAdded())
            getParentFragmentManager().popBackStack();
    }
}
