/*
 * Data holder for a user's avatar in five sizes. Only avatar_middle has a getter; the other four
 * can be set but not read back from this class.
 */
package com.iflytek.EducationCloudClient.models;

/**
 * 用户头像
 */
public class AvatarInfo {

	private String avatar_original;
	private String avatar_big;
	private String avatar_middle;
	private String avatar_small;
	private String avatar_tiny;

	public void setAvatar_original(String avatar_original) {
		this.avatar_original = avatar_original;
	}

	public void setAvatar_big(String avatar_big) {
		this.avatar_big = avatar_big;
	}

	public String getAvatar_middle() {
		return avatar_middle;
	}

	public void setAvatar_middle(String avatar_middle) {
		this.avatar_middle = avatar_middle;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public void setAvatar_tiny(String avatar_tiny) {
		this.avatar_tiny = avatar_tiny;
	}
}
