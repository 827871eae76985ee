/*
 * Shows a feedback form and, on Send, hands the typed text to an e-mail app through an
 * ACTION_SENDTO mailto intent. The recipient comes from the stored application configuration, and
 * the subject names the application. Layout depends on the is_large_layout resource: large screens
 * get a fixed dialog size in onStart, while other screens hide the action bar and use a white
 * background. Sending and cancelling both end in close(true), which posts a
 * FeedbackScreenCloseEvent on the default EventBus.
 */
package com.brisanor.android.lcmn.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brisanor.android.cmn.events.FeedbackScreenCloseEvent;
import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.cmn.ui.dialogs.BaseDialogFragment;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.stores.ConfigurationStore;

import de.greenrobot.event.EventBus;

/**
 * Feedback form. Sending hands the message to an e-mail app, addressed to the configuration's
 * feedbackCustomEmail.
 */
public class FeedbackDialogFragment extends BaseDialogFragment {

    /**
     * Assigned in onCreateView, so send works only once the view exists.
     */
    private EditText mMessageText;

    @Override
    protected int getLayoutResId() {
        return R.layout.feedback_dialog_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only large layouts get the fixed preview dialog size; other layouts keep the size the
        // base dialog gives them.
        if (getResources().getBoolean(R.bool.is_large_layout))
            setDialogSize(getResources().getDimensionPixelSize(R.dimen.preview_dialog_default_width), getResources().getDimensionPixelSize(R.dimen.preview_dialog_default_height));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // On screens that are not large, the dialog drops its action bar and paints the white
        // dialog background.
        if (!getResources().getBoolean(R.bool.is_large_layout)) {
            hideActionBar();
            view.setBackgroundResource(R.drawable.white_dialog_background);
        }

        // Holds the field that send reads the message from.
        mMessageText = (EditText) view.findViewById(R.id.feedback_message_text);

        BaseActionButton sendButton = (BaseActionButton) view.findViewById(R.id.feedback_send_button);
        sendButton.setStyle(BaseActionButton.Style.ACCENT);
        sendButton.setText(R.string.Feedback_SendButton_Title);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        BaseActionButton closeButton = (BaseActionButton) view.findViewById(R.id.feedback_close_button);
        closeButton.setStyle(BaseActionButton.Style.BLACK);
        closeButton.setText(R.string.Global_Alert_CancelButton_Title);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes with dispatchEvent true, so listeners get the same close event as
                // after sending.
                close(true);
            }
        });

        return view;
    }

    protected void send() {
        // Leading and trailing whitespace is dropped. An empty message is still handed to the mail
        // app.
        String message = mMessageText.getText().toString().trim();
        ApplicationConfiguration configuration = LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration();
        // Falls back to an empty address when there is no configuration or no feedback e-mail,
        // which gives the URI "mailto:" with no recipient.
        String email = configuration != null && configuration.getFeedbackCustomEmail() != null ? configuration.getFeedbackCustomEmail() : "";

        // A SENDTO action with a mailto URI lets only e-mail apps handle it. The address is also
        // passed in EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        // The subject string is formatted with the application name taken from the activity.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Feedback_Email_Subject, ConfigurationStore.getApplicationName(getActivity())));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(intent);
        // The dialog closes right after the mail app starts and posts the close event.
        close(true);
    }

    @Override
    public void close(boolean dispatchEvent) {
        super.close(dispatchEvent);
        // super.close runs first. The event is posted only when dispatchEvent is true.
        if (dispatchEvent)
            EventBus.getDefault().post(new FeedbackScreenCloseEvent());
    }
}
