package com.belnotro.cms;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.Log;

/**
 * Advanced settings screen. Each list preference shows its selected entry text as its summary.
 */
public class CMSPreferences extends PreferenceActivity
{
	public static final String KEY_FPS		= "fps_preference";
	public static final String KEY_QUALITY	= "quality_preference";
	
	private ListPreference mFPSPreference;
	private ListPreference mQualityPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			addPreferencesFromResource(R.xml.advanced_preferences);
			mFPSPreference = (ListPreference) getPreferenceScreen().findPreference(KEY_FPS);
			mQualityPreference = (ListPreference) getPreferenceScreen().findPreference(KEY_QUALITY);
			// findPreference returns null when the key is missing from the XML. A list preference
			// puts its current entry in place of %s each time its summary is shown.
			if (mFPSPreference != null) mFPSPreference.setSummary("%s");
			if (mQualityPreference != null) mQualityPreference.setSummary("%s");
		}
		catch (Throwable e)
		{
			// Any failure while loading the preferences is only logged, and the screen keeps
			// whatever was loaded before it.
			Log.e("Throwable :", e.toString());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
