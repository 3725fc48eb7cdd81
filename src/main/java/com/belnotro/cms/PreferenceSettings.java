/*
 * Builds the settings screen in code as a root screen with three titled categories. Only the
 * middle one holds a preference: a list for picture quality whose choice is saved under
 * "quality_preference". The first and third categories are added with titles but no entries.
 */
package com.belnotro.cms;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class PreferenceSettings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The whole hierarchy is built before it is attached to the activity.
        setPreferenceScreen(createPreferenceHierarchy());
    }

    private PreferenceScreen createPreferenceHierarchy()
    {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Inline preferences
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        inlinePrefCat.setTitle(R.string.settings_label);
        root.addPreference(inlinePrefCat);

        // Dialog based preferences
        PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(this);
        dialogBasedPrefCat.setTitle(R.string.dialog_based_preferences);
        root.addPreference(dialogBasedPrefCat);
        
        ListPreference listPref = new ListPreference(this);
        listPref.setEntries(R.array.picture_quality_preference);
        listPref.setEntryValues(R.array.picture_quality_preference_values);
        listPref.setDialogTitle(R.string.picture_quality_label);
        // The chosen entry value is persisted under this key in the preference manager's shared
        // preferences.
        listPref.setKey("quality_preference");
        listPref.setTitle(R.string.picture_quality_label);        
        dialogBasedPrefCat.addPreference(listPref);

        // Launch preferences
        PreferenceCategory launchPrefCat = new PreferenceCategory(this);
        launchPrefCat.setTitle(R.string.launch_preferences);
        root.addPreference(launchPrefCat);

        return root;
    }
}
