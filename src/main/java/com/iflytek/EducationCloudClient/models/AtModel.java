/*
 * Data holder for a friend who can be @-mentioned, with head and name strings.
 */
package com.iflytek.EducationCloudClient.models;

/**
 * 可@的好友
 */
public class AtModel {

	private String head;
	private String name;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
