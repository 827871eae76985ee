/*
 * Shows the preferences defined in preferences_compat and keeps the automatic-delete list's title
 * showing its current choice. After the view is built, the list preference gets a change listener
 * that stores the new value and retitles the entry as "title (entry)". The listener is then run
 * once with the saved value, so the title is right from the start.
 */
package com.brisanor.android.lcmn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.brisanor.android.lcmn.R;

public class SettingsFragmentCompat extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_compat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.getResources().getString(R.string.AppSettings_AutomaticDelete_Footer);
        final String automaticDeleteListTitle = view.getResources().getString(R.string.AppSettings_AutomaticDelete_Title);
        // The key comes from a string resource; if no preference has that key, the lookup gives
        // null and no listener is set.
        final Preference setting = findPreference(view.getResources().getString(R.string.automatic_delete_key));

        if (setting != null) {
            // The cast needs the keyed preference to be a ListPreference.
            final ListPreference automaticDeleteListPreference = (ListPreference) setting;
            automaticDeleteListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The value is set here before getEntry is read, so the entry matches the new
                    // choice. A title T and chosen entry E give "T (E)".
                    automaticDeleteListPreference.setValue(newValue.toString());
                    String newTitle = automaticDeleteListTitle + " " + "(" + automaticDeleteListPreference.getEntry() + ")";
                    automaticDeleteListPreference.setTitle(newTitle);
                    // Returning true lets the library accept and persist the change as well.
                    return true;
                }
            });
            // Runs the listener once with the stored value, so the title has its suffix from the
            // start.
            automaticDeleteListPreference.callChangeListener(automaticDeleteListPreference.getValue());
        }

        return view;
    }
}
