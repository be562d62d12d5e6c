package com.valtaren.weeky;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The settings screen; every key it stores is read where the setting takes effect.
 */
public class OpcionesActivity extends SherlockPreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on this activity; the warning is suppressed for it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.opciones);
	}
}
