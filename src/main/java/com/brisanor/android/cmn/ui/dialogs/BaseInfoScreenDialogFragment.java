/*
 * Builds the info screen on BaseDialogFragment and fills its text, device identifier and footer
 * from abstract hooks that subclasses supply. On large layouts it runs as a dialog, which is sized
 * in onStart. On small layouts it hides the action bar and gives the view an opaque background of
 * its own, and close brings the action bar back. The close button and Back both end in
 * close(true); Back does so unless isPreventBackButton is set.
 */
package com.brisanor.android.cmn.ui.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisanor.android.cmn.R;
import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.cmn.utils.WindowAppearanceUtil;

/**
 * Info ("about") screen: the text of the configuration's info XML, the device identifier, and a
 * branding footer that white-labeled apps don't show.
 */
public abstract class BaseInfoScreenDialogFragment extends BaseDialogFragment {

    protected abstract String getDeviceIdentifier();

    protected abstract boolean isApplicationConfiguration();

    protected abstract boolean isWhiteLabeled();

    protected abstract String getInfoXML();

    @Override
    protected int getLayoutResId() {
        return R.layout.info_screen_dialog_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set in onStart because the dialog's window exists by then; setDialogSize
        // returns without effect when there is no dialog.
        if (getResources().getBoolean(R.bool.is_large_layout))
            setDialogSize(getResources().getDimensionPixelSize(R.dimen.preview_dialog_default_width), getResources().getDimensionPixelSize(R.dimen.preview_dialog_default_height));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Small layouts show the screen as a full-screen fragment, so the view needs its own
        // background.
        if (!getResources().getBoolean(R.bool.is_large_layout)) {
            hideActionBar();
            view.setBackgroundResource(R.drawable.white_dialog_background);
        }

        // The info XML is shown as (HTML) text; without a configuration or XML the text stays empty.
        TextView infoText = (TextView) view.findViewById(R.id.info_screen_dialog_text);
        // getInfoXML is only asked for when isApplicationConfiguration is true.
        String infoXML = isApplicationConfiguration() ? getInfoXML() : null;
        if (infoXML != null)
            infoText.setText(Html.fromHtml(infoXML));

        TextView deviceIdentifierText = (TextView) view.findViewById(R.id.info_screen_dialog_device_identifier_text);
        // The identifier is formatted into the string resource's placeholder.
        deviceIdentifierText.setText(getString(R.string.InfoScreen_DeviceIdentifier_Text, getDeviceIdentifier()));

        // GONE also removes the space that the footer would take.
        view.findViewById(R.id.info_screen_dialog_footer).setVisibility(isWhiteLabeled() ? View.GONE : View.VISIBLE);

        BaseActionButton closeButton = (BaseActionButton) view.findViewById(R.id.info_screen_dialog_close_button);
        // setStyle also makes the button visible, because BLACK is not HIDDEN.
        closeButton.setStyle(BaseActionButton.Style.BLACK);
        closeButton.setText(R.string.Global_Alert_CloseButton_Title);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });

        return view;
    }

    /**
     * Brings back the action bar that the screen hid on small layouts.
     */
    @Override
    public void close(boolean dispatchEvent) {
        // This runs after every close, including on large layouts where the action bar was never
        // hidden.
        super.close(dispatchEvent);
        WindowAppearanceUtil.showActionBar(getActivity());
    }
}
