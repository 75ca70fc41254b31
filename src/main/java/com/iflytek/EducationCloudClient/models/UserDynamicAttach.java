package com.iflytek.EducationCloudClient.models;

/**
 * 动态附件（图片）
 */
public class UserDynamicAttach {

	private String attach_id;
	private String attach_name;
	private String attach_url;
	private String extension;
	private String size;

	public void setAttach_id(String attach_id) {
		this.attach_id = attach_id;
	}

	public void setAttach_name(String attach_name) {
		this.attach_name = attach_name;
	}

	public String getAttach_url() {
		return attach_url;
	}

	public void setAttach_url(String attach_url) {
		this.attach_url = attach_url;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
