/*
 * Data holder for one app in the app center: its id, name, compPKG, compCLS, download URL and icon
 * URL, each set and read through plain accessors.
 */
package com.iflytek.EducationCloudClient.models;

/**
 * 应用中心的一个应用
 */
public class AppInfoModel {

	/**
	 * Only a setter exists for appID in this class, so it cannot be read back from here.
	 */
	private String appID;
	private String appName;
	private String compPKG;
	private String compCLS;
	private String downloadURL;
	private String iconURL;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCompPKG() {
		return compPKG;
	}

	public void setCompPKG(String compPKG) {
		this.compPKG = compPKG;
	}

	public String getCompCLS() {
		return compCLS;
	}

	public void setCompCLS(String compCLS) {
		this.compCLS = compCLS;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
}
