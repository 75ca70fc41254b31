package com.iflytek.EducationCloudClient.models;

/**
 * 版本更新信息：服务器上的版本、本地版本和下载进度
 */
public class UpdateModel {

	private String url;
	private int mustUpdate;
	private String versionName;
	private int versionCode;
	private int localVersionCode;
	private String localVersionName;
	// 已下载大小
	public int nowSize;
	// 更新包大小
	public int maxSize;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(int mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getLocalVersionCode() {
		return localVersionCode;
	}

	public void setLocalVersionCode(int localVersionCode) {
		this.localVersionCode = localVersionCode;
	}

	public void setLocalVersionName(String localVersionName) {
		this.localVersionName = localVersionName;
	}
}
