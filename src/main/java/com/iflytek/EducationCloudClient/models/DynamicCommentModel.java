/*
 * Data holder for a comment on a dynamic. Its time is kept in seconds and formatted only when it
 * is read.
 */
package com.iflytek.EducationCloudClient.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 动态评论
 */
public class DynamicCommentModel {

	private String uid;
	private String content;
	private long ctime;
	private String comment_id;
	private String uname;
	private String avatar_middle;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * ctime是秒数，返回格式化后的时间
	 */
	public String getCtime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ctime * 1000));
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAvatar_middle() {
		return avatar_middle;
	}

	public void setAvatar_middle(String avatar_middle) {
		this.avatar_middle = avatar_middle;
	}
}
