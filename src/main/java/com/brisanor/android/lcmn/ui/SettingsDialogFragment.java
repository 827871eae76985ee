/*
 * Hosts the settings preference screen in a dialog. The dialog is sized like the preview dialog on
 * large layouts, and on small layouts it hides the action bar and paints its own white background.
 * SettingsFragmentCompat is added as a child fragment, and closing can post SettingsCloseEvent.
 */
package com.brisanor.android.lcmn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brisanor.android.cmn.ui.dialogs.BaseDialogFragment;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.events.SettingsCloseEvent;

import de.greenrobot.event.EventBus;

public class SettingsDialogFragment extends BaseDialogFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_dialog_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reuses the preview dialog's width and height, so both dialogs open at the same size on
        // large layouts.
        if (getResources().getBoolean(R.bool.is_large_layout))
            setDialogSize(getResources().getDimensionPixelSize(R.dimen.preview_dialog_default_width), getResources().getDimensionPixelSize(R.dimen.preview_dialog_default_height));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no dialog window the background is left unchanged.
        if (getDialog() != null)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.white_dialog_background);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // On small layouts the white background goes on the view, since the window is not styled
        // there.
        if (!getResources().getBoolean(R.bool.is_large_layout)) {
            hideActionBar();
            view.setBackgroundResource(R.drawable.white_dialog_background);
        }

        // The preferences child fragment is added only when the layout has the frameLayout
        // container and no child fragment is there yet (one restored after a rotation stays).
        if (view.findViewById(R.id.frameLayout) != null && getChildFragmentManager().findFragmentById(R.id.frameLayout) == null)
            getChildFragmentManager().beginTransaction().add(R.id.frameLayout, new SettingsFragmentCompat()).commit();

        return view;
    }

    @Override
    protected void setDialogSize(int width, int height) {
        if (getDialog() == null)
            return;

        // Without a dialog window there is nothing to size.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void close(boolean dispatchEvent) {
        super.close(dispatchEvent);
        // The event is posted only after the base close and only when dispatchEvent is true.
        if (dispatchEvent)
            EventBus.getDefault().post(new SettingsCloseEvent());
    }
}
