/*
 * Builds the rows for the apps list: each installed package that has a launch intent becomes a
 * RunningAppInfo holding its label, version name, package and the overlay flag already stored in
 * SystemConfiguration.
 */
package com.elrivik.whatsapp.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elrivik.whatsapp.model.RunningAppInfo;
import com.elrivik.whatsapp.preferences.SystemConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps that have a launcher entry, each with its stored overlay state.
 */
public class InstalledAppsFragment extends ListAppsFragment {

	@Override
	protected List<RunningAppInfo> loadApps() {
		PackageManager pm = getActivity().getPackageManager();
		SystemConfiguration conf = SystemConfiguration.getInstance(getActivity());
		List<RunningAppInfo> apps = new ArrayList<RunningAppInfo>();

		for (PackageInfo info : pm.getInstalledPackages(0)) {
			// Packages with no launch intent are left out of the list.
			if (pm.getLaunchIntentForPackage(info.packageName) != null) {
				// isOverlayApp gives false for any package that was never set.
				apps.add(new RunningAppInfo(info.applicationInfo.loadLabel(pm).toString(),
						info.versionName, info.packageName, conf.isOverlayApp(info.packageName)));
			}
		}
		return apps;
	}
}
