package com.elrivik.whatsapp.model;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed app as the select-apps list shows it. Two rows are the same app when their
 * packages are equal.
 */
public class RunningAppInfo {

	private String name;
	private String version;
	private String packageName;
	private Drawable icon;
	private boolean locked;

	public RunningAppInfo(String name, String version, String packageName, boolean locked) {
		this.name = name;
		this.version = version;
		this.packageName = packageName;
		this.locked = locked;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Null until one is set: the list loads it through loadIcon instead.
	 */
	public Drawable getIcon() {
		return icon;
	}

	public Drawable loadIcon(PackageManager pm) {
		try {
			return pm.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return pm.getDefaultActivityIcon();
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof RunningAppInfo) && packageName.equals(((RunningAppInfo) o).packageName);
	}

	@Override
	public int hashCode() {
		return packageName.hashCode();
	}
}
