// Stand-in for the library's data holder of one app in the "more apps" list.
package k.gcm.lib.model;

/**
 * A plain holder of four strings, each null until its setter is called.
 */
public class MoreAppsModel {

	private String appName;
	private String appUrl;
	private String appImageUrl;
	private String appDescription;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppImageUrl() {
		return appImageUrl;
	}

	public void setAppImageUrl(String appImageUrl) {
		this.appImageUrl = appImageUrl;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}
}
