/*
 * Builds the settings screen from the preferences XML resource and then fills the summary of the
 * fired_activities entry from the static dbHelper of QuickTile_Prefs.
 */
package app.quicktile.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.norvato.quicktile.QuickTile_Prefs;
import com.norvato.quicktile.R;

/** The settings screen of QuickTile_Prefs, with the count of actions fired so far. */
public class PrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // This must come after addPreferencesFromResource, because findPreference finds nothing
        // before the XML is loaded and the call would then throw NullPointerException.
        findPreference("fired_activities").setSummary(QuickTile_Prefs.dbHelper.getFiredActivitiesCount());
    }
}
