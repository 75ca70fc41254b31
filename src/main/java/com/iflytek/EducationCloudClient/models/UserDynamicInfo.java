package com.iflytek.EducationCloudClient.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 用户动态
 */
public class UserDynamicInfo {

	private String feed_id;
	private String uid;
	private String type;
	private String app;
	private long publish_time;
	private String from;
	private String comment_count;
	private String repost_count;
	private String comment_all_count;
	private String digg_count;
	private String is_repost;
	private String gid;
	private String client_ip;
	private String feed_content;
	private String description;
	private String other;
	private String ctime;
	private String uname;
	private String user_group;
	private String avatar_big;
	private String avatar_middle;
	private String avatar_small;
	private String record_id;
	private String has_attach;
	private String feedType;
	private String api_source;
	private ArrayList<UserDynamicAttach> attach = new ArrayList<UserDynamicAttach>();
	private ArrayList<String> diggList = new ArrayList<String>();

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setApp(String app) {
		this.app = app;
	}

	/**
	 * 发布时间（秒）格式化为文字
	 */
	public String getPublish_time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(publish_time * 1000));
	}

	public void setPublish_time(long publish_time) {
		this.publish_time = publish_time;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public void setRepost_count(String repost_count) {
		this.repost_count = repost_count;
	}

	public String getComment_all_count() {
		return comment_all_count;
	}

	public void setComment_all_count(String comment_all_count) {
		this.comment_all_count = comment_all_count;
	}

	public void setDigg_count(String digg_count) {
		this.digg_count = digg_count;
	}

	public void setIs_repost(String is_repost) {
		this.is_repost = is_repost;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}

	public String getFeed_content() {
		return feed_content;
	}

	public void setFeed_content(String feed_content) {
		this.feed_content = feed_content;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setUser_group(String user_group) {
		this.user_group = user_group;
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

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public String getHas_attach() {
		return has_attach;
	}

	public void setHas_attach(String has_attach) {
		this.has_attach = has_attach;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public void setApi_source(String api_source) {
		this.api_source = api_source;
	}

	public ArrayList<UserDynamicAttach> getAttach() {
		return attach;
	}

	public void setAttach(ArrayList<UserDynamicAttach> attach) {
		this.attach = attach;
	}

	public ArrayList<String> getDiggList() {
		return diggList;
	}

	public void setDiggList(ArrayList<String> diggList) {
		this.diggList = diggList;
	}
}
