/*
 * Data holder for one comment on a resource. commentId, login, toCommentId, resId and userId have
 * setters only, so this class cannot read them back, while the avatar, content, time, login name
 * and count can be read.
 */
package com.iflytek.EducationCloudClient.models;

/**
 * 资源评论
 */
public class ResCommentModel {

	private String commentId;
	private String avatar;
	private String commentContent;
	/**
	 * The comment time is kept as a String exactly as given; it is not parsed or formatted here.
	 */
	private String commentTime;
	private String login;
	private String loginName;
	private String toCommentId;
	private String resId;
	private String userId;
	private int commentCount; // 评论总数

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setToCommentId(String toCommentId) {
		this.toCommentId = toCommentId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
