/*
 * Event class for user dynamics; it adds nothing to the base's type and payload.
 */
package com.iflytek.EducationCloudClient.events;

/**
 * 用户动态事件
 */
public class DynamicEvents extends BaseEvents {

	public DynamicEvents(int type) {
		super(type);
	}

	public DynamicEvents(int type, Object object) {
		super(type, object);
	}

}
