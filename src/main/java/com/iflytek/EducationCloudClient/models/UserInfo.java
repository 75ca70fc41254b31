package com.iflytek.EducationCloudClient.models;

import java.io.Serializable;

/**
 * 用户详细信息
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String role;
	private String uid;
	private String login;
	private String login_salt;
	private String uname;
	private String email;
	private String sex;
	private String location;
	private String school_id;
	private String school;
	private String is_audit;
	private String is_active;
	private String is_init;
	private String ctime;
	private String identity;
	private String api_key;
	private String domain;
	private String province;
	private String city;
	private String area;
	private String reg_ip;
	private String lang;
	private String timezone;
	private String is_del;
	private String first_letter;
	private String intro;
	private String last_login_time;
	private String last_feed_id;
	private String last_post_time;
	private String search_key;
	private String invite_code;
	private String cyuid;
	private String updatetime;
	private String grade;
	private String subject;
	private String top_level;
	private String space_name;
	private String avatar_original;
	private String avatar_big;
	private String avatar_middle;
	private String avatar_small;
	private String avatar_tiny;
	private String avatar_url;
	private String space_url;
	private String space_link;
	private String space_link_no;
	private String user_position;
	private String user_title;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setLogin_salt(String login_salt) {
		this.login_salt = login_salt;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setIs_audit(String is_audit) {
		this.is_audit = is_audit;
	}

	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}

	public void setIs_init(String is_init) {
		this.is_init = is_init;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setReg_ip(String reg_ip) {
		this.reg_ip = reg_ip;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setIs_del(String is_del) {
		this.is_del = is_del;
	}

	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	public void setLast_feed_id(String last_feed_id) {
		this.last_feed_id = last_feed_id;
	}

	public void setLast_post_time(String last_post_time) {
		this.last_post_time = last_post_time;
	}

	public void setSearch_key(String search_key) {
		this.search_key = search_key;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getCyuid() {
		return cyuid;
	}

	public void setCyuid(String cyuid) {
		this.cyuid = cyuid;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTop_level(String top_level) {
		this.top_level = top_level;
	}

	public String getSpace_name() {
		return space_name;
	}

	public void setSpace_name(String space_name) {
		this.space_name = space_name;
	}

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

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setSpace_url(String space_url) {
		this.space_url = space_url;
	}

	public void setSpace_link(String space_link) {
		this.space_link = space_link;
	}

	public void setSpace_link_no(String space_link_no) {
		this.space_link_no = space_link_no;
	}

	public String getUser_position() {
		return user_position;
	}

	public void setUser_position(String user_position) {
		this.user_position = user_position;
	}

	public String getUser_title() {
		return user_title;
	}

	public void setUser_title(String user_title) {
		this.user_title = user_title;
	}
}
