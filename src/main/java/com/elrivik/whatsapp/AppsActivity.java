package com.elrivik.whatsapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.elrivik.whatsapp.fragments.InstalledAppsFragment;

/**
 * Lists the installed apps, each with a box that marks it as an overlay app.
 */
public class AppsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new InstalledAppsFragment()).commit();
		}
	}
}
