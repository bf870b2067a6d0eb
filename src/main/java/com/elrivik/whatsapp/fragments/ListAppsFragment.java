/*
 * Abstract list fragment that shows the apps returned by the subclass's loadApps in an AppAdapter.
 * Each lock toggle is saved to SystemConfiguration as an overlay-app setting for that package.
 */
package com.elrivik.whatsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrivik.whatsapp.adapters.AppAdapter;
import com.elrivik.whatsapp.model.RunningAppInfo;
import com.elrivik.whatsapp.preferences.SystemConfiguration;

import java.util.List;

import stickers.whatsapp.emoji.images.R;

public abstract class ListAppsFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_apps_fragment, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume rebuilds the list from loadApps, so changes made elsewhere
		// show up on return.
		reloadApps();
	}
	
	public void reloadApps() {
		List<RunningAppInfo> apps = loadApps();
		AppAdapter aa = new AppAdapter(getActivity(), R.layout.list_item_app, apps);
		aa.setOnAppLockChangeListener(new AppAdapter.OnAppLockChangeListener() {
			
			@Override
			public void onLockChange(String pkg, boolean isLocked) {
				SystemConfiguration.getInstance(getActivity()).setOverlayApp(pkg, isLocked);
			}
		});
		setListAdapter(aa);
	}
	
	/**
	 * Called by each reloadApps, and so on every resume; the result backs a new AppAdapter.
	 */
	protected abstract List<RunningAppInfo> loadApps();
}
