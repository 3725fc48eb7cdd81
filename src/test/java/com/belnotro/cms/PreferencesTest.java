/*
 * Drives the two preference screens as a user would and checks that both store the chosen entry's
 * value under the same key. choose taps the list preference's row, picks an entry in the dialog
 * that opens, and reads back the string the default shared preferences hold under that key.
 * CMSPreferences and PreferenceSettings share the KEY_QUALITY constant, so one key serves both
 * screens.
 */
package com.belnotro.cms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
	/** Taps the list preference of that key on the screen and picks an entry in its dialog. */
	private static String choose(PreferenceActivity screen, String key, int entry)
	{
		// The main looper is idled before, between and after the clicks, so the list has its rows,
		// the dialog is shown, and the value is written before the next step reads it.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = screen.getListView();
		int position = 0;
		// Rows are compared by identity with the Preference found for the key, so the walk stops
		// at that key's own row.
		while (lv.getAdapter().getItem(position) != screen.findPreference(key))
			position++;
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		items.performItemClick(items.getAdapter().getView(entry, null, items), entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
		// Null comes back only if nothing was stored under the key.
		return PreferenceManager.getDefaultSharedPreferences(screen).getString(key, null);
	}

	@Test
	public void preferenceScreensStoreTheChosenValueUnderItsKey()
	{
		CMSPreferences advanced = Robolectric.buildActivity(CMSPreferences.class).setup().get();
		// The expected strings are the screens' entry values, not the indexes: entry 3 of the
		// frame-rate list stores "6", and entry 0 of the quality list stores "20".
		assertEquals("6", choose(advanced, CMSPreferences.KEY_FPS, 3));
		assertEquals("20", choose(advanced, CMSPreferences.KEY_QUALITY, 0));

		PreferenceSettings settings = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
		assertEquals("80", choose(settings, CMSPreferences.KEY_QUALITY, 2));
	}
}
