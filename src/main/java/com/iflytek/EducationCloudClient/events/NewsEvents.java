/*
 * Event class that NewsFragment's HTTP callbacks post and that its main-thread handler receives.
 */
package com.iflytek.EducationCloudClient.events;

/**
 * 资讯事件
 */
public class NewsEvents extends BaseEvents {

	public NewsEvents(int type) {
		super(type);
	}

	public NewsEvents(int type, Object object) {
		super(type, object);
	}

}
