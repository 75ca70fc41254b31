package com.iflytek.EducationCloudClient.models;

/**
 * 用户空间信息
 */
public class UserSpaceInfo {

	private String feed_count;
	private String follower_count;
	private String following_count;
	private String userCredit;
	private String unread_information_total;
	private String share;
	private AvatarInfo avatar;

	public String getFeed_count() {
		return feed_count;
	}

	public void setFeed_count(String feed_count) {
		this.feed_count = feed_count;
	}

	public String getFollower_count() {
		return follower_count;
	}

	public void setFollower_count(String follower_count) {
		this.follower_count = follower_count;
	}

	public String getFollowing_count() {
		return following_count;
	}

	public void setFollowing_count(String following_count) {
		this.following_count = following_count;
	}

	public String getUserCredit() {
		return userCredit;
	}

	public void setUserCredit(String userCredit) {
		this.userCredit = userCredit;
	}

	public String getUnread_information_total() {
		return unread_information_total;
	}

	public void setUnread_information_total(String unread_information_total) {
		this.unread_information_total = unread_information_total;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public AvatarInfo getAvatar() {
		return avatar;
	}

	public void setAvatar(AvatarInfo avatar) {
		this.avatar = avatar;
	}
}
