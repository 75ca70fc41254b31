/*
 * Data holder for one resource: its identity, name, type, URLs, description, counts and the
 * current user's score and favourite flags, all through plain accessors with no checks.
 */
package com.iflytek.EducationCloudClient.models;

/**
 * 资源信息
 */
public class ResourceInfo {

	private String resId;
	private String resName;
	/**
	 * The last-modified time is kept as a String exactly as given.
	 */
	private String lastModify;
	private String extension;
	private int viewCount; // 浏览次数
	private String thumbUrl;
	private String resUrl; // 下载地址
	private String resDescription;
	private int scoreCount; // 评分 0-100
	/**
	 * previewUrl is separate from thumbUrl and resUrl, so each of the three URLs is set on its
	 * own.
	 */
	private String previewUrl;
	/**
	 * resSize is a display string, while resLength below holds the size as a number of bytes.
	 */
	private String resSize;
	private int commentCount;
	private long resLength; // 文件字节数
	private boolean evaluate; // 是否已评分
	private boolean collect; // 是否已收藏

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getLastModify() {
		return lastModify;
	}

	public void setLastModify(String lastModify) {
		this.lastModify = lastModify;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public String getResDescription() {
		return resDescription;
	}

	public void setResDescription(String resDescription) {
		this.resDescription = resDescription;
	}

	public int getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(int scoreCount) {
		this.scoreCount = scoreCount;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public String getResSize() {
		return resSize;
	}

	public void setResSize(String resSize) {
		this.resSize = resSize;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public long getResLength() {
		return resLength;
	}

	public void setResLength(long resLength) {
		this.resLength = resLength;
	}

	public boolean isEvaluate() {
		return evaluate;
	}

	public void setEvaluate(boolean evaluate) {
		this.evaluate = evaluate;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}
}
